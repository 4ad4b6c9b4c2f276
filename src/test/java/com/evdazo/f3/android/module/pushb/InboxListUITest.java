/*
 * Tests the inbox list screen: paging, lists for one type, refreshing by broadcast and by pull,
 * receiving a failed download again, multi-select delete and locked messages. Most messages are
 * saved straight into the app's message store with status 80 instead of being fetched, so the list
 * has rows at once. The list is a PullToRefreshListView whose inner ListView holds a header at
 * position 0, so the helpers shift item indexes by one and count through the wrapped adapter.
 * Delete mode is entered through InboxMenuUI, whose result is passed back to the list by hand.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxListUITest extends PushbTestBase {

    /**
     * Set by open and read by every helper, so open must run before any of them.
     */
    private InboxListUI ui;
    private ListView list;

    /** The whole inbox, as InboxIconUI's menu opens it, or one type's list as its grid does. */
    private void open(TTMessageType type) {
        Intent intent = new Intent(app, InboxListUI.class);
        if (type != null) {
            // One type's list is asked for with the type as an extra together with this action.
            intent.putExtra("msgType", type).setAction("com.evdazo.tt.ec602935.pushb.refresh_inbox_list_byuser");
        }
        ui = Robolectric.buildActivity(InboxListUI.class, intent).setup().get();
        list = ((PullToRefreshListView) ui.findViewById(R.id.list)).getRefreshableView();
        // The condition never holds, so this only lets queued work run for 100 ms before the test
        // reads the list.
        Host.waitFor(() -> false, 100);
    }

    private TTMessage seed(String subject, int type) {
        TTMessage m = new TTMessage();
        m.setReceived(true);
        m.setSubject(subject);
        m.setType(type);
        m.setStatus(80);
        // The mail id joins the user and the subject, so each subject seeded gives its own row,
        // saved as received with status 80.
        m.setMailId("P" + user + subject);
        m.setFromUserId("602935");
        m.setTime(System.currentTimeMillis());
        return TTMsgManager.saveMessage(app, m);
    }

    private int shown() {
        // The wrapped adapter's count leaves out the header and footer views, so it is the number
        // of messages listed.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row of list item i (0 = newest) on screen. */
    private View row(int i) {
        // Item i sits at list position i + 1, behind the header, and subtracting the first visible
        // position gives its child; for example, item 12 with position 5 first visible is child 8.
        // The row must be on screen.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private void tap(int i) {
        // Position i + 1 and id i follow the same header shift as row.
        list.performItemClick(row(i), i + 1, i);
        Host.waitFor(() -> false, 50);
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    @Test
    public void theInboxIsPagedByFifteenLoadsMoreAndOpensAMessage() {
        // Twenty messages are saved oldest first, so the last one, 消息20, is the newest and is
        // shown first.
        for (int i = 1; i <= 20; i++) {
            seed("消息" + i, 0);
        }
        open(null);

        // The first page holds 15 messages and the footer loads the other 5.
        assertEquals(15, shown());
        View footer = ui.findViewById(R.id.list_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        assertTrue(Host.waitFor(() -> shown() == 20, 5000));
        assertEquals(View.GONE, footer.getVisibility());
        // a refresh starts again from the first page
        app.sendBroadcast(new Intent("com.evdazo.tt.ec602935.pushb.refresh_inbox_list"));
        assertTrue(Host.waitFor(() -> shown() == 15, 5000));

        assertEquals("消息20", text(0, R.id.msg_adapter_content));
        tap(0);
        // The message is passed to the viewer as a serializable extra named item.
        TTMessage opened = (TTMessage) started(TTViewUI.class).getSerializableExtra("item");
        assertEquals("消息20", opened.getSubject());
    }

    @Test
    public void oneTypesListShowsOnlyItsMessagesUnderItsName() {
        seed("公告一", 7501);
        seed("公告二", 7501);
        seed("别的", 7502);
        TTMessageType type = new TTMessageType();
        type.setId(1);
        type.setTypeId(7501);
        type.setTypeName("公告");
        open(type);

        // Only the two messages of type 7501 are listed, and the title shows the type's name.
        assertEquals(2, shown());
        assertEquals("公告", ((TextView) ui.findViewById(R.id.content_tv_title)).getText().toString());
    }

    @Test
    public void aFailedDownloadKeepsItsStatusUntilTappedToReceiveAgain() {
        PushbArea.Message m = pushb.publish(user, 7503, "坏包", "<p>x</p>");
        m.broken = true;
        // Pushed by the Baidu broadcast, the broken message ends at status 60 and its download
        // task is dropped from the manager's table.
        pushByBaidu(m);
        awaitStatus(m, 60);
        assertTrue(Host.waitFor(() -> DownloadTaskManager.objectTable.isEmpty(), 10000));
        assertEquals(60, row(m).getStatus());

        open(null);
        // A failed row is labelled for tapping to receive; once the package is no longer broken,
        // the tap downloads it and the row reaches 80.
        assertTrue(text(0, R.id.msg_adapter_user_name).startsWith("点击接收："));
        m.broken = false;
        tap(0);
        awaitStatus(m, 80);
        // There are two fetches: the one that failed on the push and the one made by the tap.
        assertEquals(2, m.packageFetches);
    }

    @Test
    public void pullingTheListFetchesNewMessages() {
        PushbArea.Message m = pushb.publish(user, 7504, "新品", "<p>新品上市</p>");
        open(null);
        // The published message is not in the store yet, so the list starts empty.
        assertEquals(0, shown());

        PullToRefreshListView pull = ui.findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        // A press at y 10, moves to 40, 400 and 900 at 10 ms apart, then a release at 900 make a
        // long downward drag from the top, which the view takes as a pull.
        float[] ys = {10, 40, 400, 900};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 900, 0));

        // The refresh fetches the waiting message, toasts the count of one, and lists the message
        // once it reaches 80.
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("您有 1 条新消息"), 20000));
        awaitStatus(m, 80);
        assertTrue(Host.waitFor(() -> shown() == 1, 10000));
    }

    @Test
    public void selectAllReachesRowsBelowTheScreenAndScrolledRowsShowTheirOwnState() {
        for (int i = 1; i <= 15; i++) {
            TTMessage m = seed("消息" + i, 0);
            // The three oldest messages are locked, and the other twelve become sent messages with
            // status 20.
            if (i <= 3) {
                TTMsgManager.updateMessageById(app, m.getId(), "is_lock", "1");
            } else {
                m.setReceived(false);
                m.setToUserId("13800000000");
                m.setStatus(20);
                TTMsgManager.saveMessage(app, m);
            }
        }
        open(null);
        ui.tbGetButtonRight().performClick();
        Intent menuIntent = started(InboxMenuUI.class);
        InboxMenuUI menu = Robolectric.buildActivity(InboxMenuUI.class, menuIntent).setup().get();
        // The menu's delete item, with its result passed back, puts the list in select mode.
        menu.findViewById(R.id.inbox_menu_delete).performClick();
        shadowOf(ui).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Host.waitFor(() -> false, 100);
        // Not all 15 items fit on screen, so select all must reach rows that are not drawn yet.
        assertTrue(list.getLastVisiblePosition() < 15);

        ui.findViewById(R.id.msg_btn_select_all).performClick();
        assertTrue(ui.findViewById(R.id.msg_btn_del).isEnabled());
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0, 5000));

        // The list scrolls by half a screen, at most 30 times, until it cannot go further, so the
        // bottom rows are bound after select all.
        for (int k = 0; k < 30 && list.canScrollList(1); k++) {
            list.scrollListBy(list.getHeight() / 2);
            Host.waitFor(() -> false, 50);
        }
        // Items 12 to 14 are 消息3 down to 消息1, the locked ones, and must show no checkbox and no
        // status even on rows reused from selected ones.
        for (int i = 12; i < 15; i++) {
            assertEquals("消息" + (15 - i), text(i, R.id.msg_adapter_content));
            assertEquals(View.GONE, row(i).findViewById(R.id.msg_check).getVisibility());
            assertEquals("", text(i, R.id.msg_status));
        }
        // Item 11, 消息4, is an unlocked sent message, so its checkbox shows and its status reads in
        // brackets.
        assertEquals(View.VISIBLE, row(11).findViewById(R.id.msg_check).getVisibility());
        assertEquals("[发送中]", text(11, R.id.msg_status));

        ui.findViewById(R.id.msg_btn_del).performClick();
        confirm();
        // Deleting everything selected leaves only the three locked messages.
        assertTrue(Host.waitFor(() -> shown() == 3, 5000));
    }

    @Test
    public void aLockedMessageSurvivesDeletingOneAndDeletingAll() {
        TTMessage kept = seed("锁定的", 0);
        seed("单删的", 0);
        seed("批删的", 0);
        open(null);

        // The newest is listed first, so row 2 is the first message seeded, which gets locked, and
        // row 1 is the one deleted alone.
        row(2).performLongClick();
        pick("锁定");
        assertTrue(Host.waitFor(() -> row(2).findViewById(R.id.msg_img_lock).getVisibility() == View.VISIBLE, 5000));
        row(1).performLongClick();
        pick("删除");
        confirm();
        assertTrue(Host.waitFor(() -> shown() == 2, 5000));

        ui.tbGetButtonRight().performClick();
        Intent menuIntent = started(InboxMenuUI.class);
        InboxMenuUI menu = Robolectric.buildActivity(InboxMenuUI.class, menuIntent).setup().get();
        menu.findViewById(R.id.inbox_menu_delete).performClick();
        shadowOf(ui).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // The delete buttons appear once select mode is on.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.msg_table_button).getVisibility());
        ui.findViewById(R.id.msg_btn_select_all).performClick();
        ui.findViewById(R.id.msg_btn_del).performClick();
        confirm();

        // After the bulk delete only the locked message is left, select mode ends, and the store
        // holds that one row with its id unchanged.
        assertTrue(Host.waitFor(() -> shown() == 1 && row(0) != null && text(0, R.id.msg_adapter_content).equals("锁定的"), 5000));
        assertFalse(ui.findViewById(R.id.msg_table_button).getVisibility() == View.VISIBLE);
        assertEquals(1, TTMsgManager.getMsgCount(app));
        assertEquals(kept.getId(), TTMsgManager.getMessageByPrimary(app, "" + kept.getId()).getId());
    }
}
