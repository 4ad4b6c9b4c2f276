package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class YYCommentListUITest extends SnsTestBase {

    @Test
    public void showsAPostWithAllItsCommentsAndSendsAReply() {
        SnsArea.User me = login("钱八");
        SnsArea.User peer = sns().addUser("13700000801", "孙八");
        SnsArea.Circle c = sns().addCircle("美食圈八", "吃", false, false);
        sns().setStatus(c.cid, me.uid, SnsArea.JOINED, null);
        sns().setStatus(c.cid, peer.uid, SnsArea.JOINED, null);
        SnsArea.Message post = sns().post(c.cid, peer.uid, 0, "午饭吃什么");
        for (int i = 1; i <= 5; i++) {
            sns().post(c.cid, peer.uid, post.mid, "回复" + i);
        }
        register();

        // opened from the feed, with the post it shows
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createSNSTable(48);
        Intent feedIntent = new Intent().putExtra("circle", circleOf(c)).putExtra("module_type", 48);
        feedIntent.setClassName(RuntimeEnvironment.getApplication(), YYChatListUI.class.getName());
        YYChatListUI feed = open(YYChatListUI.class, feedIntent);
        ListView feedList = ((PullToRefreshListView) feed.findViewById(R.id.pullable_scroll)).getRefreshableView();
        waitForRow(feedList, "孙八:午饭吃什么").findViewById(R.id.ll_comments).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(0, intent.getIntExtra("position", -1));

        YYCommentListUI ui = open(YYCommentListUI.class, intent);
        ListView list = (ListView) ui.findViewById(R.id.list);
        waitForRow(list, "孙八:回复1");
        waitForRow(list, "孙八:回复5");
        assertEquals(6, list.getCount());
        assertEquals("孙八:午饭吃什么", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        EditText comment = (EditText) ui.findViewById(R.id.et_comment);
        comment.setText("面条");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发送消息成功");
        waitUntil("closed", ui::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        List<SnsArea.Message> messages = sns().messages(c.cid);
        SnsArea.Message reply = messages.get(messages.size() - 1);
        assertEquals(post.mid, reply.parentId);
        assertEquals(me.uid, reply.uid);
        assertEquals("面条", reply.content);
        View row = waitForRow(feedList, "钱八:面条"); // the feed has heard of it
        assertEquals(row, rowWithText(feedList, "孙八:午饭吃什么"));
    }
}
