/*
 * Runs one HttpServer on the loopback address, at a port the system picks because 0 is passed,
 * with three routes. /ver.json answers with whatever verJson holds when the request arrives, and
 * /Chat-http hands each request to the next queued handler. Every other path is relayed to a
 * GameServer that is started on first use. start publishes its address through the xaravan.server
 * property and then asserts that ServiceConstant.serverUri picked it up, so it has to run before
 * anything loads ServiceConstant.
 */
package com.telvatro.game.xaravan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;
import com.telvatro.server.GameServer;
import com.telvatro.server.TestServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;

// the game server as the Android tests need it, on a free loopback port: ver.json, the chat dispatch answered
// by handlers the test queues (one a request), and the game's calls passed on to the stand-in game server
final class LoopbackServer {
    /**
     * volatile so a value a test sets is seen by the server's handler thread on the next request;
     * until then "{}" is served.
     */
    static volatile String verJson = "{}";
    static final Queue<HttpHandler> chatHandlers = new ConcurrentLinkedQueue<>();

    private static HttpServer server;
    private static String gameServer;

    private LoopbackServer() {
    }

    // once a sandbox: its ServiceConstant reads the address when it loads; the property is then put back
    static synchronized void start() throws IOException {
        // Later calls return at once, so the server and the property check happen only once per
        // JVM.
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
        // remove takes the queue's head, so each chat request uses up exactly one queued handler;
        // with the queue empty it throws NoSuchElementException instead of answering.
        server.createContext("/Chat-http", exchange -> chatHandlers.remove().handle(exchange));
        // HttpServer picks the context with the longest matching prefix, so "/" only receives
        // paths the two routes above don't match.
        server.createContext("/", LoopbackServer::toGameServer);
        server.start();

        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String before = System.getProperty("xaravan.server");
        System.setProperty("xaravan.server", address);
        try {
            assertEquals("ServiceConstant was loaded before the server started", address, ServiceConstant.serverUri);
        } finally {
            // Restored in finally, so even a failed assertion leaves the JVM's earlier setting as
            // it was.
            if (before == null)
                System.clearProperty("xaravan.server");
            else
                System.setProperty("xaravan.server", before);
        }
    }

    private static void toGameServer(HttpExchange exchange) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(gameServer() + exchange.getRequestURI().getPath().substring(1)).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        // With output enabled, getOutputStream sends the request body on, even when it is empty.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(exchange.getRequestBody().readAllBytes());
        }
        int status = connection.getResponseCode();
        byte[] body;
        // For a status of 400 or more, HttpURLConnection throws from getInputStream, so the body
        // is read from the error stream instead.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            body = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
        // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // started at the first call, on ports of its own
    private static synchronized String gameServer() {
        // synchronized, so two relayed requests arriving together still start only one GameServer;
        // later calls reuse the same address.
        if (gameServer == null) {
            int port = TestServer.freePortPair();
            new GameServer().start(port);
            gameServer = "http://127.0.0.1:" + port + "/";
        }
        return gameServer;
    }
}
