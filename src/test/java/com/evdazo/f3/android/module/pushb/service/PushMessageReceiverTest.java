/*
 * Follows a Baidu push through the receiver: the published message is stored and its package
 * fetched. The package is built into Index.htm with its variables filled and cached images linked,
 * a notification is raised, and a download report is sent. The second test sends the open-client
 * broadcast, which asks the backend for parameters and saves the Baidu key. Once Baidu's bind
 * answer is broadcast, the channel is bound to the user on the server.
 */
package com.evdazo.f3.android.module.pushb.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.module.pushb.PushbTestBase;
import com.evdazo.f3.android.module.pushb.TTMessage;
import com.evdazo.f3.android.module.pushb.TTMsgTypeManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends PushbTestBase {

    @Test
    public void aBaiduPushIsStoredDownloadedBuiltAndNotified() throws Exception {
        PushbArea.Message m = pushb.publish(user, 7101, "会议通知", "<p>$name$，明天九点开会</p><img src=\"LOGO\"/>");
        // LOGO becomes the path that addLocalCache returns, and $name$ is filled from m.vars. So
        // the built page must contain the filled sentence and point at ../LocalCache/logo7101.png.
        m.html = m.html.replace("LOGO", pushb.addLocalCache(m, "logo7101.png", new byte[] {1, 2, 3}));
        m.vars.put("name", "张三");
        m.images.put("a.png", new byte[] {4, 5});
        m.report = true;

        pushByBaidu(m);
        TTMessage msg = awaitStatus(m, 80);

        assertEquals(m.msgId, msg.getTtId());
        assertEquals("会议通知", msg.getSubject());
        assertEquals(7101, msg.getType());
        String folder = Constants.TT_STORE + msg.getFolderName();
        // The .nomedia marker in the images folder keeps Android's media scanner from indexing the
        // message's pictures.
        assertTrue(new File(folder + "/images/.nomedia").isFile());
        assertTrue(new File(Constants.TT_LOCAL_CACHE + "logo7101.png").isFile());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> shadowOf(nm).getNotification(0) != null, 20000));
        // The ticker counts unread messages, which is one here.
        assertEquals("1 条未读信息。", shadowOf(nm).getNotification(0).tickerText.toString());
        String page = FileUtils.readFile(folder + "/Index.htm", "utf-8");
        assertTrue(page, page.contains("张三，明天九点开会") && page.contains("src=\"../LocalCache/logo7101.png\""));
        assertTrue(new File(folder + "/NMSInfo.xml").isFile());
        // the report message tells the server it was downloaded; the type comes from the server
        assertTrue(Host.waitFor(() -> m.downloaded, 20000));
        assertEquals("类型7101", TTMsgTypeManager.getMsgTypeByTypeId(app, "7101").getTypeName());
    }

    @Test
    public void openingTheClientRegistersWithBaiduAndABindIsSentToTheServer() {
        int asked = pushb.ecParamsRequests.size();
        app.sendBroadcast(new Intent("com.evdazo.tt.ec602935.android.braodcast_action_open_client"));
        assertTrue(Host.waitFor(() -> pushb.ecParamsRequests.size() > asked, 20000));
        // Indexing at asked reads the first parameter request this broadcast caused. That request
        // must carry the user as msisdn.
        assertEquals(user, pushb.ecParamsRequests.get(asked).get("msisdn"));
        PreferencesManager prefs = new PreferencesManager(app);
        assertTrue(Host.waitFor(() -> !prefs.getString("baidu_push_apikey").isEmpty(), 5000));
        // Baidu's push service was started with the decrypted key: its (stand-in's) bind answer came
        assertTrue(Host.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> app.getPackageName().equals(i.getPackage())), 5000));

        // Plays Baidu's bind result: method_bind with error 0, and a JSON body whose
        // response_params give the app, channel and user ids.
        Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        bind.putExtra("method", "method_bind");
        bind.putExtra("error_msg", 0);
        bind.putExtra("content", "{\"response_params\":{\"appid\":\"A1\",\"channel_id\":\"C1\",\"user_id\":\"U1\"}}".getBytes());
        app.sendBroadcast(bind);

        assertTrue(Host.waitFor(() -> pushb.bindings.containsKey(user), 20000));
        Map<String, String> binding = pushb.bindings.get(user);
        assertEquals("C1", binding.get("baidu_channelid"));
        // Besides the channel id, the binding sent to the server carries the IMSI that
        // Host.SUBSCRIBER_ID holds.
        assertEquals(Host.SUBSCRIBER_ID, binding.get("Imsi"));
        assertEquals("C1", prefs.getString("baidu_push_channelid"));
        assertEquals("A1", prefs.getString("baidu_push_appid"));
    }
}
