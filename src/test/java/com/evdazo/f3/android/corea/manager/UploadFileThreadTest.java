/*
 * Checks that an upload-system-log command, delivered through a message poll, makes the app send
 * today's system log to the stub shell area. The test stores a user id, writes a marker line to
 * the system log, queues the command for that user, runs the poll thread on the test thread, and
 * then waits for the upload the stub records.
 */
package com.evdazo.f3.android.corea.manager;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.module.pushb.GetMsgNotifyThread;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.PushbArea;
import com.evdazo.f3.stub.ShellArea;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UploadFileThreadTest extends AppTestBase {

    /** The server's CMD_UPLOAD_SYSTEM_LOG in a message poll: today's system log goes up, Base64 in the XML request. */
    @Test
    public void theServerCommandUploadsTodaysSystemLog() throws Exception {
        String user = "13900000801";
        new PreferencesManager(RuntimeEnvironment.getApplication()).setUserId(user);
        LogManager.logSysInfo("系统日志 upload-check-801");
        backend.area(PushbArea.class).addCommand(user, "CMD_UPLOAD_SYSTEM_LOG");
        ShellArea shell = backend.area(ShellArea.class);
        // The count of earlier uploads lets the test find its own upload by index, even if the
        // shared stub already holds others.
        int uploads = shell.logUploads.size();

        // run() is called instead of start(), so the poll happens on this thread; the test still
        // waits afterwards for the upload to appear.
        new GetMsgNotifyThread(RuntimeEnvironment.getApplication(), "test", false, true).run();

        assertTrue(Host.waitFor(() -> shell.logUploads.size() > uploads, 20000));
        ShellArea.LogUpload upload = shell.logUploads.get(uploads);
        assertEquals(user, upload.loginMsisdn);
        assertEquals("log", upload.fileExtension);
        assertFalse(upload.cmdId.isEmpty());
        // The marker written above proves the uploaded text comes from this run's log.
        assertTrue(upload.text().contains("系统日志 upload-check-801"));
    }
}
