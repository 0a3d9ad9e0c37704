package com.telvatro.server;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.net.HttpStatus;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SignUpRequest;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;
import com.telvatro.tool.versioning.ResultListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

// shared by the tests: libGDX's headless backend and the stand-in game server, started once a JVM on free loopback
// ports (xaravan.server is set before ServiceConstant is first loaded), and a way to make a client call and wait
public final class TestServer {
    /**
     * Created on first use and kept for the rest of the JVM.
     */
    private static GameServer server;
    private static final AtomicInteger names = new AtomicInteger();

    private TestServer() {
    }

    /**
     * Synchronized so concurrent first calls start the app, the game and the server only once.
     */
    public static synchronized GameServer start() {
        if (Gdx.app == null)
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        if (StartGame.game == null)
            new StartGame(GamePlatform.DESKTOP, null, null, new TestGameService(), null, null);
        return server();
    }

    // the server alone, for a test that runs the game itself
    public static synchronized GameServer server() {
        if (server != null)
            return server;
        // Set only when absent; the server reads its port back from ServiceConstant.serverUri.
        if (System.getProperty("xaravan.server") == null)
            System.setProperty("xaravan.server", "http://127.0.0.1:" + freePortPair() + "/");
        server = new GameServer();
        // The port comes from serverUri, so an externally set xaravan.server is honoured as well.
        server.start(URI.create(ServiceConstant.serverUri).getPort());
        return server;
    }

    // a port whose next port is free too (the socket.io chat)
    public static int freePortPair() {
        // Up to 20 tries before giving up.
        for (int i = 0; i < 20; i++) {
            try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                 ServerSocket second = new ServerSocket(first.getLocalPort() + 1, 1, InetAddress.getLoopbackAddress())) {
                return first.getLocalPort();
            } catch (IOException e) {
                // the next port is taken: try another pair
            }
        }
        throw new IllegalStateException("no free pair of loopback ports");
    }

    // runs one GameService call through the real transport, pumping the call queue until it answers
    // (when a game is running, on its thread, whose screen pumps the queue)
    public static <T> T call(Consumer<ICallbackService<T>> call) throws GeneralException {
        start();
        // A game with a screen pumps the queue itself; without one, this thread does.
        boolean game = StartGame.game.getScreen() != null;
        CompletableFuture<T> answer = new CompletableFuture<>();
        ICallbackService<T> callback = new ICallbackService<T>() {
            @Override
            public void successful(HttpStatus httpStatus, T result) {
                answer.complete(result);
            }

            @Override
            public void failed(GeneralException exception, String service) {
                // A failure finishes the queue's current task here so later calls are not held
                // behind it.
                HttpServiceQueue.getInstance().finishTask();
                answer.completeExceptionally(exception);
            }
        };
        if (game) {
            // With a game running, the call is made on its thread.
            Gdx.app.postRunnable(() -> call.accept(callback));
        } else {
            // Clears any task left over from an earlier call before queuing this one.
            HttpServiceQueue.getInstance().reset();
            call.accept(callback);
        }
        // Waits up to 20 s, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            if (!game)
                HttpServiceQueue.getInstance().update();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
        }
        try {
            // The answer is done by now or never will be; a timeout becomes "no answer".
            return answer.get(1, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A GeneralException is rethrown as is, so tests can check its code and type.
            if (e.getCause() instanceof GeneralException)
                throw (GeneralException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("no answer", e);
        }
    }

    // a new account (starter village) through the client's signup call
    public static LoginResponse signup() throws GeneralException {
        SignUpRequest request = new SignUpRequest();
        // The nanoTime part and a per-JVM counter keep names distinct between calls and runs.
        request.setUserName("player" + System.nanoTime() % 100000 + "x" + names.incrementAndGet());
        request.setPassword("secret");
        return call(callback -> GameService.signup(request, callback));
    }

    // the id of the stand-in server's account of that name, or null
    public static Long userId(String userName) {
        Account account = server().accounts.byName(userName);
        return account == null ? null : account.userId;
    }

    // time passes for one entity of a player: its maker's last release moves back (test setup only)
    public static void age(long userId, long entityId, long millis) {
        BaseEntity entity = start().accounts.byId(userId).village.entity(entityId);
        // Moving the release date back by millis makes the maker look that much older.
        entity.setReleaseDate(GameServer.date(GameServer.time(entity.getReleaseDate()) - millis));
    }

    private static class TestGameService implements com.telvatro.tool.GameService {
        @Override
        public void sendScore(int score) {
        }

        @Override
        public void check(ResultListener listener) {
            // Every check passes.
            listener.onValid();
        }

        @Override
        public long timeInMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public void openUrl(String s) {
        }

        @Override
        public void showHint(String s) {
        }

        @Override
        public void payment(Integer total, String topInfo, String details, String imagLink, Long orderId) {
        }
    }
}
