/*
 * Runs shellf.HomeUI, whose bottom bar tabs embed module activities through its local activity
 * manager. Every shell comes from open(), which keeps its controller so that closeShells can take
 * it down after the test. The tests cover the help shown on the first start of a version, a tab
 * for plug 37 that opens module -7, restoring tab stacks on recreate, result forwarding, and a
 * cover module that fails to start. Tests that change shared static config (tab list, module map,
 * coverId) restore it in finally.
 */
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
import com.evdazo.f3.android.module.pushb.InboxIconUI;
import com.evdazo.f3.android.module.pushb.InboxListUI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** shellf.HomeUI as the home shell when the config names module 37 as the shell. */
public class HomeUITest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The shells a test opened; each is destroyed after it, which ends its home page's carousel thread. */
    private final List<ActivityController<HomeUI>> opened = new ArrayList<>();

    private HomeUI open(Intent shell) {
        // setup runs the activity through create, start and resume, so the returned shell has
        // already begun building its tabs.
        opened.add(Robolectric.buildActivity(HomeUI.class, shell).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Opens the shell after the help of this version was already seen. */
    private HomeUI openWithoutHelp() {
        // Saving the current version code as the help version makes the shell skip SettingHelpUI
        // and embed its default tab at once.
        new PreferencesManager(app).savePreference("SHELL_SHOWHELP_VERSIONCODE", Engine.getVersionCode(app));
        HomeUI home = open(new Intent().setClassName(app, HomeUI.class.getName()));
        assertTrue(Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() != null, 5000));
        return home;
    }

    @After
    public void closeShells() {
        for (ActivityController<HomeUI> shell : opened) {
            shell.pause().stop().destroy();
        }
    }

    @Test
    public void shell37ShowsHelpThenItsTabsAndMapsPlug37ToMinus7() {
        // The tab list and module map returned here are shared, so adding to them changes what the
        // shell builds. Plug 37 resolves to the -7 entry. Both additions are removed in finally,
        // so later tests see the plain config.
        List<TTShellItem> tabs = ShellController.getShellTabbarList(app);
        TTShellItem item = new TTShellItem("帮助", 37, 37, "", 0);
        tabs.add(item);
        ModuleController.getModule(app).put(-7, new TTModule(-7, SettingHelpUI.class.getName()));
        try {
            Intent shell = new Intent().setClassName(app, ModuleController.getModule(app).get(37).getModuleEnter());
            HomeUI home = open(shell);
            // Help is started for result with request code 2. Answering it with RESULT_OK lets the
            // shell go on to build the tabs.
            IntentForResult help = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(SettingHelpUI.class.getName(), help.intent.getComponent().getClassName());
            assertEquals(2, help.requestCode);
            shadowOf(home).receiveResult(help.intent, Activity.RESULT_OK, null);

            ViewGroup bar = home.findViewById(R.id.home_bottom_layout);
            // Five configured tabs plus the added one make six, so the new tab sits at index 5.
            assertEquals(6, bar.getChildCount());
            assertTrue(Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof HomePage, 5000));
            assertTrue(Host.waitFor(() -> home.findViewById(R.id.home_progress_bar).getVisibility() == View.GONE, 5000));
            assertEquals(home, Engine.getInstance().getActivityManager());

            bar.getChildAt(5).performClick();
            assertTrue(Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof SettingHelpUI, 5000));
            // The embedded screen runs module -7's class, yet it gets the tab's plug id, 37, as
            // module_type.
            assertEquals(37, home.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("module_type", -1));
            assertTrue(bar.getChildAt(5).isSelected());
        } finally {
            tabs.remove(item);
            ModuleController.getModule(app).remove(-7);
        }
    }

    @Test
    public void recreatingBringsBackEachTabsStackAndTheSavedTab() {
        HomeUI home = openWithoutHelp();
        ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildAt(1).performClick();
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof InboxIconUI, 5000);
        // A push onto the selected inbox tab, so that tab's frame holds two screens.
        Engine.startNewActivity(InboxListUI.class, null);

        HomeUI again = opened.get(0).recreate().get();
        // The condition never holds, so this waits 200 ms for the recreated shell to restore its
        // tabs.
        Host.waitFor(() -> false, 200);
        ViewGroup panel = again.findViewById(R.id.home_panel);
        assertTrue(((ViewGroup) again.findViewById(R.id.home_bottom_layout)).getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
        assertEquals(1, ((ViewGroup) panel.getChildAt(0)).getChildCount());
        // The home frame keeps its single root and the inbox frame keeps both its screens, so each
        // stack survived recreation.
        assertEquals(2, ((ViewGroup) panel.getChildAt(1)).getChildCount());
    }

    @Test
    public void aForwardedResultGoesBackToTheScreenThatAsked() {
        HomeUI home = openWithoutHelp();
        // A one-element array lets the lambda store the result, since a lambda cannot reassign a
        // captured local.
        Intent[] got = new Intent[1];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        home.startForwardActivity((code, result, data) -> got[0] = data, pick, 2);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked", "a"));
        assertEquals("a", got[0].getStringExtra("picked"));
    }

    @Test
    public void aCoverThatCannotStartStillOpensTheHome() {
        String cover = ShellController.getCoverIDByShellConfig(app);
        // Module 99 names a class that does not exist, and checkActivities(true) makes Robolectric
        // throw when an unresolvable activity is started. The shell must get past the failing
        // cover and still reach HomePage.
        ModuleController.getModule(app).put(99, new TTModule(99, "com.evdazo.f3.android.NoSuchCover"));
        ReflectionHelpers.setStaticField(ShellController.class, "coverId", "99");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            HomeUI home = openWithoutHelp();
            assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomePage);
            // Five tabs: only the configured ones.
            assertEquals(5, ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildCount());
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            ReflectionHelpers.setStaticField(ShellController.class, "coverId", cover);
            ModuleController.getModule(app).remove(99);
        }
    }
}
