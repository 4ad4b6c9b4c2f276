/*
 * Drives the message viewer TTViewUI under Robolectric, either launched from the inbox list after
 * a Baidu push has been downloaded, or started directly with a message that seed saved, passed in
 * its "item" extra. The pushed message is followed to its page, its header texts, its status
 * change and its read report. Seeded messages exercise SMS sharing, deletion, and how the page's
 * WebViewClient loads and logs links.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.OUserLog;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import android.webkit.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TTViewUITest extends PushbTestBase {

    /** A message as the inbox holds it after its download, opened from the list. */
    private TTViewUI openFromTheList(TTMessage m) {
        // Rows load asynchronously, so waiting for more than one child makes sure a view exists at
        // position 1 before it is clicked.
        InboxListUI list = Robolectric.buildActivity(InboxListUI.class, new Intent(app, InboxListUI.class)).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        Host.waitFor(() -> rows.getChildCount() > 1, 5000);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        // The viewer is built from the intent that the click started, so it gets exactly the
        // extras the list put there.
        return Robolectric.buildActivity(TTViewUI.class, started(TTViewUI.class)).setup().get();
    }

    private TTMessage seed(String subject, String content) {
        // Saves a received message directly through TTMsgManager, with no push involved. Its ids
        // all derive from the test's user, and status 80 is the value awaitStatus waits for after
        // a download. The getId() of the returned message is what later lookups use.
        TTMessage m = new TTMessage();
        m.setReceived(true);
        m.setSubject(subject);
        m.setContent(content);
        m.setStatus(80);
        m.setMailId("P" + user);
        m.setTtId("M" + user);
        m.setFolderName("F" + user);
        m.setFromUserId("602935");
        m.setTime(System.currentTimeMillis());
        return TTMsgManager.saveMessage(app, m);
    }

    @Test
    public void readingAMessageShowsItsPageMarksItReadAndSendsTheReadReport() {
        PushbArea.Message m = pushb.publish(user, 7601, "月度报告", "<p>本月业绩</p>");
        // With report set, the last assertion can wait for m.read, which turns true once the
        // viewer has reported the reading.
        m.report = true;
        pushByBaidu(m);
        TTMessage msg = awaitStatus(m, 80);

        TTViewUI view = openFromTheList(msg);

        WebView page = view.findViewById(R.id.tt_view_webview);
        assertTrue(Host.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
        // The loaded URL ends in a bare '?' with nothing after it.
        assertEquals("file://" + Constants.TT_STORE + msg.getFolderName() + "/Index.htm?", shadowOf(page).getLastLoadedUrl());
        assertEquals("月度报告", ((TextView) view.findViewById(R.id.tt_view_subject)).getText().toString());
        assertEquals("类型7601", ((TextView) view.findViewById(R.id.tt_view_sender)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view1).getVisibility());
        // Opening moves the stored row from status 80 to 90 locally. The read report reaches the
        // backend later, which is why the wait after this one is longer.
        assertTrue(Host.waitFor(() -> row(m).getStatus() == 90, 5000));
        assertTrue(Host.waitFor(() -> m.read, 20000));
    }

    @Test
    public void theMenusShareAndForwardByTextAndDelete() {
        TTMessage msg = seed("新品", "新品\n春季新品上市 http://127.0.0.1/PushB/NMS/x.zip");
        Intent intent = new Intent(app, TTViewUI.class).putExtra("item", msg).putExtra("from", InboxListUI.class.getName());
        TTViewUI view = Robolectric.buildActivity(TTViewUI.class, intent).setup().get();
        Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);

        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(7));
        pick("短信");
        Intent sms = started(null);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Worked example: the content's first line equals the subject 新品, so that line is dropped.
        // The body is 【消息】, then the subject, a space, and the remaining text with its newline
        // turned into that space.
        assertEquals("【消息】新品 春季新品上市 http://127.0.0.1/PushB/NMS/x.zip", sms.getStringExtra("sms_body"));

        // A long click on the forward button offers the same SMS share, but its body is the
        // content unchanged, newline included.
        view.findViewById(R.id.btn_forward).performLongClick();
        pick("短信");
        assertEquals(msg.getContent(), started(null).getStringExtra("sms_body"));

        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(5));
        assertTrue(view.isFinishing());
        assertNull(TTMsgManager.getMessageByPrimary(app, "" + msg.getId()));
    }

    @Test
    public void aTextThatDoesNotStartWithTheSubjectIsSharedWhole() {
        TTMessage msg = seed("新品", "春季新品上市");
        Intent intent = new Intent(app, TTViewUI.class).putExtra("item", msg).putExtra("from", InboxListUI.class.getName());
        TTViewUI view = Robolectric.buildActivity(TTViewUI.class, intent).setup().get();
        Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);

        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(7));
        pick("短信");
        // The content 春季新品上市 does not begin with the subject, so nothing is cut. It follows 【消息】新品
        // and a space, whole.
        assertEquals("【消息】新品 春季新品上市", started(null).getStringExtra("sms_body"));
    }

    @Test
    public void linksInThePageAreLoggedAndFollowed() {
        TTMessage msg = seed("图集", "图集\n看图 http://127.0.0.1/PushB/NMS/y.zip");
        Intent intent = new Intent(app, TTViewUI.class).putExtra("item", msg).putExtra("from", InboxListUI.class.getName());
        TTViewUI view = Robolectric.buildActivity(TTViewUI.class, intent).setup().get();
        WebView page = view.findViewById(R.id.tt_view_webview);

        String picture = "file://" + Constants.TT_STORE + msg.getFolderName() + "/images/a.png";
        // A file URL inside the message folder is handled by the client itself: it returns true
        // and loads the URL into the same WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, picture));
        assertEquals(picture, shadowOf(page).getLastLoadedUrl());
        String help = "file:///android_asset/help.htm";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, help));
        assertEquals(help, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086");
        assertEquals("tel:10086", started(null).getDataString());

        boolean logged = false, helpLogged = false;
        for (OUserLog log : LogManager.getUserLog(app, Long.MAX_VALUE)) {
            // Both followed file links are logged under the seed's mail id "P" + user as push id.
            // The picture is logged relative to the message folder, and the asset by its file name
            // alone.
            logged |= "images/a.png".equals(log.getLink()) && ("P" + user).equals(log.getPushId());
            helpLogged |= "help.htm".equals(log.getLink()) && ("P" + user).equals(log.getPushId());
        }
        assertTrue(logged);
        assertTrue(helpLogged);
    }
}
