/*
 * Exercises CsMainUI, the customer-service chat, against the stub backend's CsaArea, which holds
 * services per module type, records polls, sends and notifies, and lets tests post answers to a
 * number. Each test opens the screen through open(), which builds the intent from module entry 6
 * and keeps the controller in opened so closeScreens can destroy whatever a test leaves running.
 * The paths covered are service tabs from the server and from a file cache, answers arriving while
 * closed or through the running poll, sending under a temporary GUID later replaced by the server
 * id, failed sends, the row context menu and paging older rows from the database. Each test uses
 * its own module type, so polls are counted apart; native graphics mode gives bitmaps real pixels
 * for the avatar check.
 */
package com.evdazo.f3.android.module.csa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.CsaArea;
import com.evdazo.f3.stub.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat (module 6), opened as the shell opens a module entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CsMainUITest extends AppTestBase {

    /**
     * The stub's customer-service area, whose services, answers and recorded requests the tests
     * set up and inspect.
     */
    private final CsaArea csa = backend.area(CsaArea.class);
    /**
     * Every controller open() creates, so teardown can destroy screens a test did not close.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The user number answers are addressed to; it is the stored user id, or 9999 when none is
     * stored.
     */
    private String msisdn;

    @Before
    public void shortPolls() {
        // Shortens how long the stub holds each poll to 200 ms, so a poll cycle is quick and
        // answers or stopped polling show within the waits.
        csa.pushWaitMillis = 200;
        msisdn = new PreferencesManager(RuntimeEnvironment.getApplication()).getUserId("9999");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Screens already destroyed by close() are skipped, so each is destroyed only once.
            if (!((Activity) c.get()).isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Test
    public void serviceTabsComeFromTheServerAndTheCacheShowsThemNextTime() {
        CsaArea.Service sales = csa.addService(601, "售前咨询", "小王");
        CsaArea.Service after = csa.addService(601, "售后服务", "小李");
        CsMainUI ui = open(601);
        // The tabs come from a background request, so their count is polled.
        assertTrue(waitFor(() -> tabs(ui).getChildCount() == 2));
        // Each tab button's view id is its service's id.
        assertEquals(sales.id, tab(ui, 0).getId());
        assertEquals("售前咨询", tab(ui, 0).getText().toString());
        assertEquals(after.id, tab(ui, 1).getId());
        // The selected first tab is drawn black and the other dark gray.
        assertEquals(color(ui, R.color.global_black), tab(ui, 0).getCurrentTextColor());
        assertEquals(color(ui, R.color.global_dark_gray), tab(ui, 1).getCurrentTextColor());
        // The cache file is named by the MD5 of "getcustomerservice" followed by the module type,
        // under the image cache folder.
        File cache = new File(Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5("getcustomerservice" + 601));
        assertTrue(waitFor(cache::exists));
        close(ui);

        String server = Constants.domainUrl;
        // With the server unreachable the tabs are checked without waiting, so the cached list is
        // laid out during setup, and a toast then reports the network error.
        Constants.domainUrl = "http://127.0.0.1:1/";
        try {
            CsMainUI offline = open(601);
            assertEquals(2, tabs(offline).getChildCount());
            assertEquals("售后服务", tab(offline, 1).getText().toString());
            assertTrue(waitFor(() -> ShadowToast.showedToast("网络异常，请检查!")));
            close(offline);
        } finally {
            Constants.domainUrl = server;
        }

        // a changed list replaces the cached tabs, the first one chosen again
        csa.addService(601, "投诉建议", "小赵");
        CsMainUI changed = open(601);
        assertTrue(waitFor(() -> tabs(changed).getChildCount() == 3));
        assertEquals("投诉建议", tab(changed, 2).getText().toString());
        assertEquals(color(changed, R.color.global_black), tab(changed, 0).getCurrentTextColor());
    }

    @Test
    public void offlineAnswersAreShownSavedAndConfirmed() {
        CsaArea.Service s = csa.addService(602, "在线客服", "小张");
        // A first visit that polls at least once; closing it and idling means no poll is running
        // when the two answers are posted, so they wait on the server.
        CsMainUI earlier = open(602);
        assertTrue(waitFor(() -> polls(602) > 0));
        close(earlier);
        idle(500);
        CsaArea.Message first = csa.answer(s.id, msisdn, "您好，有什么可以帮您？");
        CsaArea.Message second = csa.answer(s.id, msisdn, "请留下订单号");
        CsMainUI ui = open(602);
        assertTrue(waitFor(() -> rows(ui).size() == 2));
        assertEquals("请留下订单号", rows(ui).get(1).getMsgStr());
        // A row's id is the server message id as a string.
        assertEquals(String.valueOf(second.id), rows(ui).get(1).getMsgId());

        View row = rowView(ui, 0);
        assertEquals("小张:", text(row, R.id.csa_name));
        // The time label is relative; a just-posted answer reads as just now or one minute ago.
        assertTrue(text(row, R.id.csa_time).matches("刚刚|1分钟前"));
        ImageView avatar = row.findViewById(R.id.csa_user);
        // The avatar is fetched in the background, so the check waits until a bitmap is set and a
        // sample pixel matches the expected colour.
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF3F9F7F));

        // Both answers are confirmed, the last notify names their ids joined by a comma, and a
        // toast reports two confirmed messages.
        assertTrue(waitFor(() -> first.confirmed && second.confirmed));
        assertEquals(first.id + "," + second.id, csa.notifies.get(csa.notifies.size() - 1).optString("message"));
        assertTrue(waitFor(() -> ShadowToast.showedToast("已确认2条消息")));
        close(ui);

        // Reopening after a fresh poll still shows exactly the two rows, so confirmed answers are
        // not delivered twice and the earlier ones are read from what was saved.
        int polls = polls(602);
        CsMainUI again = open(602);
        assertTrue(waitFor(() -> polls(602) > polls));
        assertEquals(2, rows(again).size());
        assertEquals("您好，有什么可以帮您？", rows(again).get(0).getMsgStr());
    }

    @Test
    public void aLiveAnswerArrivesThroughThePollWhichStopsWithTheScreen() {
        CsaArea.Service s = csa.addService(603, "在线客服", "小陈");
        csa.addService(613, "在线客服", "小褚");
        CsMainUI ui = open(603);
        assertTrue(waitFor(() -> polls(603) > 0));
        // Each poll names the service it asks for in its CSID field.
        assertEquals(s.id, csa.polls.get(csa.polls.size() - 1).optInt("CSID"));
        // another chat screen (another module instance) opened and closed on top of this one
        CsMainUI other = open(613);
        assertTrue(waitFor(() -> polls(613) > 0));
        close(other);
        idle(1500);

        CsaArea.Message answer = csa.answer(s.id, msisdn, "马上为您处理");
        // The answer reaches the first screen through its own still-running poll.
        assertTrue(waitFor(() -> rows(ui).size() == 1));
        assertEquals("马上为您处理", rows(ui).get(0).getMsgStr());
        // isComMeg marks the row as coming from the service, not from the user.
        assertTrue(rows(ui).get(0).isComMeg());
        assertTrue(waitFor(() -> answer.confirmed));

        // After closing and a settling pause, no poll may arrive in the next 2.5 seconds.
        close(ui);
        idle(500);
        int polls = polls(603);
        idle(2500);
        assertEquals(polls, polls(603));
    }

    @Test
    public void switchingTabsShowsThatServiceAndPollsIt() {
        CsaArea.Service sales = csa.addService(604, "售前咨询", "小王");
        CsaArea.Service after = csa.addService(604, "售后服务", "小李");
        // An answer waiting for the second service before the screen opens.
        CsaArea.Message left = csa.answer(after.id, msisdn, "您的退款已办理");
        CsMainUI ui = open(604);
        assertTrue(waitFor(() -> left.confirmed));
        // The answer is confirmed while the first tab shows, but it belongs to the other service,
        // so the first tab lists nothing.
        assertEquals(0, rows(ui).size());

        tab(ui, 1).performClick();
        // Switching tabs shows that service's saved rows at once, with no wait.
        assertEquals(1, rows(ui).size());
        assertEquals("您的退款已办理", rows(ui).get(0).getMsgStr());
        assertEquals("小李", rows(ui).get(0).getName());
        // The adapter's icon URL follows the selected service.
        assertEquals(csa.iconUrl(after), adapter(ui).getIconUrl());
        assertEquals(color(ui, R.color.global_black), tab(ui, 1).getCurrentTextColor());
        assertEquals(color(ui, R.color.global_dark_gray), tab(ui, 0).getCurrentTextColor());
        // The banner background slides to the chosen tab with a TranslateAnimation.
        assertTrue(ui.findViewById(R.id.imageView_banner_bg).getAnimation() instanceof TranslateAnimation);

        int before = csa.polls.size();
        // Waiting for at least two more polls ensures the last one started after the switch, so it
        // asks for the second service.
        assertTrue(waitFor(() -> csa.polls.size() > before + 1));
        assertEquals(after.id, csa.polls.get(csa.polls.size() - 1).optInt("CSID"));
        csa.answer(after.id, msisdn, "还有其他问题吗");
        assertTrue(waitFor(() -> rows(ui).size() == 2));

        tab(ui, 0).performClick();
        assertEquals(0, rows(ui).size());
        assertEquals(csa.iconUrl(sales), adapter(ui).getIconUrl());
    }

    @Test
    public void aSentTextKeepsItsTemporaryIdUntilTheServerGivesOne() {
        CsaArea.Service s = csa.addService(605, "在线客服", "小周");
        CsMainUI ui = open(605);
        assertTrue(waitFor(() -> tabs(ui).getChildCount() == 1));

        send(ui, "请问几点发货？");
        ChatMsgItem row = rows(ui).get(0);
        String guid = row.getMsgId();
        // The temporary id is 32 uppercase hex digits; status 0 means pending, 1 delivered, -1
        // failed.
        assertTrue(guid.matches("[0-9A-F]{32}"));
        assertEquals(0, row.getStatus());
        assertFalse(row.isComMeg());
        // The input field is emptied as soon as the text is sent.
        assertEquals("", ((EditText) ui.findViewById(R.id.csa_editmsg)).getText().toString());
        View pending = rowView(ui, 0);
        // Own rows are labelled with a full-width colon, unlike the service's name.
        assertEquals("我：", text(pending, R.id.csa_name));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.progressbar).getVisibility());

        // Once delivered, the stub's record carries the same GUID and the row takes the server id
        // in its place, hiding its progress bar.
        assertTrue(waitFor(() -> row.getStatus() == 1));
        CsaArea.Message sent = csa.sentBy(msisdn, s.id).get(0);
        assertEquals("请问几点发货？", sent.text);
        assertEquals(guid, sent.guid);
        assertEquals(String.valueOf(sent.id), row.getMsgId());
        assertEquals(View.GONE, rowView(ui, 0).findViewById(R.id.progressbar).getVisibility());
        close(ui);

        // The delivered row's server id and status survive reopening the screen.
        CsMainUI again = open(605);
        assertEquals(String.valueOf(sent.id), rows(again).get(0).getMsgId());
        assertEquals(1, rows(again).get(0).getStatus());
    }

    @Test
    public void aFailedSendMarksTheRowAndKeepsItsTemporaryId() {
        CsaArea.Service s = csa.addService(606, "在线客服", "小吴");
        // An offline service refuses messages, so sends fail.
        s.online = false;
        CsMainUI ui = open(606);
        assertTrue(waitFor(() -> tabs(ui).getChildCount() == 1));

        // An empty text only toasts a request to enter a question and adds no row.
        send(ui, "");
        assertTrue(ShadowToast.showedToast("请输入您的问题"));
        assertEquals(0, rows(ui).size());

        send(ui, "在吗");
        ChatMsgItem refused = rows(ui).get(0);
        // The refused send marks its row failed, toasts a send failure and shows the fail icon.
        assertTrue(waitFor(() -> refused.getStatus() == -1));
        assertTrue(ShadowToast.showedToast("发送消息失败"));
        assertEquals(View.VISIBLE, rowView(ui, 0).findViewById(R.id.failimage).getVisibility());

        String server = Constants.domainUrl;
        // An unreachable server also leaves the row failed, restored in finally.
        Constants.domainUrl = "http://127.0.0.1:1/";
        try {
            send(ui, "还在吗");
            ChatMsgItem unanswered = rows(ui).get(1);
            assertTrue(waitFor(() -> unanswered.getStatus() == -1));
        } finally {
            Constants.domainUrl = server;
        }
        // Neither failed message reached the stub's record of sent messages.
        assertTrue(csa.sentBy(msisdn, s.id).isEmpty());
        String guid = rows(ui).get(0).getMsgId();
        close(ui);

        // Both failed rows are saved with their temporary id and failed status, and come back on
        // reopen.
        CsMainUI again = open(606);
        assertEquals(2, rows(again).size());
        assertEquals(guid, rows(again).get(0).getMsgId());
        assertEquals(-1, rows(again).get(0).getStatus());
        assertEquals(-1, rows(again).get(1).getStatus());
    }

    @Test
    public void theRowMenuResendsCopiesAndDeletes() {
        CsaArea.Service s = csa.addService(607, "在线客服", "小郑");
        // Starting offline gives a failed row for the menu's resend.
        s.online = false;
        CsMainUI ui = open(607);
        assertTrue(waitFor(() -> tabs(ui).getChildCount() == 1));
        send(ui, "我的快递到哪了");
        ChatMsgItem row = rows(ui).get(0);
        String guid = row.getMsgId();
        assertTrue(waitFor(() -> row.getStatus() == -1));

        // With the service back online, resend from the row menu delivers the message once,
        // keeping the original GUID, and the row takes the server id.
        s.online = true;
        menu(ui, 0, "重新发送");
        assertTrue(waitFor(() -> row.getStatus() == 1));
        assertEquals(1, csa.sentBy(msisdn, s.id).size());
        assertEquals(guid, csa.sentBy(msisdn, s.id).get(0).guid);
        assertEquals(String.valueOf(csa.sentBy(msisdn, s.id).get(0).id), row.getMsgId());

        menu(ui, 0, "复制内容");
        ClipboardManager clip = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the row's text on the clipboard as the first item of the primary clip.
        assertEquals("我的快递到哪了", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Delete removes the row at once with a success toast, and a reopened screen shows none,
        // so the deletion is saved.
        menu(ui, 0, "删除消息");
        assertEquals(0, rows(ui).size());
        assertTrue(ShadowToast.showedToast("删除消息成功"));
        close(ui);
        assertEquals(0, rows(open(607)).size());
    }

    @Test
    public void tappingTheHeaderLoadsOlderRowsFromTheDatabase() {
        CsaArea.Service s = csa.addService(608, "在线客服", "小冯");
        for (int i = 1; i <= 12; i++) csa.answer(s.id, msisdn, "答复" + i);
        CsMainUI first = open(608);
        // The first visit receives all 12 answers and saves them.
        assertTrue(waitFor(() -> rows(first).size() == 12));
        close(first);

        // Reopening shows only the latest 10 saved rows, answers 3 to 12, with the header visible
        // for loading more.
        CsMainUI ui = open(608);
        View header = ui.findViewById(R.id.list_footer_content);
        assertEquals(10, rows(ui).size());
        assertEquals("答复3", rows(ui).get(0).getMsgStr());
        assertEquals(View.VISIBLE, header.getVisibility());
        csa.answer(s.id, msisdn, "新的答复");
        // A new answer is appended after the saved ten, giving 11.
        assertTrue(waitFor(() -> rows(ui).size() == 11));

        // Tapping the header prepends the two older rows, 13 in all, and hides itself since
        // nothing older remains.
        header.performClick();
        assertEquals(13, rows(ui).size());
        assertEquals("答复1", rows(ui).get(0).getMsgStr());
        assertEquals("答复3", rows(ui).get(2).getMsgStr());
        assertEquals("新的答复", rows(ui).get(12).getMsgStr());
        assertEquals(View.GONE, header.getVisibility());
    }

    // ------------------------------------------------------------ helpers

    /** Opens module 6's entry as the shell does, with the item's title and module type. */
    private CsMainUI open(int moduleType) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        // The class name set on the intent comes from entry 6 of the module list, as the shell
        // would use it; the title and module type go in as extras.
        intent.setClassName(app, ModuleController.getModule(app).get(6).getModuleEnter());
        intent.putExtra("title", "客服");
        intent.putExtra("module_type", moduleType);
        ActivityController<CsMainUI> c = Robolectric.buildActivity(CsMainUI.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Destroys the screen's controller; closeScreens later skips it since it is already destroyed.
     */
    private void close(CsMainUI ui) {
        for (ActivityController<?> c : opened) {
            if (c.get() == ui) c.pause().stop().destroy();
        }
    }

    /**
     * Polls the condition for up to 10 seconds and returns whether it became true.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        return Host.waitFor(condition, 10000);
    }

    /** Lets the app run (its main looper too) for a while. */
    private static void idle(long millis) {
        // The condition is never true, so the wait always runs the full time and its result is
        // ignored.
        Host.waitFor(() -> false, millis);
    }

    /**
     * Counts recorded polls whose ModuleType field equals the type as text, so 602 matches only
     * "602".
     */
    private int polls(int moduleType) {
        int n = 0;
        for (JSONObject p : csa.polls) {
            if (String.valueOf(moduleType).equals(p.optString("ModuleType"))) n++;
        }
        return n;
    }

    private static void send(CsMainUI ui, String text) {
        EditText edit = ui.findViewById(R.id.csa_editmsg);
        shadowOf(ui).setCurrentFocus(edit); // the user's tap into the field (Robolectric keeps the focus apart)
        edit.setText(text);
        ui.findViewById(R.id.csa_send).performClick();
    }

    /** Long-presses chat row i and picks an entry of its context menu. */
    private static void menu(CsMainUI ui, int i, String entry) {
        ListView list = list(ui);
        // Waits until row i is laid out below the header views before long-pressing it.
        Host.waitFor(() -> list.getChildCount() > i + list.getHeaderViewsCount(), 5000);
        // The child index is the row position plus the header count minus the first visible
        // position; row 0 with one header and nothing scrolled is child 1.
        assertTrue(list.showContextMenuForChild(list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition())));
        // The context menu shows as an alert dialog whose list items are MenuItems, clicked by
        // matching title; a missing title fails the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int k = 0; k < items.getCount(); k++) {
            if (entry.equals(((MenuItem) items.getItem(k)).getTitle().toString())) {
                shadowOf(dialog).clickOnItem(k);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static LinearLayout tabs(CsMainUI ui) {
        return ui.findViewById(R.id.service_kind_bg);
    }

    private static Button tab(CsMainUI ui, int i) {
        return (Button) tabs(ui).getChildAt(i);
    }

    private static ListView list(CsMainUI ui) {
        return ui.findViewById(R.id.csa_listview);
    }

    private static ChatMsgViewAdapter adapter(CsMainUI ui) {
        // The list's adapter is wrapped because of the header view, so the chat adapter is
        // unwrapped from it.
        return (ChatMsgViewAdapter) ((HeaderViewListAdapter) list(ui).getAdapter()).getWrappedAdapter();
    }

    private static List<ChatMsgItem> rows(CsMainUI ui) {
        List<ChatMsgItem> rows = new ArrayList<>();
        // Copies the adapter's current items, in display order.
        for (int i = 0; i < adapter(ui).getCount(); i++) rows.add((ChatMsgItem) adapter(ui).getItem(i));
        return rows;
    }

    /** Chat row i as the adapter draws it. */
    private static View rowView(CsMainUI ui, int i) {
        // Passing no view to reuse makes the adapter build a fresh row view.
        return adapter(ui).getView(i, null, list(ui));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(CsMainUI ui, int res) {
        // Resolves the colour resource to the same integer form getCurrentTextColor returns.
        return ui.getResources().getColor(res);
    }
}
