/*
 * Follows the message settings from the settings list into SettingUI, flips each of its six check
 * boxes, then checks their effects in other parts of the app. A pushed message is left
 * undownloaded and is asked for as a package without pictures, the viewer hides one of its views,
 * and the service's poll fetches nothing while deleting old rows. All steps share one app and one
 * stub, so the toggles must come before the push, the viewer and the poll.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evdazo.f3.android.corea.manager.PushService;
import com.evdazo.f3.android.corea.ui.SettingListUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingUITest extends PushbTestBase {

    @Test
    public void theMessageSettingsReachTheDownloadThePollAndTheViewer() {
        SettingListUI settings = Robolectric.buildActivity(SettingListUI.class).setup().get();
        ListView items = settings.findViewById(R.id.setting_list);
        // The first item of the settings list starts SettingUI, whose intent is taken from the
        // started activities.
        items.performItemClick(items.getChildAt(0), 0, 0);
        SettingUI ui = Robolectric.buildActivity(SettingUI.class, started(SettingUI.class)).setup().get();
        int[] toggled = {R.id.setting_msg_chb_auto_download, R.id.setting_msg_chb_no_picture,
                R.id.setting_msg_chb_screen, R.id.setting_msg_chb_report, R.id.setting_msg_chb_auto_push,
                R.id.setting_msg_chb_clear};
        for (int id : toggled) {
            CheckBox box = ui.findViewById(id);
            // Each box must flip on a click, whatever state it started in.
            boolean was = box.isChecked();
            box.performClick();
            assertEquals(!was, box.isChecked());
        }

        // After the toggles, send reports read as enabled.
        assertTrue(new PreferencesManager(app).getSendReportStatus());
        // no automatic download, and no pictures when it is asked for
        PushbArea.Message pushed = pushb.publish(user, 7701, "周报", "<p>本周</p>");
        pushByBaidu(pushed);
        // Status 70 with no package fetch means the message is listed but not downloaded.
        awaitStatus(pushed, 70);
        assertEquals(PushbArea.PACKAGE_WITHOUT_PICTURE, pushed.packageType);
        assertEquals(0, pushed.packageFetches);

        // the viewer opens in full screen
        TTMessage msg = row(pushed);
        Intent view = new Intent(app, TTViewUI.class).putExtra("item", msg);
        TTViewUI viewer = Robolectric.buildActivity(TTViewUI.class, view).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.view1).getVisibility());

        // the service's poll asks for nothing, and it clears the messages older than 7 days
        TTMessage old = new TTMessage();
        old.setMailId("old-" + user);
        // At 400 days old, this row is well past the age the poll clears.
        old.setTime(System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
        TTMsgManager.saveMessage(app, old);
        PushbArea.Message waiting = pushb.publish(user, 7701, "月报", "<p>本月</p>");
        boolean[] polled = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polled[0] = true;
            }
        }, new IntentFilter("com.evdazo.tt.ec602935.pushb.broadcast_refresh_icon"));
        Robolectric.buildService(PushService.class).create();
        assertTrue(Host.waitFor(() -> polled[0], 20000));
        // The waiting message was not fetched, the old row is gone, and the pushed message's row
        // remains.
        assertFalse(waiting.delivered);
        assertTrue(Host.waitFor(() -> rowCount("old-" + user) == 0, 5000));
        assertEquals(1, rowCount(pushed.pushId));
    }
}
