/*
 * Sends the broadcasts the GeTui receiver listens for and checks how it handles them. Action 10001
 * with a payload gets the pushed message downloaded once, even when Baidu delivers the same
 * message and GeTui repeats it. Action 10002 binds the given client id to the user on the server
 * and keeps it in preferences.
 */
package com.evdazo.f3.android.module.pushb.service;

import android.content.Intent;

import com.evdazo.f3.android.module.pushb.PushbTestBase;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeTuiReceiverTest extends PushbTestBase {

    /** GeTui's broadcast, as the manifest declares it for the receiver. */
    private Intent geTui(int action) {
        return new Intent("com.evdazo.tt.ec602935.android.getui_push_action").putExtra("action", action);
    }

    @Test
    public void aGeTuiPushIsDownloadedAndTheSameMessagePushedAgainIsDropped() {
        PushbArea.Message m = pushb.publish(user, 7201, "促销", "<p>全场八折</p>");

        app.sendBroadcast(geTui(10001).putExtra("payload", pushb.pushPayload(m).getBytes()));
        awaitStatus(m, 80);
        pushByBaidu(m);
        app.sendBroadcast(geTui(10001).putExtra("payload", pushb.pushPayload(m).getBytes()));
        // The condition never holds, so this gives the repeated pushes three seconds to be handled
        // before anything is counted.
        Host.waitFor(() -> false, 3000);

        assertEquals(1, rowCount(m.pushId));
        assertEquals(1, m.packageFetches);
    }

    @Test
    public void theGeTuiClientIdIsBoundToTheUser() {
        app.sendBroadcast(geTui(10002).putExtra("clientid", "CID-" + user));

        assertTrue(Host.waitFor(() -> pushb.bindings.containsKey(user), 20000));
        assertEquals("CID-" + user, pushb.bindings.get(user).get("getui_clientid"));
        assertEquals("CID-" + user, new PreferencesManager(app).getString(GeTuiReceiver.CLIENTID_SAVE));
    }
}
