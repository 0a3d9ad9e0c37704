// Stand-in for the Xaravan game server: HTTP on the port of ServiceConstant.serverUri, POST /<service name> with the
// client's JSON, answered with the JSON of the client's own model classes (libGDX Json), GET /images/<name> (server/images);
// state is in memory only.
package com.telvatro.server;

import com.badlogic.gdx.utils.*;
import com.sun.net.httpserver.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;
import com.telvatro.tool.versioning.VersionInfo;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

public class GameServer {
    public interface Call<T> {
        Object answer(Account me, T request);
    }

    private static class Route {
        Class<?> type;
        boolean session;
        boolean zip;
        Call<Object> call;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ExecutorService executor;
    private GlobalChat globalChat;

    final Catalog catalog = Catalog.load();
    final Accounts accounts = new Accounts(this);
    final VillageCalls villages = new VillageCalls(this);
    final ArmyCalls army = new ArmyCalls(this);
    final AttackCalls attacks = new AttackCalls(this);
    final ClanCalls clans = new ClanCalls(this);
    final RankCalls ranks = new RankCalls(this);
    final TournamentCalls tournaments = new TournamentCalls(this);
    final ShopCalls shop = new ShopCalls(this);

    public GameServer() {
        accounts.seed();
        tournaments.seed();
    }

    // the server alone, or with --with-game the desktop game too (the server stops when its window closes)
    public static void main(String[] args) {
        GameServer server = new GameServer();
        server.start(URI.create(ServiceConstant.serverUri).getPort());
        System.out.println("Xaravan stand-in server on " + ServiceConstant.serverUri + " (socket.io chat on " + ServiceConstant.globalChatServiceUri + ")");
        if (Arrays.asList(args).contains("--with-game")) {
            com.telvatro.game.xaravan.DesktopLauncher.main(new String[0]);
            server.stop();
            System.exit(0);
        }
    }

    // HTTP on port, the socket.io chat on port + 1, both on loopback
    public void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "xaravan-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        globalChat = new GlobalChat(port + 1);
    }

    public void stop() {
        if (globalChat != null)
            globalChat.stop();
        if (http != null)
            http.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    // a test's own call: purchases verified with this token (or payload) count as paid
    public void markPaid(String token) {
        paid.add(token);
    }

    boolean isPaid(String... tokens) {
        for (String token : tokens)
            if (token != null && paid.contains(token))
                return true;
        return false;
    }

    // a call that needs the caller's working session (request classes extending SessionRequest)
    @SuppressWarnings("unchecked")
    <T> void on(String name, Class<T> type, Call<T> call) {
        add(name, type, (Call<Object>) call, SessionRequest.class.isAssignableFrom(type));
    }

    // a call open to anyone (login, signup, errorlog ...); me is null
    @SuppressWarnings("unchecked")
    <T> void open(String name, Class<T> type, Call<T> call) {
        add(name, type, (Call<Object>) call, false);
    }

    private void add(String name, Class<?> type, Call<Object> call, boolean session) {
        Route route = new Route();
        route.type = type;
        route.call = call;
        route.session = session;
        route.zip = name.equals("getcatalog") || name.equals("gam.getusermap");
        routes.put(name.toLowerCase(), route);
    }

    static Json json() {
        return new Json(JsonWriter.OutputType.json);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String date(long millis) {
        return format().format(new java.util.Date(millis));
    }

    static long time(String date) {
        try {
            return format().parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "bad date: " + date);
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(TimeUtil.SERVER_DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equalsIgnoreCase("ver.json")) {
                VersionInfo info = json().fromJson(VersionInfo.class, "{\"status\":0,\"validVersion\":\"1\",\"lastVersion\":\"1\"}");
                send(exchange, 200, "application/json; charset=UTF-8", json().toJson(info).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("images/")) {
                send(exchange, 200, "image/png", Catalog.bytes(path));
            } else if (path.equalsIgnoreCase("Chat-http")) {
                send(exchange, 200, "application/x-java-serialized-object", clans.dispatch(body));
            } else {
                Route route = routes.get(path.toLowerCase());
                if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 404, "text/plain", ("no service " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer(exchange, route, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Route route, String body) throws IOException {
        Object result;
        try {
            String text = route.zip ? unzip(body) : body;
            Object request = null;
            if (route.type != Object.class && !text.trim().isEmpty()) {
                Json reader = json();
                reader.setIgnoreUnknownFields(true);
                request = reader.fromJson(route.type, text);
            }
            Account me = null;
            if (route.session)
                me = accounts.bySession(request == null ? null : ((SessionRequest) request).getSessionId());
            result = route.call.answer(me, request);
        } catch (ServerError e) {
            send(exchange, 500, "application/json; charset=UTF-8", json().toJson(new ServerError.Body(e)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text;
        if (result instanceof String || result instanceof Boolean || result instanceof Number)
            text = String.valueOf(result);
        else
            text = json().toJson(result);
        if (route.zip)
            text = zip(text);
        send(exchange, 200, route.zip ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        return input.readAllBytes();
    }

    // zlib + base64 with / + = written as %2F %2B %3D (net/HttpService getBase64ZLib / deCodeBase64ZLib)
    static String zip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            deflater.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
                .replace("/", "%2F").replace("+", "%2B").replace("=", "%3D");
    }

    static String unzip(String text) {
        String base64 = text.replace("%2F", "/").replace("%2B", "+").replace("%3D", "=").replaceAll("\\s", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InflaterOutputStream inflater = new InflaterOutputStream(bytes)) {
            inflater.write(Base64.getDecoder().decode(base64));
        } catch (IOException | IllegalArgumentException e) {
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "bad zlib+base64 body");
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
