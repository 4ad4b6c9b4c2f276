package com.evdazo.f3.android.module.shellf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.ui.SettingHelpUI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** shellf.HomeUI as the home shell when the config names module 37 as the shell. */
public class HomeUITest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void shell37ShowsHelpThenItsTabsAndMapsPlug37ToMinus7() {
        List<TTShellItem> tabs = ShellController.getShellTabbarList(app);
        TTShellItem item = new TTShellItem("帮助", 37, 37, "", 0);
        tabs.add(item);
        ModuleController.getModule(app).put(-7, new TTModule(-7, SettingHelpUI.class.getName()));
        try {
            Intent shell = new Intent().setClassName(app, ModuleController.getModule(app).get(37).getModuleEnter());
            HomeUI home = Robolectric.buildActivity(HomeUI.class, shell).setup().get();
            IntentForResult help = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(SettingHelpUI.class.getName(), help.intent.getComponent().getClassName());
            assertEquals(2, help.requestCode);
            shadowOf(home).receiveResult(help.intent, Activity.RESULT_OK, null);

            ViewGroup bar = home.findViewById(R.id.home_bottom_layout);
            assertEquals(6, bar.getChildCount());
            assertTrue(Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof HomePage, 5000));
            assertTrue(Host.waitFor(() -> home.findViewById(R.id.home_progress_bar).getVisibility() == View.GONE, 5000));
            assertEquals(home, Engine.getInstance().getActivityManager());

            bar.getChildAt(5).performClick();
            assertTrue(Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof SettingHelpUI, 5000));
            assertEquals(37, home.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("module_type", -1));
            assertTrue(bar.getChildAt(5).isSelected());
        } finally {
            tabs.remove(item);
            ModuleController.getModule(app).remove(-7);
        }
    }
}
