package com.evdazo.f3.android.corea.ui;

import android.content.Intent;

import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.module.shellh.HomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Opens a module the way the home page's grid does: its item of f3_config, tapped. */
final class HomeGrid {

    private HomeGrid() {
    }

    /** The intent the home page starts for the grid item of module plug. */
    static Intent tap(int plug) {
        // A fresh home page built from f3_config.
        ActivityController<HomePage> page = Robolectric.buildActivity(HomePage.class).setup();
        HomePage home = page.get();
        for (TTShellItem item : ShellController.getShellItemList(home)) {
            if (item.getPlugId() == plug) {
                // Message 0 carrying the item is what the home page handles as a grid tap.
                home.handler.obtainMessage(0, item).sendToTarget();
                Intent[] next = new Intent[1];
                // Started intents without module_type are taken and skipped. Only the module's own
                // intent ends the wait.
                com.evdazo.f3.stub.Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                        .getNextStartedActivity()) != null && next[0].hasExtra("module_type"), 20000);
                page.pause().stop().destroy(); // ends the home page's carousel thread
                return next[0];
            }
        }
        // The config has no grid item for this module.
        throw new AssertionError("no grid item for module " + plug);
    }
}
