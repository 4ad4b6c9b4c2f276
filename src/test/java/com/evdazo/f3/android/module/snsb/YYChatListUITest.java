package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import com.evdazo.f3.android.util.DataBaseHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YYChatListUITest extends SnsTestBase {

    /** As a tap in the circle list opens it (the list has made the module's tables). */
    private YYChatListUI openFeed(SnsArea.Circle c) {
        new DataBaseHelper(RuntimeEnvironment.getApplication()).createSNSTable(43);
        Intent intent = new Intent().putExtra("circle", circleOf(c)).putExtra("module_type", 43);
        intent.setClassName(RuntimeEnvironment.getApplication(), YYChatListUI.class.getName());
        return open(YYChatListUI.class, intent);
    }

    private static ListView feedList(Activity ui) {
        return ((PullToRefreshListView) ui.findViewById(R.id.pullable_scroll)).getRefreshableView();
    }

    @Test
    public void readsTheFeedAndPostsTextPictureAndVoiceThenCopiesAndComments() throws Exception {
        SnsArea.User me = login("王三");
        SnsArea.User peer = sns().addUser("13700000301", "赵四");
        SnsArea.Circle c = sns().addCircle("读书圈三", "读书", false, false);
        sns().setStatus(c.cid, me.uid, SnsArea.JOINED, null);
        sns().setStatus(c.cid, peer.uid, SnsArea.JOINED, null);
        SnsArea.Message hello = sns().post(c.cid, peer.uid, 0, "早上好");
        for (int i = 1; i <= 4; i++) {
            sns().post(c.cid, peer.uid, hello.mid, "评" + i);
        }
        assertEquals(me.uid, register());

        YYChatListUI ui = openFeed(c);
        ListView list = feedList(ui);
        View helloRow = waitForRow(list, "赵四:早上好");
        assertNotNull(rowWithText((android.view.ViewGroup) helloRow, "查看更多评论"));

        // text
        EditText input = (EditText) ui.findViewById(R.id.et_input);
        input.requestFocus(); // tapped (Robolectric's activity keeps its own focus record)
        shadowOf(ui).setCurrentFocus(input);
        input.setText("大家好");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发表话题成功~");
        waitForRow(list, "王三:大家好");

        // copy a post's words
        ShadowDialog.reset();
        waitForRow(list, "王三:大家好").findViewById(R.id.ll_comments).performLongClick();
        chooseFromMenu("复制");
        ClipboardManager clipboard = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("大家好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // its comments
        waitForRow(list, "赵四:早上好").findViewById(R.id.ll_comments).performClick();
        Intent comments = nextStartedActivity();
        assertEquals(YYCommentListUI.class.getName(), comments.getComponent().getClassName());
        assertEquals(hello.mid, ((YYChat) comments.getSerializableExtra("chat")).getId());

        // a photo from the camera, uploaded, then posted with its words
        int files = sns().files.size();
        ShadowDialog.reset();
        ui.findViewById(R.id.btn_insert_pic).performClick();
        chooseFromMenu("拍摄照片");
        Intent camera = nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the photo uploaded", () -> sns().files.size() > files && ui.findViewById(R.id.img_upload).isShown());
        input.setText("看图");
        ui.findViewById(R.id.btn_submit).performClick();
        View photoRow = waitForRow(list, "王三:看图");
        List<SnsArea.Message> posts = sns().messages(c.cid);
        SnsArea.Message photo = posts.get(posts.size() - 1);
        assertEquals("jpg", sns().files.get(photo.imgKey).ext);
        assertTrue(photoRow.findViewById(R.id.img_pic).isShown());

        // a voice clip: the recorder has written it, the composer reports its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File clip = new File(Constants.YY_FILE, "clip.amr");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "#!AMR\nvoice".getBytes("UTF-8"));
        ui.onRecordEnd(clip.getPath(), 3200);
        View voiceRow = waitForRow(list, "王三:发表了语音");
        posts = sns().messages(c.cid);
        SnsArea.Message voice = posts.get(posts.size() - 1);
        assertEquals(3, voice.voiceLength);
        assertEquals("#!AMR\nvoice", new String(sns().files.get(voice.voiceKey).data, "UTF-8"));
        waitUntil("the clip downloaded", () -> voiceRow.findViewById(R.id.btn_play).isShown());
        long start = SystemClock.uptimeMillis();
        voiceRow.findViewById(R.id.btn_play).performClick();
        AnimationDrawable playing = (AnimationDrawable) voiceRow.findViewById(R.id.img_play).getBackground();
        assertTrue(playing.isRunning());
        waitUntil("the clip played to its end", () -> !playing.isRunning());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(voice.mid, YYCircleListManager.getCircleMaxMsgId(ui, c.cid, 43)); // read up to here
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger moves the list by dy; the rows it then has. */
    private static int scrolled(ListView list, int dy) {
        list.scrollListBy(dy);
        return rows(list);
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void theFeedComesInPagesOfTenAndAPullStartsAgainFromTheNewest() {
        SnsArea.User me = login("韩十二");
        SnsArea.Circle c = sns().addCircle("公告圈十二", "", false, false);
        sns().setStatus(c.cid, me.uid, SnsArea.JOINED, null);
        for (int i = 1; i <= 23; i++) {
            sns().post(c.cid, me.uid, 0, "第" + i + "条");
        }
        register();

        YYChatListUI ui = openFeed(c);
        ListView list = feedList(ui);
        waitUntil("the first page", () -> rows(list) == 10);
        assertEquals("第23条", ((YYChat) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
        waitUntil("the second page", () -> scrolled(list, 2000) == 20);
        waitUntil("the last page", () -> scrolled(list, 2000) == 23);
        for (int i = 0; i < 23; i++) {
            assertEquals("第" + (23 - i) + "条", ((YYChat) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getContent());
        }

        sns().post(c.cid, me.uid, 0, "最新一条");
        waitUntil("back at the top", () -> scrolled(list, -2000) > 0 && list.getFirstVisiblePosition() == 0);
        pullDown(ui.findViewById(R.id.pullable_scroll));
        waitUntil("the newest page", () -> rows(list) == 10
                && "最新一条".equals(((YYChat) list.getItemAtPosition(list.getHeaderViewsCount())).getContent()));
    }

    @Test
    public void emptyPostsAreRefusedAndAFourthPostInAMinuteWaits() throws Exception {
        SnsArea.User me = login("杨十三");
        SnsArea.Circle c = sns().addCircle("闲聊圈十三", "", false, false);
        sns().setStatus(c.cid, me.uid, SnsArea.JOINED, null);
        SnsArea.Message first = sns().post(c.cid, me.uid, 0, "在吗");
        register();
        YYChatListUI ui = openFeed(c);
        ListView list = feedList(ui);
        View firstRow = waitForRow(list, "杨十三:在吗");
        EditText input = (EditText) ui.findViewById(R.id.et_input);
        input.requestFocus();
        shadowOf(ui).setCurrentFocus(input);

        ui.findViewById(R.id.btn_submit).performClick();
        assertEquals("您还没有输入内容哦！", ShadowToast.getTextOfLatestToast());
        input.setText("   ");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发送话题失败"); // the server wants words
        File clip = new File(Constants.YY_FILE, "short.amr");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        ui.onRecordEnd(clip.getPath(), 800);
        waitForToast("说话时间太短");
        assertFalse(clip.exists());
        assertEquals(1, sns().messages(c.cid).size());

        // a new topic with nothing in it, a comment with nothing in it
        ui.findViewById(R.id.btn_new_topic).performClick();
        YYChatAddUI add = open(YYChatAddUI.class, nextStartedActivity());
        add.findViewById(R.id.btnSend).performClick();
        waitForToast("请输入话题、图片或音频");
        assertFalse(add.isFinishing());
        firstRow.findViewById(R.id.ll_comments).performClick();
        YYCommentListUI comment = open(YYCommentListUI.class, nextStartedActivity());
        comment.findViewById(R.id.btn_submit).performClick();
        assertEquals(comment.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sns().messages(c.cid).size());

        for (int i = 1; i <= 3; i++) {
            input.setText("第" + i + "句");
            ui.findViewById(R.id.btn_submit).performClick();
            int n = i;
            waitUntil("post " + i, () -> sns().messages(c.cid).size() == 1 + n);
            waitForRow(list, "杨十三:第" + i + "句");
        }
        input.setText("第4句");
        ui.findViewById(R.id.btn_submit).performClick();
        assertEquals(ui.getString(R.string.talk_too_fast), ShadowToast.getTextOfLatestToast());
        assertEquals(4, sns().messages(c.cid).size());
        assertEquals(first.mid, sns().messages(c.cid).get(0).mid);
    }
}
