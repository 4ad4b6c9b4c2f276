/*
 * Drives the sharing screens through Robolectric: the personal centre's Sina entry,
 * ShareActivity's 140-character editor and send button, and the Tencent Weibo path, which posts
 * with a stored token or asks for authorization. Each screen is built from the intent the previous
 * step started, taken with nextStartedActivity, or from a hand-built intent carrying share_text,
 * imageUrl and share_way or msg. Outcomes are read from the views, from the latest dialog's
 * message view, from toasts, and from the static WeiboAPI fields lastContent and tokenExpired,
 * which the tests set and reset. Results that may come after a click returns are polled with
 * Host.waitFor for up to 20 seconds.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.personalcentre.ShareUI;
import com.evdazo.f3.android.util.share.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends AppTestBase {

    /** The personal centre's "share to Sina Weibo": the text to edit, its counter; without the Weibo app the send says so. */
    @Test
    public void sharesTheTextToSinaWeibo() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        ShareUI share = Robolectric.buildActivity(ShareUI.class).setup().get();
        share.findViewById(R.id.sinaShareLayout).performClick();
        // The Sina entry does not post by itself; it starts ShareActivity, and that started intent
        // is reused so the screen gets exactly the extras ShareUI put in.
        Intent sent = nextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sent.getComponent().getClassName());
        ShareActivity ui = Robolectric.buildActivity(ShareActivity.class, sent).setup().get();

        String text = sent.getStringExtra("share_text");
        assertEquals(text, ((EditText) ui.findViewById(R.id.et_shared_content)).getText().toString());
        // The counter is formatted from the resource with the characters still free; a
        // 30-character text would give the string for 110.
        assertEquals(ui.getString(R.string.share_left_text_number, 140 - text.length()), counter(ui));
        Button send = (Button) ui.findViewById(R.id.btn_top_right);
        assertEquals("发送", send.getText().toString());

        // No Weibo app is installed under Robolectric, so sending ends in a dialog whose message
        // is the not-installed text, awaited because it may appear after performClick returns.
        send.performClick();
        String notInstalled = ui.getString(R.string.share_sina_weibo_not_installed);
        assertTrue(Host.waitFor(() -> notInstalled.equals(latestMessage()), 20000));
    }

    /** Text over 140 characters is cut to 140 with nothing left to type; an empty text is not sent. */
    @Test
    public void longTextIsCutAndEmptyTextRefused() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            // Cycles through a..z, so i = 27 gives 'b' and the 150 characters repeat the alphabet.
            text.append((char) ('a' + i % 26));
        }
        // A bare Activity is the starter here; the intent it starts is picked up on the next line.
        ShareActivity.goShareAcitivity(text.toString(), Robolectric.buildActivity(Activity.class).setup().get(), null);
        ShareActivity ui = Robolectric.buildActivity(ShareActivity.class, nextStartedActivity()).setup().get();
        EditText edit = (EditText) ui.findViewById(R.id.et_shared_content);

        assertEquals(text.substring(0, 140), edit.getText().toString());
        // The cursor sits after the last kept character, so the user continues at the end of the
        // cut text.
        assertEquals(140, edit.getSelectionStart());
        assertEquals(ui.getString(R.string.share_left_text_number, 0), counter(ui));
        // Appending to a full field still leaves 140 characters, so the limit also holds while
        // typing, not only when the text arrives.
        edit.append("更多");
        assertEquals(140, edit.length());

        // Clearing the field brings the counter back to the full 140 before the empty send is
        // tried.
        edit.setText("");
        assertEquals(ui.getString(R.string.share_left_text_number, 140), counter(ui));
        ui.findViewById(R.id.btn_top_right).performClick();
        // An empty send raises a dialog saying the share content cannot be empty, read through
        // latestMessage.
        assertEquals("分享内容不能为空", latestMessage());
    }

    /** Tencent Weibo with a stored token posts the edited text; an expired token is dropped, so the next send authorizes. */
    @Test
    public void tencentWeiboPostsTheEditedTextAndDropsAnExpiredToken() {
        // share_way selects Tencent Weibo; the empty imageUrl means a text-only share.
        Intent sent = new Intent().putExtra("share_text", "原来的内容").putExtra("imageUrl", "")
                .putExtra("share_way", ShareActivity.SHARE_TO_TENCENT_WEIBO);
        ShareActivity ui = Robolectric.buildActivity(ShareActivity.class, sent).setup().get();
        // A token stored before the first click makes the send post instead of starting
        // authorization; the edit field is then changed so the post must carry the edited text.
        Util.saveSharePersistent(ui, "ACCESS_TOKEN", "token-1");
        ((EditText) ui.findViewById(R.id.et_shared_content)).setText("改过的内容");
        Button send = (Button) ui.findViewById(R.id.btn_top_right);
        try {
            send.performClick();
            // The posted text is the edited field content, not the share_text extra the screen was
            // started with.
            assertEquals("改过的内容", WeiboAPI.lastContent);
            // Drains work the first send posted to the main looper before the next send begins.
            shadowOf(Looper.getMainLooper()).idle();
            // With tokenExpired set the next post is answered as expired; the finally block resets
            // the static flag so later sends and tests see a live token again.
            WeiboAPI.tokenExpired = true;
            send.performClick();
            // The expired reply clears the stored token, which shows up as an empty persisted
            // value.
            assertTrue(Host.waitFor(() -> Util.getSharePersistent(ui, "ACCESS_TOKEN").isEmpty(), 20000));
        } finally {
            WeiboAPI.tokenExpired = false;
        }
        // With the token gone the send now reaches the Tencent client check, which toasts a
        // request to install the Tencent Weibo client first.
        send.performClick();
        assertEquals("请先安装腾讯微博客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The Tencent Weibo screen posts the message it is started with; without a token it first asks for authorization. */
    @Test
    public void theTencentWeiboScreenPostsTheMessageItIsStartedWith() {
        // This screen takes its text from the msg extra rather than share_text.
        Intent sent = new Intent().putExtra("msg", "分享的内容").putExtra("imageUrl", "");
        Robolectric.buildActivity(ShareTencentWeiboActivity.class, sent).setup();
        // No token is stored for this screen yet, so it starts the Authorize activity instead of
        // posting.
        assertEquals(Authorize.class.getName(), nextStartedActivity().getComponent().getClassName());

        Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "token-2");
        // Clearing lastContent first ensures the next assertion proves that this second launch
        // posted.
        WeiboAPI.lastContent = null;
        Robolectric.buildActivity(ShareTencentWeiboActivity.class, sent).setup();
        assertEquals("分享的内容", WeiboAPI.lastContent);
    }

    /**
     * Reads the remaining-characters label as shown.
     */
    private static String counter(ShareActivity ui) {
        return ((TextView) ui.findViewById(R.id.tv_sharedContent_wordNumber)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown or the dialog has no framework message view, so a
     * wait that compares against it keeps polling instead of failing.
     */
    private static String latestMessage() {
        TextView tv = ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.framework_message_tv);
        return tv == null ? null : tv.getText().toString();
    }
}
