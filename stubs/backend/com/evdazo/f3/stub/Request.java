/*
 * Part of the stub backend (see StubBackend): one request as the app sends it. Parameters come from
 * the query string and from a urlencoded or multipart body; a multipart file part is kept as bytes.
 */
package com.evdazo.f3.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {

    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final byte[] body;

    Request(String method, String path, byte[] body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    /** A parameter by name, ignoring case; the default when it is missing. */
    public String param(String name, String def) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return def;
    }

    public String param(String name) {
        return param(name, "");
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    static Request read(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), r.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(r.text(), r.params);
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        return r;
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
