/*
 * Exercises shellh.HomeUI, a tabbed shell that embeds each tab's module activity through its local
 * activity manager and keeps a stack of screens per tab in the home_panel frames. The static
 * helpers here are shared with HomePageTest. Because opened is static, every shell that either
 * test opens is torn down by closeAll after each test. openShell marks the help as seen first, so
 * no help screen intervenes. The tests cover first-start help, tab stacks and exit confirmation,
 * recreation, result forwarding, a failing cover, the showtab extra, the login gate, plug 39,
 * device checks, crash-report upload and the version offer.
 */
package com.evdazo.f3.android.module.shellh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.ui.SettingHelpUI;
import com.evdazo.f3.android.corea.ui.WelcomeUI;
import com.evdazo.f3.android.module.pushb.InboxIconUI;
import com.evdazo.f3.android.module.pushb.InboxListUI;
import com.evdazo.f3.android.module.snsb.YYCircleListUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.FrameworkArea;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.ShellArea;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeUITest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferencesManager prefs = new PreferencesManager(app);

    /** The shells a test opened; each is destroyed after it, which ends its home page's carousel thread. */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    static <T extends Activity> T track(ActivityController<T> shell) {
        // Registers the controller so that closeAll tears the shell down, and returns the live
        // activity.
        opened.add(shell);
        return shell.get();
    }

    @After
    public void closeShells() {
        closeAll();
    }

    static void closeAll() {
        // Takes each tracked shell through pause, stop and destroy. Clearing the list afterwards
        // keeps a later call from destroying the same controllers again.
        for (ActivityController<? extends Activity> shell : opened) {
            shell.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Starts the shell as WelcomeUI does, after the help of this version was already seen. */
    static <T extends Activity> T openShell(Class<T> shell, Intent intent) {
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        // Storing the current version code as the help version makes HomeUI skip the help screen.
        // The intent passed in is changed in place to name the shell class, and the 200 ms wait
        // lets startup work run before the caller checks.
        prefs.savePreference("SHELL_SHOWHELP_VERSIONCODE", Engine.getVersionCode(RuntimeEnvironment.getApplication()));
        T home = track(Robolectric.buildActivity(shell, intent.setClassName(RuntimeEnvironment.getApplication(), shell.getName())).setup());
        Host.waitFor(() -> false, 200);
        return home;
    }

    static Activity embedded(android.app.ActivityGroup home) {
        Activity[] current = new Activity[1];
        // The condition stores the current embedded activity in the array as it tests it, so the
        // last value seen is returned. After 5 s without one, the result is null.
        Host.waitFor(() -> (current[0] = home.getLocalActivityManager().getCurrentActivity()) != null, 5000);
        return current[0];
    }

    static View tab(Activity home, int i) {
        // Tab i is the i-th child of the bottom bar. In the default config, index 0 is 首页 and
        // index 1 is 消息, as the first test checks.
        return ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildAt(i);
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper after the click runs whatever the dialog's button handler posted
        // before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Back as the user presses it, on the laid-out screen. */
    static void pressBack(Activity activity) {
        // The first wait lets layout finish and the last lets the back handling run. Both DOWN and
        // UP are sent, as a real key press sends them.
        Host.waitFor(() -> false, 50);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.waitFor(() -> false, 100);
    }

    @Test
    public void startShowsHelpOnceThenEmbedsTheDefaultTab() {
        // registType 3 on the framework area is set before WelcomeUI runs; the next started
        // activity is then the shell intent used below.
        backend.area(FrameworkArea.class).registType = 3;
        Robolectric.buildActivity(WelcomeUI.class).setup();
        Intent shell = nextStartedActivity();
        HomeUI home = track(Robolectric.buildActivity(HomeUI.class, shell).setup());

        // With no stored help version, the shell starts SettingHelpUI for result with code 2 and
        // builds no tabs yet, as the empty bottom bar shows.
        IntentForResult help = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingHelpUI.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(2, help.requestCode);
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildCount());
        // flipping past the last help page closes it
        SettingHelpUI helpUI = Robolectric.buildActivity(SettingHelpUI.class, help.intent).setup().get();
        Gallery gallery = helpUI.findViewById(R.id.framework_help_gallery);
        for (int i = 1; i <= 3; i++) {
            gallery.setSelection(i);
            // Each 50 ms wait lets the gallery's selection handling run before the next page is
            // chosen.
            Host.waitFor(() -> false, 50);
        }
        assertTrue(helpUI.isFinishing());
        // A cancelled help result is enough for the shell to go on and build its five tabs.
        shadowOf(home).receiveResult(help.intent, Activity.RESULT_CANCELED, null);

        assertEquals(5, ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildCount());
        assertEquals("消息", ((android.widget.TextView) tab(home, 1).findViewById(R.id.home_btn_text)).getText().toString());
        Activity root = embedded(home);
        assertTrue(root instanceof HomePage);
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.home_progress_bar).getVisibility() == View.GONE, 5000));
        // The root of the default tab receives module_type 1, its title, an empty url, and
        // activity_level 0.
        assertEquals(1, root.getIntent().getIntExtra("module_type", -1));
        assertEquals("首页", root.getIntent().getStringExtra("title"));
        assertEquals("", root.getIntent().getStringExtra("url"));
        assertEquals(0, root.getIntent().getIntExtra("activity_level", -1));
        assertTrue(tab(home, 0).isSelected());
        assertFalse(tab(home, 1).isSelected());
        assertEquals(home, Engine.getInstance().getActivityManager());

        // the help of this version is not shown again
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        // The second shell reuses the same intent; the help version saved during the first run
        // keeps the help from starting.
        HomeUI again = track(Robolectric.buildActivity(HomeUI.class, shell).setup());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(embedded(again) instanceof HomePage);
    }

    @Test
    public void tabStackPushesPopsAndAsksBeforeExitAtTheRoot() {
        HomeUI home = openShell(HomeUI.class, new Intent());
        tab(home, 1).performClick();
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof InboxIconUI, 5000);
        Activity inbox = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(inbox instanceof InboxIconUI);
        assertTrue(tab(home, 1).isSelected());
        // Child 0 of home_panel is the home tab's frame and child 1 the inbox's. Selecting the
        // inbox shows its frame and hides the other.
        ViewGroup frame = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_panel)).getChildAt(1);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, ((ViewGroup) home.findViewById(R.id.home_panel)).getChildAt(0).getVisibility());

        // in-tab navigation as the inbox opens its list
        Engine.startNewActivity(InboxListUI.class, new Intent(inbox, InboxListUI.class));
        Activity list = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(list instanceof InboxListUI);
        // The list is stacked in the inbox frame over the inbox screen, which stays as child 0 but
        // hidden.
        assertEquals(2, frame.getChildCount());
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());

        // Back pops the top screen: the list is destroyed, and the inbox, again the only child,
        // becomes visible.
        pressBack(home);
        assertTrue(list.isDestroyed());
        assertEquals(1, frame.getChildCount());
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());

        // goHome keeps only the root; startTopActivity replaces the stack
        Engine.startNewActivity(InboxListUI.class, null);
        Engine.startNewActivity(InboxListUI.class, null);
        // Two pushes over the root make three screens, and goHome leaves just the root.
        assertEquals(3, frame.getChildCount());
        home.goHome();
        assertEquals(1, frame.getChildCount());
        home.startTopActivity(InboxListUI.class, null);
        // Child 0 being hidden shows that the new InboxListUI is on top of the frame.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        home.startForwardActivity(null, new Intent(home, LoginUI.class), 7);
        // A forwarded start goes out from the shell itself, keeping the request code the caller
        // gave.
        assertEquals(7, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // back at the root asks first; cancel stays, confirm finishes
        pressBack(home);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(exit).getMessage().toString());
        // click idles the looper, so the dialog's outcome is settled before isFinishing is read.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        pressBack(home);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatingBringsBackEachTabsStackAndTheSavedTab() {
        HomeUI home = openShell(HomeUI.class, new Intent());
        embedded(home);
        tab(home, 1).performClick();
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof InboxIconUI, 5000);
        Engine.startNewActivity(InboxListUI.class, null);

        // The cast is needed because opened holds controllers of any Activity type.
        HomeUI again = (HomeUI) opened.get(0).recreate().get();
        Host.waitFor(() -> false, 200);
        ViewGroup panel = again.findViewById(R.id.home_panel);
        assertTrue(tab(again, 1).isSelected());
        assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
        // Recreation restores the saved inbox tab as selected, with the home frame hidden, and
        // keeps each frame's stack depth: one screen on home, two on the inbox.
        assertEquals(View.GONE, panel.getChildAt(0).getVisibility());
        assertEquals(1, ((ViewGroup) panel.getChildAt(0)).getChildCount());
        assertEquals(2, ((ViewGroup) panel.getChildAt(1)).getChildCount());
        pressBack(again);
        // The restored list is a real stack entry, since back removes it.
        assertEquals(1, ((ViewGroup) panel.getChildAt(1)).getChildCount());
    }

    @Test
    public void aForwardedResultGoesBackToTheScreenThatAsked() {
        HomeUI home = openShell(HomeUI.class, new Intent());
        embedded(home);
        Intent[] got = new Intent[1];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // Request code 7 ties the result for pick to the callback, which receives the data intent
        // as given.
        home.startForwardActivity((code, result, data) -> got[0] = data, pick, 7);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked", "a"));
        assertEquals("a", got[0].getStringExtra("picked"));
    }

    @Test
    public void aCoverThatCannotStartStillOpensTheHome() {
        String cover = ShellController.getCoverIDByShellConfig(app);
        ModuleController.getModule(app).put(99, new TTModule(99, "com.evdazo.f3.android.NoSuchCover"));
        // Module 99 names a class that does not exist, and checkActivities(true) makes starting it
        // throw, so the shell must get past the failing cover. finally restores coverId, the check
        // and the module map.
        ReflectionHelpers.setStaticField(ShellController.class, "coverId", "99");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            HomeUI home = openShell(HomeUI.class, new Intent());
            assertTrue(embedded(home) instanceof HomePage);
            assertEquals(5, ((ViewGroup) home.findViewById(R.id.home_bottom_layout)).getChildCount());
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            ReflectionHelpers.setStaticField(ShellController.class, "coverId", cover);
            ModuleController.getModule(app).remove(99);
        }
    }

    @Test
    public void theShowtabExtraOpensTheInboxTab() {
        // The showtab value INBOX selects tab 1 and embeds the inbox instead of the home page.
        HomeUI home = openShell(HomeUI.class, new Intent().putExtra("showtab", "INBOX"));
        assertTrue(tab(home, 1).isSelected());
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof InboxIconUI, 5000);
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof InboxIconUI);
    }

    @Test
    public void loginGateOpensLoginThenTheTab() {
        HomeUI home = openShell(HomeUI.class, new Intent());
        embedded(home);
        // Discards a pending started-for-result intent, so the loop below reads only login starts.
        shadowOf(home).getNextStartedActivityForResult();

        // With no user, isLogin is false for plugs 22, 2, 8 and 6, and each call starts LoginUI
        // for result with code 100. Plugs 13 and -1 pass without starting anything.
        for (int pid : new int[] {22, 2, 8, 6}) {
            assertFalse(home.isLogin(home, pid));
            IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginUI.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(100, login.requestCode);
        }
        assertTrue(home.isLogin(home, 13));
        assertTrue(home.isLogin(home, -1));
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        tab(home, 2).performClick(); // 圈子, plug 4
        IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginUI.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        assertEquals("login", login.intent.getStringExtra(LoginUI.NOTLOGINFLAG));
        // The tap is held back: tab 0 stays selected until login succeeds.
        assertTrue(tab(home, 0).isSelected());
        assertFalse(tab(home, 2).isSelected());

        // A user id saved before the result lets RESULT_OK for code 100 complete the held tap. Tab
        // 2 is selected and the circle list is embedded with that tab's plug 4 as module_type.
        prefs.setUserNewId("shellh-login-1");
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(tab(home, 2).isSelected());
        Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof YYCircleListUI, 5000);
        Activity circles = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(circles instanceof YYCircleListUI);
        assertEquals(4, circles.getIntent().getIntExtra("module_type", -1));
    }

    @Test
    public void plugId39OpensModuleMinus9() {
        // Adds a sixth tab for plug 39 and a module -9 entry to the shared config. Plug 39 opens
        // that module's class while module_type stays 39, and both additions are undone in
        // finally.
        List<TTShellItem> tabs = ShellController.getShellTabbarList(app);
        TTShellItem item = new TTShellItem("帮助", 39, 39, "", 0);
        tabs.add(item);
        ModuleController.getModule(app).put(-9, new TTModule(-9, SettingHelpUI.class.getName()));
        try {
            HomeUI home = openShell(HomeUI.class, new Intent());
            embedded(home);
            tab(home, 5).performClick();
            Host.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof SettingHelpUI, 5000);
            Activity helpTab = home.getLocalActivityManager().getCurrentActivity();
            assertTrue(helpTab instanceof SettingHelpUI);
            assertEquals(39, helpTab.getIntent().getIntExtra("module_type", -1));
        } finally {
            tabs.remove(item);
            ModuleController.getModule(app).remove(-9);
        }
    }

    @Test
    public void exceptionTestTellsWhatThePhoneLacks() {
        HomeUI home = openShell(HomeUI.class, new Intent());
        // With the default environment, the startup check shows neither toast.
        assertFalse(ShadowToast.showedToast(home.getString(R.string.msg_no_sdcard)));
        assertFalse(ShadowToast.showedToast(home.getString(R.string.msg_no_network)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Removed storage and no active network each give their own toast from one exceptionTest
        // call.
        home.exceptionTest();
        assertTrue(ShadowToast.showedToast(home.getString(R.string.msg_no_sdcard)));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.msg_no_network)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, 1000 available blocks out of 100000 trip the space check. Its
        // message comes in an alert dialog rather than a toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        home.exceptionTest();
        assertEquals(home.getString(R.string.msg_no_space),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void crashReportsAreOfferedForUploadOrDeleted() throws Exception {
        ShellArea shell = backend.area(ShellArea.class);
        int uploads = shell.logUploads.size();
        // The uncaught exception on crash's thread leaves one crash-* report in TT_CRASH, which
        // the next shell start offers to upload.
        crash("shellh crash one");
        assertEquals(1, reports().length);

        HomeUI home = openShell(HomeUI.class, new Intent());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统检测到您的上次程序异常退出，请确认是否上传日志供我们分析？", shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // Uploading sends the report text with extension log, then the file is deleted.
        assertTrue(Host.waitFor(() -> shell.logUploads.size() > uploads && reports().length == 0, 10000));
        assertTrue(shell.logUploads.get(uploads).text().contains("shellh crash one"));
        assertEquals("log", shell.logUploads.get(uploads).fileExtension);

        crash("shellh crash two");
        HomeUI next = openShell(HomeUI.class, new Intent());
        // Declining deletes the new report without uploading. After 300 ms the upload count is
        // still uploads + 1, the first report's upload only.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, reports().length);
        Host.waitFor(() -> false, 300);
        assertEquals(uploads + 1, shell.logUploads.size());
    }

    private static void crash(String message) throws InterruptedException {
        // join returns only after the thread has died, and the uncaught-exception handler runs on
        // that thread before it dies, so the handler's work is finished when crash returns.
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    private static File[] reports() {
        // listFiles gives null when the directory is missing; an empty array is returned instead,
        // so length checks work before any crash.
        File[] files = new File(Constants.TT_CRASH).listFiles((d, name) -> name.startsWith("crash-"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void versionCheckOffersTheNewerVersionAndInboxesAreRefreshed() {
        ShellArea shell = backend.area(ShellArea.class);
        // The published version is one above the installed code, for example 6 when the app
        // reports 5, and its name is built from that number.
        int newer = Engine.getVersionCode(app) + 1;
        shell.publishVersion(newer, "9.1." + newer, backend.url() + "/download/f3.apk", "修复了若干问题");
        // versionIsChecked is static and is true after the offer is accepted. Clearing it makes
        // this start check again.
        HomeUI.versionIsChecked = false;
        try {
            HomeUI home = openShell(HomeUI.class, new Intent());
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // The offer shows 发现新版本, the version name, a newline and the release notes.
            assertEquals("发现新版本 9.1." + newer + "\n修复了若干问题", shadowOf(offer).getMessage().toString());
            click(offer, DialogInterface.BUTTON_POSITIVE);
            Intent download = nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(backend.url() + "/download/f3.apk", download.getDataString());
            assertTrue(HomeUI.versionIsChecked);

            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The start also broadcasts refreshes for both the inbox and the outbox lists.
            assertTrue(broadcasts.stream().anyMatch(i -> "com.evdazo.tt.ec602935.REFRESH_INBOX_LIST".equals(i.getAction())));
            assertTrue(broadcasts.stream().anyMatch(i -> "com.evdazo.tt.ec602935.REFRESH_OUTBOX_LIST".equals(i.getAction())));

            // "later" stops the check on the next starts
            HomeUI.versionIsChecked = false;
            openShell(HomeUI.class, new Intent());
            // The wait ends on a dialog other than the first offer, which is the one this start
            // showed.
            assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer, 10000));
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
            int checks = shell.versionChecks.size();
            HomeUI.versionIsChecked = false;
            openShell(HomeUI.class, new Intent());
            Host.waitFor(() -> false, 500);
            // After "later" was chosen, another start with the flag cleared makes no version
            // request, so the recorded count stays the same.
            assertEquals(checks, shell.versionChecks.size());
        } finally {
            // Publishing version 0 with empty fields leaves no newer version for later tests.
            shell.publishVersion(0, "", "", "");
        }
    }
}
