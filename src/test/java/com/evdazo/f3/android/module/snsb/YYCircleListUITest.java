package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class YYCircleListUITest extends SnsTestBase {

    @Test
    public void showsMyCirclesFromCacheAndServerAndOpensFeedMembersAndQuit() {
        SnsArea.User me = login("林一");
        SnsArea.Circle all = sns().addCircle("全员圈一", "所有人", true, false);
        SnsArea.Circle mine = sns().addCircle("摄影圈一", "拍照", false, false);
        SnsArea.Circle other = sns().addCircle("跑步圈一", "跑步", false, false);
        sns().setStatus(mine.cid, me.uid, SnsArea.JOINED, null);
        sns().post(mine.cid, me.uid, 0, "第一张");

        YYCircleListUI ui = open(YYCircleListUI.class, circleEntry(41));
        ListView list = ((PullToRefreshListView) ui.findViewById(R.id.pullable_scroll)).getRefreshableView();
        View mineRow = waitForRow(list, "摄影圈一");
        waitForRow(list, "全员圈一");
        assertNull(rowWithText(list, "跑步圈一"));
        assertEquals(me.uid, new SNSPreferencesManager(ui).getUID());
        assertEquals("1", ((TextView) mineRow.findViewById(R.id.sns_notlookmsg)).getText().toString());

        // the feed
        mineRow.findViewById(R.id.ll).performClick();
        Intent feed = nextStartedActivity();
        assertEquals(YYChatListUI.class.getName(), feed.getComponent().getClassName());
        assertEquals(mine.cid, ((YYCircle) feed.getSerializableExtra("circle")).getId());
        assertEquals(41, feed.getIntExtra("module_type", 0));

        // the members
        waitForRow(list, "摄影圈一").findViewById(R.id.btn_book).performClick();
        Intent members = nextStartedActivity();
        assertEquals(YYContactsListUI.class.getName(), members.getComponent().getClassName());
        assertEquals(mine.cid, ((YYCircle) members.getSerializableExtra("circle")).getId());

        // quit by a long press, confirmed
        waitForRow(list, "摄影圈一").findViewById(R.id.ll).performLongClick();
        waitUntil("the quit dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitForToast("退出成功");
        assertEquals(SnsArea.NONE, sns().status(mine.cid, me.uid));
        waitUntil("the circle left the list", () -> rowWithText(list, "摄影圈一") == null);

        // a pull asks the server again; the next opening starts from the stored list
        sns().setStatus(other.cid, me.uid, SnsArea.JOINED, null);
        pullDown(ui.findViewById(R.id.pullable_scroll));
        waitForRow(list, "跑步圈一");
        YYCircleListUI again = open(YYCircleListUI.class, circleEntry(41));
        ListView cached = ((PullToRefreshListView) again.findViewById(R.id.pullable_scroll)).getRefreshableView();
        rowWithText(cached, "跑步圈一").findViewById(R.id.ll).performClick(); // before the server answers
        assertEquals(41, nextStartedActivity().getIntExtra("module_type", 0));
    }
}
