/*
 * Tests the comment screen opened from a circle's feed. It checks that the screen lists a post
 * followed by its replies and sends a new reply that is stored with the post as parent. It also
 * checks that loading stops when one reply comes back without its content. Each test seeds posts
 * in the stub, registers, opens the feed, and taps a row's comments area to get the comment
 * screen's intent.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class YYCommentListUITest extends SnsTestBase {

    @Test
    public void showsAPostWithAllItsCommentsAndSendsAReply() {
        SnsArea.User me = login("钱八");
        SnsArea.User peer = sns().addUser("13700000801", "孙八");
        SnsArea.Circle c = circle("美食圈八", me, peer);
        SnsArea.Message post = sns().post(c.cid, peer.uid, 0, "午饭吃什么");
        for (int i = 1; i <= 5; i++) {
            // Five replies carry the post's mid as parent; with the post itself as first row the
            // list reaches the count of 6 asserted below.
            sns().post(c.cid, peer.uid, post.mid, "回复" + i);
        }
        register();

        // opened from the feed, with the post it shows
        ListView feed = listOf(openFeed(c, 48));
        waitForRow(feed, "孙八:午饭吃什么").findViewById(R.id.ll_comments).performClick();
        YYCommentListUI ui = open(YYCommentListUI.class, nextStartedActivity());
        ListView list = (ListView) ui.findViewById(R.id.list);
        waitForRow(list, "孙八:回复1");
        waitForRow(list, "孙八:回复5");
        assertEquals(6, list.getCount());
        assertEquals("孙八:午饭吃什么", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        ((EditText) ui.findViewById(R.id.et_comment)).setText("面条");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发送消息成功");
        waitUntil("closed", ui::isFinishing);
        // Sending finishes the screen with RESULT_OK; the last stored message of the circle is
        // then the new reply.
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        List<SnsArea.Message> messages = sns().messages(c.cid);
        SnsArea.Message reply = messages.get(messages.size() - 1);
        assertEquals(post.mid, reply.parentId);
        assertEquals(me.uid, reply.uid);
        assertEquals("面条", reply.content);
        // the feed has heard of it
        assertEquals(waitForRow(feed, "钱八:面条"), rowWithText(feed, "孙八:午饭吃什么"));
    }

    @Test
    public void aCommentTheReplyCannotGiveWholeEndsTheLoadingWithTheCommentsBeforeIt() {
        SnsArea.User me = login("吕十八");
        SnsArea.Circle c = circle("茶馆圈十八", me);
        SnsArea.Message post = sns().post(c.cid, me.uid, 0, "有人吗");
        sns().post(c.cid, me.uid, post.mid, "在这");
        SnsArea.Message second = sns().post(c.cid, me.uid, post.mid, "也在");
        register();
        View row = waitForRow(listOf(openFeed(c, 53)), "吕十八:也在");

        // With the second reply's content nulled in the stub, loading must end showing only the
        // post and the first reply (2 rows) and hide the progress bar.
        second.content = null; // the reply lacks its words
        row.findViewById(R.id.ll_comments).performClick();
        YYCommentListUI ui = open(YYCommentListUI.class, nextStartedActivity());
        ListView list = (ListView) ui.findViewById(R.id.list);
        waitUntil("the comments read", () -> !ui.findViewById(R.id.progress_bar).isShown() && list.getCount() == 2);
    }
}
