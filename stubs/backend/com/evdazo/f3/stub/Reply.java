/*
 * Part of the stub backend (see StubBackend): one answer, with the helpers for the formats the app
 * parses (JSON text, the XML reply with its Result and Notice header, raw bytes).
 */
package com.evdazo.f3.stub;

import java.nio.charset.StandardCharsets;

public class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(Object json) {
        return text("application/json; charset=utf-8", String.valueOf(json));
    }

    public static Reply text(String contentType, String text) {
        return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    public static Reply status(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The XML reply that util.Response parses: &lt;Response&gt;&lt;Result&gt;true|false&lt;/Result&gt;
     * &lt;Notice&gt;...&lt;/Notice&gt; followed by the given inner elements (already XML).
     */
    public static Reply xml(boolean result, String notice, String innerXml) {
        return text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result>" + result
                + "</Result><Notice>" + escape(notice) + "</Notice>" + (innerXml == null ? "" : innerXml) + "</Response>");
    }

    /** One element with escaped text, for building innerXml. */
    public static String el(String name, Object value) {
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    public static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
