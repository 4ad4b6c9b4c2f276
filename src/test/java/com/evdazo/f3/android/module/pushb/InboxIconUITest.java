/*
 * Exercises the inbox's icon grid, which shows one cell per message type with an unread badge,
 * against the PushbArea stub. Opening the screen the way the home grid does also starts a fetch,
 * so the tests wait for rows to reach a status before reading badges. Long-pressing a cell offers
 * marking all messages read and blocking or reopening a type, each answered through the shared
 * pick and confirm helpers. The last test passes the menu activity's result back to the grid,
 * which then starts the list view.
 */
package com.evdazo.f3.android.module.pushb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxIconUITest extends PushbTestBase {

    /** The inbox as the home grid's "消息" item opens it: module -1's entry. */
    private InboxIconUI open() {
        // Module -1's registered entry is opened with the title and a module_type of 0 as extras.
        Intent intent = new Intent().setClassName(app, ModuleController.getModule(app).get(-1).getModuleEnter());
        intent.putExtra("title", "消息").putExtra("module_type", 0);
        return Robolectric.buildActivity(InboxIconUI.class, intent).setup().get();
    }

    /** The grid cell of the type named so; null while there is none. */
    private View cell(InboxIconUI ui, String name) {
        GridView grid = ui.findViewById(R.id.icons);
        // Only laid-out children are searched, so a type whose cell is not drawn yet gives null
        // and the callers keep waiting.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(R.id.tt_icon_name)).getText().toString())) {
                return c;
            }
        }
        return null;
    }

    private String badge(InboxIconUI ui, String name) {
        View c = cell(ui, name);
        // An empty string means no badge, whether the cell is missing or its unread marker is
        // hidden.
        return c == null || c.findViewById(R.id.noread_number).getVisibility() != View.VISIBLE ? ""
                : ((TextView) c.findViewById(R.id.tt_icon_number)).getText().toString();
    }

    @Test
    public void theInboxShowsTheTypesAndCountsWhatItFetchesOnOpeningUntilMarkedRead() {
        pushb.addType(7401, "公告", null, 1, 99);
        pushb.addType(7402, "天气", null, 1, 98);
        PushbArea.Message a = pushb.publish(user, 7401, "放假通知", "<p>放假</p>");
        PushbArea.Message b = pushb.publish(user, 7401, "值班安排", "<p>值班</p>");
        // A message marked broken fails its download and stops at status 60 instead of 80.
        PushbArea.Message broken = pushb.publish(user, 7401, "坏包", "<p>x</p>");
        broken.broken = true;

        InboxIconUI ui = open();
        awaitStatus(a, 80);
        awaitStatus(b, 80);
        awaitStatus(broken, 60);

        // The badge counts the two received messages of the type and not the broken one, while the
        // toast reports all three that were fetched.
        assertTrue(Host.waitFor(() -> "2".equals(badge(ui, "公告")), 20000));
        assertTrue(Host.waitFor(() -> cell(ui, "天气") != null, 20000));
        // A type with no messages shows no badge.
        assertEquals("", badge(ui, "天气"));
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("您有 3 条新消息"), 10000));

        cell(ui, "公告").performLongClick();
        pick("全部设为已读");
        assertTrue(Host.waitFor(() -> badge(ui, "公告").isEmpty(), 10000));
        // Marking all read moves the received rows from status 80 to 90.
        assertEquals(90, row(a).getStatus());
    }

    @Test
    public void blockingATypeStopsItsMessagesUntilItIsOpenedAgain() {
        pushb.addType(7403, "路况", null, 1, 97);
        InboxIconUI ui = open();
        assertTrue(Host.waitFor(() -> cell(ui, "路况") != null, 20000));

        // cancelled by its button or by back, the type stays open and is offered blocking again
        cell(ui, "路况").performLongClick();
        pick("屏蔽此类消息");
        // Cancelling with the negative button, and then with back, must leave the type unblocked,
        // so each time the menu still offers blocking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        cell(ui, "路况").performLongClick();
        pick("屏蔽此类消息");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        cell(ui, "路况").performLongClick();
        pick("屏蔽此类消息");
        // Only the confirmed block reaches the server and shows the block icon on the cell.
        confirm();
        assertTrue(Host.waitFor(() -> pushb.isBlocked(user, 7403), 20000));
        assertTrue(Host.waitFor(() -> cell(ui, "路况").findViewById(R.id.tt_icon_block).getVisibility() == View.VISIBLE, 10000));
        PushbArea.Message m = pushb.publish(user, 7403, "拥堵", "<p>堵</p>");
        // A poll made after blocking finds the new message withheld by the server.
        new GetMsgNotifyThread(ui, "0", false, false).start();
        assertTrue(Host.waitFor(() -> m.withheld, 20000));

        cell(ui, "路况").performLongClick();
        pick("打开此类消息");
        confirm();
        assertTrue(Host.waitFor(() -> !pushb.isBlocked(user, 7403), 20000));
        // Reopening the type does not deliver the message withheld while it was blocked.
        assertFalse(m.delivered);
    }

    @Test
    public void theMenuSwitchesToTheList() {
        InboxIconUI ui = open();
        ui.tbGetButtonRight().performClick();
        Intent menuIntent = started(InboxMenuUI.class);
        // The extra of 1 tells the menu it was opened from the icon view, and its switch item then
        // reads 列表.
        assertEquals(1, menuIntent.getIntExtra("iconview", 0));

        InboxMenuUI menu = Robolectric.buildActivity(InboxMenuUI.class, menuIntent).setup().get();
        assertEquals("列表", ((TextView) menu.findViewById(R.id.inbox_menu_changeview_txt)).getText().toString());
        menu.findViewById(R.id.inbox_menu_viewchange).performClick();
        assertTrue(menu.isFinishing());
        // The menu's result is handed back to the grid through its shadow, and the grid then
        // starts the list screen.
        shadowOf(ui).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

        started(InboxListUI.class);
    }
}
