/*
 * Checks the message poll against the PushbArea stub, both when PushService starts it and when a
 * GetMsgNotifyThread is run directly. Each test seeds the server with messages, send reports or
 * commands, then waits for the rows the app writes; a fully received message reaches status 80.
 * The tests cover fetching, asking again after one failed search, keeping a message's send time,
 * uploading the view log and the reset command.
 */
package com.evdazo.f3.android.module.pushb;

import com.evdazo.f3.android.corea.manager.PushService;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GetMsgNotifyThreadTest extends PushbTestBase {

    @Test
    public void thePushServicePollFetchesMessagesRunsCommandsAndReadsSendReports() {
        PushbArea.Message first = pushb.publish(user, 7301, "第一条", "<p>一</p>");
        PushbArea.Message second = pushb.publish(user, 7301, "第二条", "<p>二</p>");
        PreferencesManager prefs = new PreferencesManager(app);
        // Send reports are switched on and a sent message flagged for a report is stored with
        // status 30, so the poll has one to ask about; the stub answers 45 for its TT id.
        prefs.setSendReportStatus(true);
        TTMessage sent = new TTMessage();
        sent.setTtId("S" + user);
        sent.setToUserId("13800000000");
        sent.setStatus(30);
        sent.setTime(System.currentTimeMillis());
        sent.setReport(true);
        TTMsgManager.saveMessage(app, sent);
        pushb.sendReports.put("S" + user, 45);
        // The logged view is expected back in an uploaded log line ending in [M…][P…][3], which
        // holds the three arguments in reverse order.
        LogManager.logUserView(app, "3", "P" + user, "M" + user);
        pushb.addCommand(user, "CMD_UPLOAD_VIEW_LOG");

        // Creating the service is enough to start the poll.
        Robolectric.buildService(PushService.class).create();

        awaitStatus(first, 80);
        awaitStatus(second, 80);
        assertTrue(Host.waitFor(() -> TTMsgManager.getMessageByPrimary(app, "" + sent.getId()).getStatus() == 45, 10000));
        assertTrue(Host.waitFor(() -> pushb.userLogs.stream().anyMatch(
                log -> log.lines.stream().anyMatch(l -> l.endsWith("[M" + user + "][P" + user + "][3]"))), 20000));
    }

    @Test
    public void aBusyServerIsAskedAgainAndTheMessagesItThenListsAreKept() throws Exception {
        PushbArea.Message m = pushb.publish(user, 7302, "重试", "<p>再来</p>");
        // The stub fails this user's first search once, so the poll must ask again and still store
        // the message.
        pushb.searchFailsOnce.add(user);

        GetMsgNotifyThread poll = new GetMsgNotifyThread(app, "0", false, false);
        poll.start();
        poll.join(60000);

        assertTrue(m.delivered);
        // Exactly one row for the push id shows that the retry did not store the message twice.
        assertEquals(1, rowCount(m.pushId));
        awaitStatus(m, 80);
    }

    @Test
    public void aMessageSentAtNoonKeepsItsSendTime() throws Exception {
        PushbArea.Message m = pushb.publish(user, 7303, "午间", "<p>午间</p>");
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // The send time is set to 12:30:00.000 today, and the stored row must keep it unchanged.
        m.time = noon.getTimeInMillis();

        GetMsgNotifyThread poll = new GetMsgNotifyThread(app, "0", false, false);
        poll.start();

        assertEquals(m.time, awaitStatus(m, 80).getTime());
        // The join comes after the assertion so the thread does not outlive the test.
        poll.join(60000);
    }

    @Test
    public void theResetCommandClearsTheUser() {
        pushb.addCommand(user, "CMD_RESET");

        new GetMsgNotifyThread(app, "0", false, false).start();

        // Reading the stored user id with "" as the default gives an empty string once the reset
        // has run.
        assertTrue(Host.waitFor(() -> new PreferencesManager(app).getUserId("").isEmpty(), 20000));
    }
}
