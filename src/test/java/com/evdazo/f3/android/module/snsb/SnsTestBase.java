package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.SnsArea;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the circle tests share: the circle server's store, a logged-in user, and ways to drive the screens.
 * The screen is tall, so that the lists show the circles every test of the run has added.
 */
@Config(qualifiers = "h1600dp")
public abstract class SnsTestBase extends AppTestBase {

    private static int nextPhone = 0;

    protected SnsArea sns() {
        return backend.area(SnsArea.class);
    }

    /** A user of the EC, logged in on this phone (terms accepted); the circle id comes later from SNSUserManager. */
    protected SnsArea.User login(String name) {
        String phone;
        do {
            phone = String.format("1390000%04d", ++nextPhone);
        } while (sns().userByMsisdn(phone) != null);
        SnsArea.User user = sns().addUser(phone, name);
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        prefs.setUserNewPhone(phone);
        prefs.setShowProtocol(true);
        return user;
    }

    /** As the circle list's task does before any circle screen opens: the user's id on the circle server. */
    protected int register() {
        return SNSUserManager.getInstance(RuntimeEnvironment.getApplication()).getUserID();
    }

    /** Module 4's entry, opened as the shell opens it. */
    protected static Intent circleEntry(int moduleType) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                ModuleController.getModule(RuntimeEnvironment.getApplication()).get(4).getModuleEnter());
        intent.putExtra("title", "圈子");
        intent.putExtra("module_type", moduleType);
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A circle as the list hands it on (read back from the circle server). */
    protected YYCircle circleOf(SnsArea.Circle c) {
        YYCircle circle = new YYCircle();
        circle.setId(c.cid);
        circle.setCname(c.name);
        circle.setDescription(c.description);
        circle.setDefaultCircle(c.isDefault ? 1 : 0);
        circle.setAuditStatus(SnsArea.JOINED);
        return circle;
    }

    protected static void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        assertTrue(what, Host.waitFor(condition, 20000));
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The child of parent (a row of a list...) that shows a TextView holding this text, or null. */
    protected static View rowWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().toString().contains(text)) {
                return child;
            }
            if (child instanceof ViewGroup && rowWithText((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }

    protected static View waitForRow(ViewGroup list, String text) {
        View[] row = new View[1];
        waitUntil("row " + text, () -> (row[0] = rowWithText(list, text)) != null);
        assertNotNull(row[0]);
        return row[0];
    }

    /** Picks an entry of the context menu the last long press opened. */
    protected static void chooseFromMenu(String title) {
        waitUntil("a menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (title.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /** A small JPEG picture, as the camera or the album has it. */
    protected static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 20, 20);
        javax.imageio.ImageIO.write(img, "jpg", file);
        return file;
    }

    /** A finger pulling the view down from its top. */
    protected static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0));
        for (int y = 50; y <= 600; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600f, 0));
    }
}
