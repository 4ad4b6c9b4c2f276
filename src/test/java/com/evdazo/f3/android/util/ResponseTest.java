/*
 * Checks how Response reads a reply: the Result and Notice in the XML body decide isResult and
 * getNotice.
 */
package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.stub.Reply;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResponseTest extends AppTestBase {

    private Response reply(String body) throws Exception {
        // The route echoes the body parameter back as XML, so each call gets exactly the reply
        // text it sends.
        backend.route("/test/reply", r -> Reply.text("text/xml; charset=utf-8", r.param("body")));
        ContentValues values = new ContentValues();
        values.put("body", body);
        return new Response().execute(backend.url() + "/test/reply", values);
    }

    @Test
    public void theReplyHeaderDecidesTheResultAndNotice() throws Exception {
        Response ok = reply("<Response><Result>1</Result><Notice>已发送</Notice></Response>");
        assertTrue(ok.isResult());
        assertEquals("已发送", ok.getNotice());

        Response refused = reply("<Response><Result>false</Result><Notice>号码错误</Notice></Response>");
        // Result false counts as failure, yet its notice is still read.
        assertFalse(refused.isResult());
        assertEquals("号码错误", refused.getNotice());

        // A body that is not the expected reply gives false and a fixed notice.
        Response broken = reply("<html>not the reply</ht");
        assertFalse(broken.isResult());
        assertEquals("服务器无响应", broken.getNotice());
    }
}
