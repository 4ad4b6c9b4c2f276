/*
 * Checks ShareUI as CentreUI opens it: an SMS share earns its points once, and the Sina and WeChat
 * options depend on their ClientConfig keys and on the app being installed. Awards are read from
 * the stub user and the share flags in preferences.
 */
package com.evdazo.f3.android.corea.personalcentre;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.ui.ShareActivity;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.UserCentreArea;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareUITest extends PcTestBase {

    /** As CentreUI opens it, with the points a share earns (getPoint's sharePoint). */
    private ShareUI openFromCentre() {
        return open(ShareUI.class, new Intent(app, ShareUI.class).putExtra("sharetogetpoint", "" + users().sharePoints));
    }

    /**
     * Returns the view's visibility constant, for comparison with View.GONE or View.VISIBLE.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** SMS: the editor opens with the share text and the points are awarded once; Back returns OK. */
    @Test
    public void smsShareEarnsItsPointsOnce() {
        UserCentreArea.User user = loggedIn("13900000801");
        int award = users().sharePoints;
        ShareUI share = openFromCentre();
        // The prompt shows the award passed in the extra.
        assertEquals("分享可得" + award + "积分", text(share, R.id.shareMsg));

        click(share, R.id.shareByMsgLayout);
        // The SMS intent has an action and no component, so nextStartedActivity is used instead of
        // next().
        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the share_url_new string formatted with the app name and "602935".
        assertEquals(share.getString(R.string.share_url_new, share.getString(R.string.Global_AppName), "602935"),
                sms.getStringExtra("sms_body"));
        waitForToast("分享成功，获得" + award + "积分");
        assertEquals(award, user.points);
        // The stored SMS-share flag is what blocks a second award.
        assertTrue(prefs.getMsgShareStatue());
        // After the award the points prompt is hidden.
        assertEquals(View.GONE, shown(share, R.id.shareMsg));

        // A second SMS share shows the already-shared toast and adds nothing.
        click(share, R.id.shareByMsgLayout);
        waitForToast("您已分享过，不再获得积分");
        assertEquals(award, user.points);
        // Back ends the screen with RESULT_OK, which the centre uses to reload the points.
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    /** Sina and WeChat: hidden without their ClientConfig key; with it, a phone without the app says so and earns nothing. */
    @Test
    public void sinaAndWeixinNeedTheirKeyAndTheirApp() {
        UserCentreArea.User user = loggedIn("13900000802");
        // The keys are static fields, so they are saved and restored in finally for the other
        // tests.
        String sinaKey = ClientConfig.SINA_WEIBO_KEY, weixinId = ClientConfig.WEIXIN_APP_ID;
        try {
            // Empty keys hide both Sina rows and WeChat rows, and leave SMS visible.
            ClientConfig.SINA_WEIBO_KEY = "";
            ClientConfig.WEIXIN_APP_ID = "";
            ShareUI share = openFromCentre();
            assertEquals(View.GONE, shown(share, R.id.sinaShareLayout));
            assertEquals(View.GONE, shown(share, R.id.weinShareToFriendLayout));
            assertEquals(View.GONE, shown(share, R.id.weinShareToCircleLayout));
            assertEquals(View.VISIBLE, shown(share, R.id.shareByMsgLayout));

            ClientConfig.SINA_WEIBO_KEY = "sina-test-key";
            ClientConfig.WEIXIN_APP_ID = "wx-test-id";
            share = openFromCentre();
            assertEquals(View.VISIBLE, shown(share, R.id.sinaShareLayout));
            // The test device has no WeChat installed, so the click shows the not-installed toast.
            click(share, R.id.weinShareToCircleLayout);
            waitForToast(share.getString(R.string.share_weixin_not_installed));

            click(share, R.id.sinaShareLayout);
            // Sina goes through ShareActivity, where the top-right button sends the share.
            click(open(ShareActivity.class, next(ShareActivity.class)), R.id.btn_top_right);
            String notInstalled = share.getString(R.string.share_sina_weibo_not_installed);
            waitUntil(() -> notInstalled.equals(shownMessage()));
            // Neither failed share gave an award or set a share flag.
            assertTrue(user.shareAwards.isEmpty());
            assertFalse(prefs.getWeiXinShareStatue() || prefs.getSinaShareStatue());
        } finally {
            ClientConfig.SINA_WEIBO_KEY = sinaKey;
            ClientConfig.WEIXIN_APP_ID = weixinId;
        }
    }
}
