/*
 * Exercises the circle feed screen against the stubbed server. It covers reading posts with their
 * comment summary, and posting words, camera photos and recorded voice clips from the inline
 * composer. It also covers copying a post, opening its comments, loading pages of ten with pull to
 * refresh, and the refusals for empty, short or failed posts. Each test seeds a new circle through
 * sns(), calls register, and opens the feed with a module type of its own. Voice clips reach the
 * screen through onRecordEnd with a file written under Constants.YY_FILE. Results are read from
 * toasts, the rows shown and the server's message and file stores.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YYChatListUITest extends SnsTestBase {

    /** The composer's words, tapped into (Robolectric's activity keeps its own record of the focus). */
    private static EditText input(YYChatListUI ui) {
        EditText input = (EditText) ui.findViewById(R.id.et_input);
        input.requestFocus();
        shadowOf(ui).setCurrentFocus(input);
        return input;
    }

    /**
     * The newest message sits at the end of the server's list; callers only use this after
     * posting, since an empty list would throw.
     */
    private SnsArea.Message last(SnsArea.Circle c) {
        List<SnsArea.Message> posts = sns().messages(c.cid);
        return posts.get(posts.size() - 1);
    }

    /** A clip the recorder has written. */
    private static File clip(String name, byte[] data) throws Exception {
        // The directory may not exist yet in a fresh run, hence mkdirs before writing.
        File clip = new File(Constants.YY_FILE, name);
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), data);
        return clip;
    }

    @Test
    public void readsTheFeedAndPostsTextPictureAndVoiceThenCopiesAndComments() throws Exception {
        SnsArea.User me = login("王三");
        SnsArea.User peer = sns().addUser("13700000301", "赵四");
        SnsArea.Circle c = circle("读书圈三", me, peer);
        SnsArea.Message hello = sns().post(c.cid, peer.uid, 0, "早上好");
        // Four comments are hung under the greeting by passing its mid as parent, enough for the
        // row to offer "查看更多评论".
        for (int i = 1; i <= 4; i++) {
            sns().post(c.cid, peer.uid, hello.mid, "评" + i);
        }
        // Checks that the id the circle list settles on is the one the server gave the logged-in
        // user.
        assertEquals(me.uid, register());

        YYChatListUI ui = openFeed(c, 43);
        ListView list = listOf(ui);
        assertNotNull(rowWithText((ViewGroup) waitForRow(list, "赵四:早上好"), "查看更多评论"));
        EditText input = input(ui);
        input.setText("大家好");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发表话题成功~");

        // copy a post's words; open a post's comments
        waitForRow(list, "王三:大家好").findViewById(R.id.ll_comments).performLongClick();
        chooseFromMenu("复制");
        ClipboardManager clipboard = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("大家好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForRow(list, "赵四:早上好").findViewById(R.id.ll_comments).performClick();
        Intent comments = nextStartedActivity();
        assertEquals(YYCommentListUI.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the whole post as a serializable "chat" extra, identified
        // here by the greeting's mid.
        assertEquals(hello.mid, ((YYChat) comments.getSerializableExtra("chat")).getId());

        // a photo from the camera, uploaded, then posted with words
        int files = sns().files.size();
        ui.findViewById(R.id.btn_insert_pic).performClick();
        chooseFromMenu("拍摄照片");
        Intent camera = nextStartedActivity();
        // The camera is told where to write through EXTRA_OUTPUT; the JPEG is written there and
        // the result carries no data, so the screen must read the file from that path.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the photo uploaded", () -> sns().files.size() > files && ui.findViewById(R.id.img_upload).isShown());
        input.setText("看图");
        ui.findViewById(R.id.btn_submit).performClick();
        View photoRow = waitForRow(list, "王三:看图");
        assertEquals("jpg", sns().files.get(last(c).imgKey).ext);
        assertTrue(photoRow.findViewById(R.id.img_pic).isShown());

        // a voice clip: the composer reports its end; it is sent, and played back from the feed
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A 3200 ms recording is stored with voiceLength 3, so the length is kept in whole
        // seconds.
        ui.onRecordEnd(clip("clip.amr", "#!AMR\nvoice".getBytes("UTF-8")).getPath(), 3200);
        View voiceRow = waitForRow(list, "王三:发表了语音");
        SnsArea.Message voice = last(c);
        assertEquals(3, voice.voiceLength);
        assertEquals("#!AMR\nvoice", new String(sns().files.get(voice.voiceKey).data, "UTF-8"));
        waitUntil("the clip downloaded", () -> voiceRow.findViewById(R.id.btn_play).isShown());
        long start = SystemClock.uptimeMillis();
        voiceRow.findViewById(R.id.btn_play).performClick();
        AnimationDrawable playing = (AnimationDrawable) voiceRow.findViewById(R.id.img_play).getBackground();
        assertTrue(playing.isRunning());
        waitUntil("the clip played to its end", () -> !playing.isRunning());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        // played again and stopped: only the clip tapped last is kept for the next tap to stop
        voiceRow.findViewById(R.id.btn_play).performClick();
        voiceRow.findViewById(R.id.btn_play).performClick();
        assertEquals(1, SNS_CommentListAdapter.getCustomViews().size());
        // Viewing the feed records the newest message as the circle's read position for module 43.
        assertEquals(voice.mid, YYCircleListManager.getCircleMaxMsgId(ui, c.cid, 43)); // read up to here
    }

    @Test
    public void aRefusedPictureOrAFailedVoicePostLeavesTheNextWordsAlone() throws Exception {
        SnsArea.User me = login("朱十五");
        SnsArea.Circle c = circle("骑行圈十五", me);
        register();
        YYChatListUI ui = openFeed(c, 51);
        EditText input = input(ui);

        sns().refuseUploads = true;
        ui.findViewById(R.id.btn_insert_pic).performClick();
        chooseFromMenu("拍摄照片");
        Intent camera = nextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("图片上传失败");
        sns().refuseUploads = false;
        // The refused photo leaves no preview, so the words posted next carry no picture.
        assertFalse(ui.findViewById(R.id.img_upload).isShown());
        input.setText("出发");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发表话题成功~");
        assertEquals("出发", last(c).content);

        // a clip sent while out of the circle is refused; back in, words go out as words
        sns().setStatus(c.cid, me.uid, SnsArea.NONE, null);
        ui.onRecordEnd(clip("refused.amr", "#!AMR\nno".getBytes("UTF-8")).getPath(), 2000);
        waitForToast("发送话题失败");
        sns().setStatus(c.cid, me.uid, SnsArea.JOINED, null);
        input.setText("到了");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发表话题成功~");
        assertEquals("到了", last(c).content);
        assertEquals("", last(c).voiceKey);

        // a clip whose post gets no reply is not sent with the next words either
        sns().sendsUnanswered = true;
        ui.onRecordEnd(clip("unanswered.amr", "#!AMR\nno".getBytes("UTF-8")).getPath(), 2000);
        waitForToast("请输入话题、图片或音频");
        sns().sendsUnanswered = false;
        input.setText("回来了");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发表话题成功~");
        assertEquals("回来了", last(c).content);
        assertEquals("", last(c).voiceKey);
    }

    @Test
    public void aPostTheReplyCannotGiveWholeEndsTheLoadingAndARecycledRowKeepsItsAvatar() throws Exception {
        SnsArea.User me = login("秦十六");
        SnsArea.User peer = sns().addUser("13700001601", "何十六");
        peer.avatar = sns().fileUrl("gone16.jpg"); // cannot be loaded
        SnsArea.Circle c = circle("钓鱼圈十六", me, peer);
        sns().post(c.cid, me.uid, 0, "旧的");
        SnsArea.Message broken = sns().post(c.cid, me.uid, 0, "坏的");
        // A null content makes that post's reply incomplete; the feed must still finish loading
        // rather than leave its footer spinning.
        broken.content = null; // the reply lacks its words
        sns().post(c.cid, peer.uid, 0, "他的");
        sns().post(c.cid, me.uid, 0, "我的");
        register();
        YYChatListUI ui = openFeed(c, 52);
        ListView list = listOf(ui);
        waitForRow(list, "秦十六:我的");
        assertFalse(list.findViewById(R.id.footer_content).isShown()); // loading ended
        // Once repaired, a pull reloads and the older "旧的" behind the broken post must now appear.
        broken.content = "好了";
        pullDown(ui.findViewById(R.id.pullable_scroll));
        waitForRow(list, "秦十六:旧的");

        // a row showing the peer's post is recycled for mine before the peer's avatar has failed
        SNS_ChatListAdapter adapter = (SNS_ChatListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows run newest first, so position 1 is the peer's "他的" and 0 is "我的"; the peer's row is
        // built, then reused as the view for position 0.
        View row = adapter.getView(0, adapter.getView(1, null, list), list);
        // The image loader's static pool is read by reflection; once it has nothing running or
        // queued, idling the main looper delivers any posted results, including the peer's failed
        // avatar.
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(AsyncImageLoader.class, "executor");
        waitUntil("the avatars tried", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) row.findViewById(R.id.chatlist_avatar);
        // The late failure for the peer's avatar must not touch the recycled row, which keeps the
        // default avatar.
        assertEquals(R.drawable.module_snsb_default_avatar, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Header and footer views are not posts, so they are subtracted from the count.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String row(ListView list, int i) {
        return ((YYChat) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getContent();
    }

    /** A finger moves the list by dy; the rows it then has. */
    private static int scrolled(ListView list, int dy) {
        // Scrolling may trigger the next page load; the count is read after each move so waitUntil
        // can retry until it grows.
        list.scrollListBy(dy);
        return rows(list);
    }

    /**
     * A shorter screen than the base's h1600dp qualifier is used for this test alone.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void theFeedComesInPagesOfTenAndAPullStartsAgainFromTheNewest() {
        SnsArea.User me = login("韩十二");
        SnsArea.Circle c = circle("公告圈十二", me);
        for (int i = 1; i <= 23; i++) {
            sns().post(c.cid, me.uid, 0, "第" + i + "条");
        }
        register();

        YYChatListUI ui = openFeed(c, 44);
        ListView list = listOf(ui);
        // Twenty-three posts load as 10, then 20, then 23 rows, one page per scroll to the end.
        waitUntil("the first page", () -> rows(list) == 10);
        waitUntil("the second page", () -> scrolled(list, 2000) == 20);
        waitUntil("the last page", () -> scrolled(list, 2000) == 23);
        for (int i = 0; i < 23; i++) {
            // Newest first: row 0 holds 第23条 and row 22 holds 第1条.
            assertEquals("第" + (23 - i) + "条", row(list, i));
        }

        sns().post(c.cid, me.uid, 0, "最新一条");
        // The list is scrolled back to its first row before pulling.
        waitUntil("back at the top", () -> scrolled(list, -2000) > 0 && list.getFirstVisiblePosition() == 0);
        pullDown(ui.findViewById(R.id.pullable_scroll));
        // After the pull only ten rows remain, headed by the new post, so a refresh replaces the
        // loaded pages instead of adding to them.
        waitUntil("the newest page", () -> rows(list) == 10 && "最新一条".equals(row(list, 0)));
    }

    @Test
    public void emptyPostsAndTooShortClipsAreRefused() throws Exception {
        SnsArea.User me = login("杨十三");
        SnsArea.Circle c = circle("闲聊圈十三", me);
        sns().post(c.cid, me.uid, 0, "在吗");
        register();
        YYChatListUI ui = openFeed(c, 44);
        View firstRow = waitForRow(listOf(ui), "杨十三:在吗");

        ui.findViewById(R.id.btn_submit).performClick();
        // An empty field is rejected at once, before any request, so the toast is checked without
        // waiting.
        assertEquals("您还没有输入内容哦！", ShadowToast.getTextOfLatestToast());
        // Spaces pass the screen's own check and reach the server, which answers with a send
        // failure.
        input(ui).setText("   ");
        ui.findViewById(R.id.btn_submit).performClick();
        waitForToast("发送话题失败"); // the server wants words
        File clip = clip("short.amr", new byte[] {1, 2, 3});
        // 800 ms is refused as too short, and the clip's file is deleted rather than left behind.
        ui.onRecordEnd(clip.getPath(), 800);
        waitForToast("说话时间太短");
        assertFalse(clip.exists());

        ui.findViewById(R.id.btn_new_topic).performClick();
        YYChatAddUI add = open(YYChatAddUI.class, nextStartedActivity());
        add.findViewById(R.id.btnSend).performClick();
        waitForToast("请输入话题、图片或音频");
        // The composer stays open when there is nothing to send.
        assertFalse(add.isFinishing());
        firstRow.findViewById(R.id.ll_comments).performClick();
        YYCommentListUI comment = open(YYCommentListUI.class, nextStartedActivity());
        comment.findViewById(R.id.btn_submit).performClick();
        assertEquals(comment.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        // Only the seeded post is stored, so none of the refused attempts reached the server.
        assertEquals(1, sns().messages(c.cid).size());
    }
}
