package com.evdazo.f3.android.module.pushb;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The inbox's tests: a logged-in user of their own, the PushB area, and the t_msg rows the app writes. */
public abstract class PushbTestBase extends AppTestBase {

    /**
     * The counter is static, so every test in the run gets a new user number.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    protected Application app;
    protected PushbArea pushb;
    /** The logged-in user's number, new for each test. */
    protected String user;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        pushb = backend.area(PushbArea.class);
        // The counter is zero-padded to four digits: the first user is 13900100001. After 9999 the
        // number grows longer.
        user = String.format("1390010%04d", USERS.incrementAndGet());
        new PreferencesManager(app).setUserId(user);
    }

    /** What a push channel hands the app for a message: its Baidu MESSAGE broadcast. */
    protected void pushByBaidu(PushbArea.Message m) {
        Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        // The payload is built by the stub for this message.
        intent.putExtra("message_string", pushb.pushPayload(m));
        app.sendBroadcast(intent);
    }

    /** The message's row (push id) as the app reads it; null while there is none. */
    protected TTMessage row(PushbArea.Message m) {
        return TTMsgManager.getMessagebyPushID(app, m.pushId);
    }

    /** Waits until the message's row has the status. */
    protected TTMessage awaitStatus(PushbArea.Message m, int status) {
        // A one-element array, because the lambda cannot assign a local variable.
        TTMessage[] found = new TTMessage[1];
        assertTrue("status " + status + " of " + m.pushId, Host.waitFor(
                () -> (found[0] = row(m)) != null && found[0].getStatus() == status, 30000));
        return found[0];
    }

    /** Rows in t_msg with this push id. */
    protected int rowCount(String pushId) {
        DataBaseHelper db = new DataBaseHelper(app);
        // The cursor is closed by the try block before the helper is closed in finally.
        try (Cursor c = db.selectByColumnName("t_msg", "push_id", pushId)) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    /**
     * The next activity of this class the app starts (others started before it are passed over);
     * null: the next one handed to the phone's other apps (no component).
     */
    protected Intent started(Class<?> activity) {
        Intent[] next = new Intent[1];
        assertTrue(activity + " started", Host.waitFor(() -> {
            // Each call removes the intent it returns, so activities passed over here are lost to
            // later calls.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && (activity == null ? next[0].getComponent() == null
                    : next[0].getComponent() != null && next[0].getComponent().getClassName().equals(activity.getName()));
        }, 20000));
        return next[0];
    }

    /** Picks the item with this title in the menu (context menu or list dialog) shown last. */
    protected void pick(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                // This only lets 50 ms pass for the click to take effect; the result is ignored.
                Host.waitFor(() -> false, 50);
                return;
            }
        }
        // The test fails when no item has this title.
        fail("no menu item " + title);
    }

    /** Presses OK on the dialog shown last. */
    protected void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 50);
    }
}
