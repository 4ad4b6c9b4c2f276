/*
 * Exercises the circle list screen against the stub backend. It checks which circles are listed
 * (own and default ones, not others), the unread count and the intents that row taps start. It
 * also covers quitting by long press or from the members screen, pull to refresh, reuse of the
 * stored list on reopening, and the terms screen that gates first use. Each test logs in a user
 * and seeds circles before opening the screen with a module type. Results from child activities
 * are fed back with receiveResult because nothing else delivers them here.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.ProtocolUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YYCircleListUITest extends SnsTestBase {

    /**
     * Takes whatever dialog is latest, so it must run straight after the long press that should
     * raise the quit dialog.
     */
    private static void confirmQuit() {
        waitUntil("the quit dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    }

    @Test
    public void showsMyCirclesFromCacheAndServerAndOpensFeedMembersAndQuit() {
        SnsArea.User me = login("林一");
        sns().addCircle("全员圈一", "所有人", true, false);
        SnsArea.Circle mine = circle("摄影圈一", me);
        SnsArea.Circle other = circle("跑步圈一");
        // One top-level post (parent 0) in the user's circle, expected as an unread count of 1 on
        // that circle's row.
        sns().post(mine.cid, me.uid, 0, "第一张");

        YYCircleListUI ui = open(YYCircleListUI.class, circleEntry(41));
        ListView list = listOf(ui);
        View mineRow = waitForRow(list, "摄影圈一");
        waitForRow(list, "全员圈一");
        assertNull(rowWithText(list, "跑步圈一"));
        // Opening the screen must have stored the logged-in uid in the module's preferences.
        assertEquals(me.uid, new SNSPreferencesManager(ui).getUID());
        assertEquals("1", ((TextView) mineRow.findViewById(R.id.sns_notlookmsg)).getText().toString());

        mineRow.findViewById(R.id.ll).performClick();
        Intent feed = nextStartedActivity();
        assertEquals(YYChatListUI.class.getName(), feed.getComponent().getClassName());
        assertEquals(mine.cid, ((YYCircle) feed.getSerializableExtra("circle")).getId());
        // The module type the screen was opened with (41) is passed on to the feed intent.
        assertEquals(41, feed.getIntExtra("module_type", 0));
        waitForRow(list, "摄影圈一").findViewById(R.id.btn_book).performClick();
        Intent members = nextStartedActivity();
        assertEquals(YYContactsListUI.class.getName(), members.getComponent().getClassName());
        assertEquals(mine.cid, ((YYCircle) members.getSerializableExtra("circle")).getId());

        // quit by a long press, confirmed
        waitForRow(list, "摄影圈一").findViewById(R.id.ll).performLongClick();
        confirmQuit();
        waitForToast("退出成功");
        // Quitting clears the membership entirely in the stub, not just marks it.
        assertEquals(SnsArea.NONE, sns().status(mine.cid, me.uid));
        waitUntil("the circle left the list", () -> rowWithText(list, "摄影圈一") == null);

        // a pull asks the server again; the next opening starts from the stored list
        sns().setStatus(other.cid, me.uid, SnsArea.JOINED, null);
        pullDown(ui.findViewById(R.id.pullable_scroll));
        waitForRow(list, "跑步圈一");
        YYCircleListUI again = open(YYCircleListUI.class, circleEntry(41));
        // Read at once, without waiting, so the row must come from the list saved by the earlier
        // fetch rather than a new answer.
        rowWithText(listOf(again), "跑步圈一").findViewById(R.id.ll).performClick(); // before the server answers
        assertEquals(41, nextStartedActivity().getIntExtra("module_type", 0));
    }

    @Test
    public void theTermsComeFirstAndDecliningThemClosesTheCircles() {
        login("吴六");
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        // With this flag false, opening the screen starts ProtocolUI first, as the next assertions
        // check.
        prefs.setShowProtocol(false);

        YYCircleListUI declined = open(YYCircleListUI.class, circleEntry(46));
        Intent terms = nextStartedActivity();
        assertEquals(ProtocolUI.class.getName(), terms.getComponent().getClassName());
        ProtocolUI protocol = open(ProtocolUI.class, terms);
        // The back key is pressed twice without ticking the box; the result code this leaves,
        // passed back below, must make the list screen finish.
        for (int i = 0; i < 2; i++) {
            protocol.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(declined).receiveResult(terms, shadowOf(protocol).getResultCode(), null);
        assertTrue(declined.isFinishing());

        YYCircleListUI accepted = open(YYCircleListUI.class, circleEntry(46));
        terms = nextStartedActivity();
        protocol = open(ProtocolUI.class, terms);
        ((CheckBox) protocol.findViewById(R.id.protocolChoice)).setChecked(true);
        // With the box ticked, the result code passed back keeps the list screen open.
        shadowOf(accepted).receiveResult(terms, shadowOf(protocol).getResultCode(), null);
        assertFalse(accepted.isFinishing());
        open(YYCircleListUI.class, circleEntry(46));
        // A third opening starts no activity at all, so acceptance is remembered across openings.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void quittingFromTheMembersRefreshesMyCirclesWhileDefaultCirclesStay() {
        SnsArea.User me = login("郑七");
        sns().addCircle("全员圈七", "所有人", true, false);
        sns().addCircle("公告圈七", "公告", true, false);
        SnsArea.Circle mine = circle("羽毛球圈七", me);

        YYCircleListUI ui = open(YYCircleListUI.class, circleEntry(47));
        ListView list = listOf(ui);
        waitForRow(list, "羽毛球圈七");
        // The first row after the headers must ignore a long press; idling the main looper first
        // ensures a dialog posted by it would already exist.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ll).performLongClick(); // the first circle
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A second default circle does raise the dialog, but confirming is refused with a toast
        // and the circle stays.
        waitForRow(list, "公告圈七").findViewById(R.id.ll).performLongClick();
        confirmQuit();
        waitForToast("默认圈子不能退出");

        waitForRow(list, "羽毛球圈七").findViewById(R.id.btn_book).performClick();
        Intent members = nextStartedActivity();
        YYContactsListUI contacts = open(YYContactsListUI.class, members);
        // The members screen's top-right button quits the circle and finishes; its result, handed
        // back below, makes the list refetch.
        contacts.findViewById(R.id.btn_top_right).performClick();
        waitUntil("quit", contacts::isFinishing);
        assertEquals(SnsArea.NONE, sns().status(mine.cid, me.uid));
        shadowOf(ui).receiveResult(members, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        waitUntil("the circle left the list", () -> rowWithText(list, "羽毛球圈七") == null);
        // The default circle remains after that refresh.
        waitForRow(list, "全员圈七");
    }
}
