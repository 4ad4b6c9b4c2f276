package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.SnsArea;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the circle tests share: the circle server's store, a logged-in user, ways to open and drive the
 * screens. The screen is tall, so that the lists show the circles every test of the run has added.
 */
@Config(qualifiers = "h1600dp")
public abstract class SnsTestBase extends AppTestBase {

    /**
     * Counts across every test of the run, as the store does, so each login gets a phone number of
     * its own.
     */
    private static int nextPhone = 0;

    protected SnsArea sns() {
        return backend.area(SnsArea.class);
    }

    /**
     * The store outlives the test; uploads left refused or sends left unanswered would spoil the
     * next test.
     */
    @After
    public void acceptUploadsAndSendsAgain() {
        sns().refuseUploads = false;
        sns().sendsUnanswered = false;
    }

    /** A user of the EC, logged in on this phone with the terms accepted. */
    protected SnsArea.User login(String name) {
        String phone;
        do {
            // Eleven digits, the first call giving "13900000001". Numbers the store already holds
            // are skipped.
            phone = String.format("1390000%04d", ++nextPhone);
        } while (sns().userByMsisdn(phone) != null);
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        prefs.setUserNewPhone(phone);
        prefs.setShowProtocol(true);
        return sns().addUser(phone, name);
    }

    /** The user's id on the circle server, as the circle list's task settles it before any circle screen opens. */
    protected int register() {
        return SNSUserManager.getInstance(RuntimeEnvironment.getApplication()).getUserID();
    }

    /** A circle these users have joined. */
    protected SnsArea.Circle circle(String name, SnsArea.User... members) {
        SnsArea.Circle c = sns().addCircle(name, name + "的介绍", false, false);
        for (SnsArea.User u : members) {
            sns().setStatus(c.cid, u.uid, SnsArea.JOINED, null);
        }
        return c;
    }

    /** Module 4's entry, opened as the shell opens it. */
    protected static Intent circleEntry(int moduleType) {
        Intent intent = new Intent().putExtra("title", "圈子").putExtra("module_type", moduleType);
        // Index 4 of the shell's module list; its entry class is the screen started.
        return intent.setClassName(RuntimeEnvironment.getApplication(),
                ModuleController.getModule(RuntimeEnvironment.getApplication()).get(4).getModuleEnter());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and shown when it is handed back.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A joined circle as the circle list hands it on. */
    protected static YYCircle circleOf(SnsArea.Circle c) {
        YYCircle circle = new YYCircle();
        circle.setId(c.cid);
        circle.setCname(c.name);
        circle.setDescription(c.description);
        circle.setAuditStatus(SnsArea.JOINED);
        return circle;
    }

    /** The feed, as a tap in the circle list opens it (the list has made the module's tables). */
    protected static YYChatListUI openFeed(SnsArea.Circle c, int moduleType) {
        // The same module type must go to the tables and to the intent.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createSNSTable(moduleType);
        Intent intent = new Intent().putExtra("circle", circleOf(c)).putExtra("module_type", moduleType);
        return open(YYChatListUI.class, intent.setClassName(RuntimeEnvironment.getApplication(), YYChatListUI.class.getName()));
    }

    /** The list of a screen with a pull-to-refresh list. */
    protected static ListView listOf(Activity ui) {
        return ((PullToRefreshListView) ui.findViewById(R.id.pullable_scroll)).getRefreshableView();
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Fails with what as the message after 20 seconds.
        assertTrue(what, Host.waitFor(condition, 20000));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is looked at, so this passes at once if it already shows the text.
        // Waiting twice for the same text needs another toast in between.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The child of parent (a row of a list...) showing a text that holds this one, or null. */
    protected static View rowWithText(ViewGroup parent, String text) {
        // Returns the direct child that holds the match, not the text view itself, so for a list
        // it is the row. && binds before ||: a text only counts when shown, and isShown covers its
        // ancestors too.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().toString().contains(text)
                    || child instanceof ViewGroup && rowWithText((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }

    protected static View waitForRow(ViewGroup list, String text) {
        // The lambda may not assign a local, so the found row comes out through the array.
        View[] row = new View[1];
        waitUntil("row " + text, () -> (row[0] = rowWithText(list, text)) != null);
        return row[0];
    }

    /** Picks an entry of the context menu that is showing. */
    protected static void chooseFromMenu(String title) {
        waitUntil("a menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared so that the next call waits for a new menu instead of finding this one again.
        ShadowAlertDialog.reset();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // The entry's toString must equal the title exactly.
            if (title.equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /** A small JPEG picture, as the camera or the album leaves it. */
    protected static File picture(File file) throws Exception {
        // ImageIO.write makes no directories.
        file.getParentFile().mkdirs();
        // RGB with no alpha channel, which the JPEG writer takes.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 20, 20);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** A finger pulling the view down from its top. */
    protected static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // One gesture: every event shares the down time t, and each later event has a later event
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 5f, 0));
        // Twelve moves 50 px apart, from y 50 to 600, straight down at x 10.
        for (int y = 50; y <= 600; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10f, 600f, 0));
    }
}
