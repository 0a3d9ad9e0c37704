package com.telvatro.game.xaravan;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.splash.stages.HomeStage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.server.TestServer;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.RegisterWindow;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// the desktop start's game (DesktopLauncher.createGame()) under libGDX's headless backend against the stand-in server,
// taken once a JVM by a new player from the splash through the language choice and sign-up to the village
public final class HeadlessGame {
    /**
     * set only once the village is reached; while it is null a call of village() starts the game
     */
    private static String player;
    /**
     * written by the game thread's uncaught-exception handler and read by the test threads in
     * onGame
     */
    private static volatile Throwable crash;

    private HeadlessGame() {
    }

    // the name of the player now in the village
    public static synchronized String village() throws Exception {
        // synchronized so two test classes calling at once still get one HeadlessApplication
        if (player != null)
            return player;
        // the server is up before the game is created
        TestServer.server();
        // the headless backend runs the game loop on a thread of its own, so this returns at once
        // and every later step waits on that thread
        new HeadlessApplication(new Sized(DesktopLauncher.createGame()), new HeadlessApplicationConfiguration());
        // tap waits until the splash has built the language button
        tap(() -> button(ui(), "فارسی"));
        // as a player would: the version check has answered (StartGame's onValid casts the screen's stage to HomeStage)
        await(() -> ((HomeStage) ((DefaultScreen) StartGame.game.getScreen()).getUiStage()).isOk);
        // the label comes from the bundle now loaded, so it matches the language just picked
        tap(() -> button(ui(), text("registerWithUserPass")));
        // filled and sent in one job so the window cannot change between the two
        onGame(() -> {
            RegisterWindow window = all(ui(), RegisterWindow.class).get(0);
            List<GameTextField> fields = all(window, GameTextField.class);
            // the fields in tree order; the second and third get the same text
            fields.get(0).setText("newcomer");
            fields.get(1).setText("secret1");
            fields.get(2).setText("secret1");
            return click(button(window, text("register")));
        });
        // up to 60 seconds for sign-up, loading and the catalog download to end on the home screen
        await(() -> StartGame.game.getScreen() instanceof HomeWorldScreen);
        // the typed name, which tests turn into a user id through TestServer
        return player = "newcomer";
    }

    // the root of the screen's UI stage
    public static Actor ui() {
        Screen screen = StartGame.game.getScreen();
        // null for any other screen, or before the first one; all() then finds nothing, so probes
        // keep waiting instead of throwing
        return screen instanceof DefaultScreen ? ((DefaultScreen) screen).getUiStage().getRoot() : null;
    }

    public static String text(String key) {
        return UIAssetManager.resourceBundle.get(key);
    }

    // runs on the game's thread and waits for it
    public static <T> T onGame(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // the job runs at the game thread's next frame; whatever it throws comes back through the
        // future
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // once the game thread has crashed, any failure here, the job's own or a timeout, is
            // reported as that crash
            if (crash != null)
                throw new AssertionError("the game crashed", crash);
            throw e;
        }
    }

    // probes on the game's thread until the answer is neither null nor false
    public static <T> T await(Callable<T> probe) throws Exception {
        // at most 60 seconds in all, each probe itself bounded by onGame's 10 seconds
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            T value = onGame(probe);
            // only null and Boolean.FALSE mean not yet: 0 or an empty list is returned; a probe
            // that throws ends the wait at once
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting on the game, at " + StartGame.game.getScreen());
    }

    // taps the actor once the probe finds it
    public static void tap(Callable<? extends Actor> probe) throws Exception {
        Actor actor = await(probe);
        // the actor found is clicked in a later job of its own
        onGame(() -> click(actor));
    }

    // on the game's thread: fires the click listeners as a tap would
    public static boolean click(Actor actor) {
        // calls clicked() directly: no hit test, and neither visibility nor the disabled state is
        // checked; an actor with no ClickListener gets nothing
        for (EventListener listener : actor.getListeners())
            if (listener instanceof ClickListener)
                ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
        // true so the click can be onGame's answer, and await takes it as done
        return true;
    }

    public static TextButton button(Actor root, String text) {
        // first match in depth-first order; null when none matches or root is null, which await
        // reads as not yet
        for (TextButton button : all(root, TextButton.class))
            if (text.equals(button.getText().toString()))
                return button;
        return null;
    }

    public static <T> List<T> all(Actor actor, Class<T> type) {
        // pre-order: the actor itself, then each child's subtree in child order
        List<T> found = new ArrayList<>();
        if (actor == null)
            return found;
        if (type.isInstance(actor))
            found.add(type.cast(actor));
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren())
                found.addAll(all(child, type));
        return found;
    }

    // the game in a 1280x720 window with a stand-in GL, starting as a first run (no saved player or catalog)
    private static final class Sized implements ApplicationListener {
        private final ApplicationListener game;
        private final MockGraphics graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }
        };

        Sized(ApplicationListener game) {
            this.game = game;
        }

        @Override
        public void create() {
            // create() runs on the game's loop thread, so its uncaught exceptions land in crash
            // for onGame to report
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
            // set before the game is created, as it reads the size; render() moves this object's
            // frame time on
            Gdx.graphics = graphics;
            // the UI scale as Constants computes it when first loaded, which an earlier test of this JVM may have done with no screen
            Constants.r = Math.max(graphics.getWidth() / 1280f, graphics.getHeight() / 720f);
            // a GL that does nothing: shaders compile and programs link (status 1), any other
            // queried value is 0, the texture limit is 4096
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                if (name.equals("glGetIntegerv") && (int) args[0] == GL20.GL_MAX_TEXTURE_SIZE)
                    ((IntBuffer) args[1]).put(0, 4096);
                Class<?> type = method.getReturnType();
                if (type == int.class)
                    return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                // void and object-returning calls return null
                return type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
            });
            // a first run: the saved user and the downloaded catalog are gone before the game
            // starts, and the cleared prefs are flushed to disk
            UserData.getUserData().clear();
            UserData.userData.clear();
            UserData.userData.flush();
            Gdx.files.local(CatalogData.CATALOG_LOCAL_PATH).delete();
            // created only after the graphics, the GL and the scale are in place
            game.create();
        }

        @Override
        public void render() {
            // advances delta time each frame so timed actions can end
            graphics.updateTime();
            game.render();
        }

        @Override
        public void resize(int width, int height) {
            game.resize(width, height);
        }

        @Override
        public void pause() {
            game.pause();
        }

        @Override
        public void resume() {
            game.resume();
        }

        @Override
        public void dispose() {
            game.dispose();
        }
    }
}
