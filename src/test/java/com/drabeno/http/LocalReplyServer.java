package com.drabeno.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server on a free port, set as Configuration.apiUrl while it runs. It answers
 * every request with the status and JSON body last set, and keeps the last request's URI and body.
 */
public class LocalReplyServer {

    private final HttpServer server;
    private final String savedApiUrl = Configuration.apiUrl;
    public volatile int status = 200;
    public volatile String body = "";
    public volatile String lastUri;
    public volatile String lastBody;

    public LocalReplyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastUri = exchange.getRequestURI().toString();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        Configuration.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php/";
    }

    public void stop() {
        Configuration.apiUrl = savedApiUrl;
        server.stop(0);
    }

    /** Runs the main looper, where loopj answers, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
