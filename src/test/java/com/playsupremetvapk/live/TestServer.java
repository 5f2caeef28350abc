package com.playsupremetvapk.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** A local HTTP server on the loopback address that answers the app's calls in tests. */
public class TestServer implements AutoCloseable {
    /** One request as the server saw it: method, path with query, and body. */
    public static class Call {
        public final String method;
        public final String uri;
        public final String body;

        Call(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }
    }

    /**
     * Written from the server's thread, read from the test thread.
     */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Function<Call, String>> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 takes a free port; backlog 0 takes the system default. Only the loopback address
        // listens.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Answers requests whose path (without query) equals {@code path}; a null answer gives 404. */
    public TestServer on(String path, Function<Call, String> answer) {
        routes.put(path, answer);
        return this;
    }

    public TestServer on(String path, String body) {
        return on(path, call -> body);
    }

    /** The calls whose path with query contains {@code part}. */
    public long count(String part) {
        return calls.stream().filter(c -> c.uri.contains(part)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        try (InputStream body = exchange.getRequestBody()) {
            body.transferTo(in);
        }
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().toString(), in.toString(StandardCharsets.UTF_8));
        calls.add(call);
        // Routes match the path alone; the recorded uri keeps the query.
        Function<Call, String> route = routes.get(exchange.getRequestURI().getPath());
        String answer = route == null ? null : route.apply(call);
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        // Length -1 sends no body, while 0 would mean chunked, so an empty answer gives 200 with
        // no body.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until {@code done} holds, failing after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs work posted to the main looper; the sleep gives background threads time to post
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
