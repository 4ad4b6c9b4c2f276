/*
 * Drives the new-topic screen against the stubbed circle server. Each test logs a fresh user into
 * a new circle, opens that circle's feed, and taps its new-topic button. The composer it started
 * is then built from the captured intent. An album pick is answered by hand with a small JPEG from
 * the cache directory. The first test follows a posted picture into the feed row, then into the
 * viewer that keeps a copy, and then into the local viewer that saves and shares that copy. The
 * second covers a refused upload and the 140-character cap on the words.
 */
package com.evdazo.f3.android.module.snsb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.ImageViewUI;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.SnsArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YYChatAddUITest extends SnsTestBase {

    @Test
    public void postsATopicWithAnAlbumPictureThenTheSavedPictureIsViewedAndSaved() throws Exception {
        SnsArea.User me = login("蒋十一");
        SnsArea.Circle c = circle("登山圈十一", me);
        // Called only so the user's id on the circle server is settled before the circle screens
        // run; the returned id is not needed here.
        register();
        YYChatListUI feed = openFeed(c, 49);
        ListView feedList = listOf(feed);

        // the feed's "new topic"
        feed.findViewById(R.id.btn_new_topic).performClick();
        // Clicks only record the intent they start, so the composer is built from that intent
        // explicitly.
        YYChatAddUI ui = open(YYChatAddUI.class, nextStartedActivity());
        ui.findViewById(R.id.btn_add_img).performClick();
        chooseFromMenu("从相册选择");
        // The album's intent is kept so that the picked file can be delivered as the result of
        // that very request.
        Intent chooser = nextStartedActivity(); // the album answers
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
        shadowOf(ui).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // The upload is over only when both hold: the add button is back and the progress bar is
        // hidden.
        waitUntil("the picture uploaded", () -> ui.findViewById(R.id.btn_add_img).isShown()
                && !ui.findViewById(R.id.progress_bar_addimg).isShown());
        ((EditText) ui.findViewById(R.id.edit)).setText("周末爬山");
        ui.findViewById(R.id.btnSend).performClick();
        waitForToast("发表话题成功~");
        assertTrue(ui.isFinishing());
        // The circle was created empty in this test, so the first stored message is the topic just
        // sent.
        SnsArea.Message topic = sns().messages(c.cid).get(0);
        assertEquals("周末爬山", topic.content);
        assertEquals("jpg", sns().files.get(topic.imgKey).ext);

        // the feed has heard of it; its picture opens in the viewer, which keeps a copy
        View row = waitForRow(feedList, "蒋十一:周末爬山");
        // No copy is kept yet, so this first tap opens the network viewer, which writes a copy to
        // the path in its imgPath extra.
        row.findViewById(R.id.img_pic).performClick();
        Intent viewer = nextStartedActivity();
        assertEquals(ImageViewUI.class.getName(), viewer.getComponent().getClassName());
        open(ImageViewUI.class, viewer);
        File copy = new File(viewer.getStringExtra("imgPath"));
        waitUntil("the picture kept", () -> copy.isFile() && copy.length() > 0);

        // a kept picture opens in the local viewer, which saves and shares it
        row.findViewById(R.id.img_pic).performClick();
        // The same row tapped again now goes to the local viewer with the kept copy's path,
        // showing the row switches once a copy exists.
        Intent local = nextStartedActivity();
        assertEquals(YYImageViewUI.class.getName(), local.getComponent().getClassName());
        assertEquals(copy.getPath(), local.getStringExtra("imgUrl"));
        YYImageViewUI image = open(YYImageViewUI.class, local);
        image.findViewById(R.id.imageview_btnsave).performClick();
        // The saved path is whatever follows the fixed toast prefix; it must lie under
        // Constants.YY_PICTURE and match the copy's length byte for byte.
        String saved = ShadowToast.getTextOfLatestToast().toString().substring("图片已保存至:".length());
        assertTrue(saved.startsWith(Constants.YY_PICTURE));
        assertEquals(copy.length(), new File(saved).length());
        image.findViewById(R.id.imageview_btnshare).performClick();
        // Sharing starts a chooser, and the real send intent is wrapped in its EXTRA_INTENT.
        Intent share = (Intent) nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // the kept picture is gone: saving it says so
        assertTrue(copy.delete());
        // With the copy deleted there is nothing to save, so the failure toast must replace the
        // earlier success one.
        image.findViewById(R.id.imageview_btnsave).performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPictureCanBeChosenAgainAndWordsPastTheLimitStillEditInTheMiddle() throws Exception {
        SnsArea.User me = login("沈十四");
        SnsArea.Circle c = circle("摄影圈十四", me);
        register();
        openFeed(c, 50).findViewById(R.id.btn_new_topic).performClick();
        YYChatAddUI ui = open(YYChatAddUI.class, nextStartedActivity());

        // The @After in SnsTestBase turns uploads back on, so this test need not clear the flag
        // itself.
        sns().refuseUploads = true;
        ui.findViewById(R.id.btn_add_img).performClick();
        chooseFromMenu("从相册选择");
        Intent chooser = nextStartedActivity();
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album14.jpg"));
        shadowOf(ui).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        waitForToast("图片上传失败");
        // After the refusal the add button is back and the spinner is gone, so another picture can
        // be picked.
        assertTrue(ui.findViewById(R.id.btn_add_img).isShown());
        assertFalse(ui.findViewById(R.id.progress_bar_addimg).isShown());

        // the 141st word is cut; a word deleted in the middle then leaves the cursor there
        EditText edit = (EditText) ui.findViewById(R.id.edit);
        // A 140-char array of '\0' with each replaced by '字' gives exactly 140 characters, the
        // full allowance.
        edit.setText(new String(new char[140]).replace('\0', '字'));
        edit.append("多");
        // The appended 141st character is dropped rather than pushing the text past 140.
        assertEquals(140, edit.length());
        edit.setSelection(10);
        edit.getText().delete(9, 10);
        // Deleting the character before a cursor at 10 must leave the cursor at 9, not send it to
        // the end of the text.
        assertEquals(9, edit.getSelectionStart());
    }
}
