package com.telvatro.game.xaravan;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;

// the game server as the Android tests need it, on a free loopback port: ver.json, and the chat dispatch answered
// by handlers the test queues (one a request)
final class LoopbackServer {
    static volatile String verJson = "{}";
    static final Queue<HttpHandler> chatHandlers = new ConcurrentLinkedQueue<>();

    private static HttpServer server;

    private LoopbackServer() {
    }

    // once a sandbox: its ServiceConstant reads the address when it loads; the property is then put back
    static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ver.json", exchange -> {
            byte[] body = verJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/Chat-http", exchange -> chatHandlers.remove().handle(exchange));
        server.start();

        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String before = System.getProperty("xaravan.server");
        System.setProperty("xaravan.server", address);
        try {
            assertEquals("ServiceConstant was loaded before the server started", address, ServiceConstant.serverUri);
        } finally {
            if (before == null)
                System.clearProperty("xaravan.server");
            else
                System.setProperty("xaravan.server", before);
        }
    }
}
