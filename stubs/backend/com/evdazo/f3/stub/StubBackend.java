/*
 * Stand-in for the app's servers, which can't be had: the central server (FrameworkA), the module
 * server (PushB, SNSa, Csa, EComB, ecomA, VideoB, shellh...) and the user centre (app/...action).
 * One HTTP server on this machine (the JDK's com.sun.net.httpserver) that serves the paths the app
 * posts to, each area keeping its own in-memory store. Tests start it in-process on a free port;
 * the README's start command runs it beside the app.
 */
package com.evdazo.f3.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubBackend {

    /** Answers one request of a route. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static StubBackend shared;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<Class<?>, Object>();

    /** The one backend of this process (of this Robolectric sandbox), on a free port. */
    public static synchronized StubBackend shared() {
        if (shared == null) {
            shared = new StubBackend(0);
        }
        return shared;
    }

    public StubBackend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub backend cannot listen on port " + port, e);
        }
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        // Each area registers its routes here.
        add(new FrameworkArea(this));
        add(new ShellArea(this));
        add(new VideoArea(this));
        add(new PushbArea(this));
        add(new UserCentreArea(this));
        add(new ShopArea(this));
        add(new CsaArea(this));
        add(new CoreUiArea(this));
        add(new SnsArea(this));
        server.start();
    }

    /** The base address, e.g. http://127.0.0.1:8090 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves a path. Paths are matched without case and with repeated slashes collapsed. */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /** The area object of the given type, for tests that put data into its store. */
    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    private void add(Object area) {
        areas.put(area.getClass(), area);
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/").toLowerCase();
        return p.startsWith("/") ? p : "/" + p;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            if (Boolean.getBoolean("f3.log")) System.out.println("STUB " + request.path + " " + request.params);
            Handler handler = routes.get(normalize(request.path));
            reply = handler == null ? Reply.status(404, "no such path: " + request.path) : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("f3.log")) System.out.println("STUB reply " + reply.status + " " + new String(reply.body, java.nio.charset.StandardCharsets.UTF_8).replace('\n', ' '));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
