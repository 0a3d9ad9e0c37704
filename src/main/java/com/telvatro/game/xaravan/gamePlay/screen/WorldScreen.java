/*
 * Base screen for the world view: each constructor stores the game data and mode, then init seeds
 * the shared random generator from the user id, prepares the isometric map and builds four world
 * stages on one screen viewport, while subclasses supply the UI stage and the listeners. Each
 * frame, render updates messages, gestures, the camera and the HTTP queue, then acts and draws the
 * ground, ground effect, gameplay, up effect and UI stages in that order, so later stages paint
 * over earlier ones. Pause and resume compare timestamps to expire long absences in normal mode.
 * Both clear methods release stages, timers, textures and static helpers and reset the static
 * instance to null.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.GamePlayInfo;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.logic.attack.DropWorldData;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.ReplyModel;
import com.telvatro.game.xaravan.gamePlay.stage.GamePlayStage;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.gamePlay.stage.GroundStage;
import com.telvatro.game.xaravan.gamePlay.stage.UpEffectStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.SocketService;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;
import java.util.Random;

public abstract class WorldScreen extends TScreen implements DefaultScreen {

    public GamePlayStage gamePlayStage;
    public UpEffectStage upEffectStage;
    public GroundEffectStage groundEffectStage;
    public GroundStage groundStage;
    private long pausetime;
    public GamePlayInfo gamePlayInfo;
    /**
     * Holds the screen that last ran init; both clear methods set it back to null.
     */
    public static WorldScreen instance;
    public SpriteBatch batch = new SpriteBatch();
    private BitmapFont font = new BitmapFont();
    /**
     * Multiplies the frame delta in render, so 2 makes every stage act with twice the elapsed
     * time.
     */
    public float speed = 1;
    /**
     * camera in world setting
     * user can move,swipe and scale camera Object
     */
    protected OrthographicCamera camera;
    /**
     * code system input
     * button back
     * back every stage by this listener
     */
    protected InputMultiplexer screenListener;
    /**
     * base flow input
     * DragListener
     * TapListener
     * ZommListener (can scaling camera world in pan instance)
     */
    public GamePlayGestureListener gestureListener;
    protected GestureDetector gestureDetector;
    /**
     * screen viewport shared by the world stages
     */
    protected Viewport viewPort;
    private boolean enableFpsLimit = false;


    /**
     * gameInfo must be set before init, because init reads gameInfo.userInfo to seed the random
     * generator; replyModel stays null with this constructor.
     */
    public WorldScreen(GameInfo gameInfo, ScreenModeEnum screenModeEnum) {
        this.gameInfo = gameInfo;
        this.screenModeEnum = screenModeEnum;
        init();
        // The font is scaled by Constants.r only after init has finished.
        font.getData().scale(Constants.r);
    }

    /**
     * Because init runs from this constructor, subclass overrides of initUiStages and
     * initListeners run before the subclass's own field initializers and constructor body.
     */
    public WorldScreen(GameInfo gameInfo, ScreenModeEnum screenModeEnum, ReplyModel replyModel) {
        this.replyModel = replyModel;
        this.gameInfo = gameInfo;
        this.screenModeEnum = screenModeEnum;
        init();
        font.getData().scale(Constants.r);
    }

    protected  void init(){

        LoadStage.gameInfo.resources.registerTelegraph();
        // Seeding with the user id gives the same user the same random sequence each time a world
        // screen is built.
        CommonUtil.randomSafe = new Random(gameInfo.userInfo.getUserId());
        gamePlayInfo = new GamePlayInfo();
        instance = this;

        // The viewport is created before the stages because all four world stages are built on
        // this single instance.
        viewPort = getScreenViewport();

        WorldIsometricUtil.apply();

        initStages();

        initListeners();

        WorldIsometricUtil.manualCreateNewWorldMap();

    }

    /**
     * initUiStages runs last and must assign uiStage, since render and getUiStage use it without a
     * null check.
     */
    protected void initStages() {
        groundStage = new GroundStage(viewPort);
        groundEffectStage = new GroundEffectStage(viewPort);
        upEffectStage = new UpEffectStage(viewPort);
        gamePlayStage = new GamePlayStage(viewPort);
        gamePlayStage.initStage();
        initUiStages();
    }

    /**
     * Besides returning the viewport, this assigns camera, which render and resize then use
     * directly; an override must still set camera.
     */
    protected Viewport getScreenViewport() {
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        return new ScreenViewport(camera);
    }



    protected abstract void initListeners();

    protected abstract void initUiStages();


    @Override
    public Stage getUiStage() {
        return uiStage;
    }

    @Override
    public void show() {
        // Hack-app detection runs each time the screen is shown and again on every resume.
        fadeOut();
        checkHackApps();

    }


    public abstract void normalListenerActive();

    public abstract void uiListenerActive();


    public DropWorldData dropWorldData;
    public GameInfo gameInfo;

    public ScreenModeEnum screenModeEnum;
    public ReplyModel replyModel;
    public Stage uiStage;

    /**
     * render every frame for update entire Object
     *
     * @param delta frame time, scaled by speed
     */
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0.5f, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Queued telegrams are dispatched before any stage acts in this frame.
        MessageManager.getInstance().update();

        // The scaled delta feeds every stage and super.render; for example, delta 0.016 with speed
        // 2 gives 0.032.
        final float deltaTime = delta * speed;
        gestureListener.update();
        camera.update();

        HttpServiceQueue.getInstance().update();

        // draw ground keep it static
        {
            groundStage.act(deltaTime);
            // Only the ground and UI stages apply a viewport; the three middle stages share
            // viewPort with the ground stage, so its apply still holds for them.
            groundStage.getViewport().apply();
            groundStage.draw();
        }

        // draw ground effect keep it static
        {
            groundEffectStage.act(deltaTime);
            groundEffectStage.draw();
        }

        // draw GameObject
        {
            gamePlayStage.act(deltaTime);
            // Stage.draw begins its batch, and SpriteBatch.begin throws if a batch is already
            // drawing, so any batch left open is ended first.
            if (gamePlayStage.getBatch().isDrawing()) {
                gamePlayStage.getBatch().end();
            }
            gamePlayStage.draw();
        }


        // draw up effect
        {
            upEffectStage.act(deltaTime);
            if (upEffectStage.getBatch().isDrawing()) {
                upEffectStage.getBatch().end();
            }
            upEffectStage.draw();

        }

        // draw ui board
        {
            uiStage.act(deltaTime);
            // The UI viewport is applied again because it is sized separately in resize and
            // differs from the world viewport.
            uiStage.getViewport().apply();
            if (uiStage.getBatch().isDrawing()) {
                uiStage.getBatch().end();
            }
            uiStage.draw();
        }

        super.render(deltaTime);


    }

    /**
     * update the viewports and recenter the camera on resize
     *
     * @param width  width of its screen in resize
     * @param height height of its screen in resize
     */
    @Override
    public void resize(int width, int height) {

        // Only viewPort is updated here; the other three world stages draw through the same
        // viewport.
        viewPort.update(width, height);

        // uiStage is null if initUiStages has not assigned it.
        if (uiStage != null) {
            uiStage.getViewport().update(width, height);
        }

        // Resetting the camera to the window size and centring it on the world midpoint discards
        // any pan the user made before the resize.
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.x = Constants.WORLD_WIDTH / 2;
        camera.position.y = Constants.WORLD_HEIGHT / 2;

    }

    /**
     * remember the time the game was paused
     */
    @Override
    public void pause() {

        // Recorded here so resume can measure how long the game was away.
        pausetime = TimeUtil.currentTimeMillis();

    }

    /**
     * on resume from minimize program
     * show the expire dialog if paused for more than three minutes in normal mode
     */
    @Override
    public void resume() {
        // finishTime is now minus 180000 ms, so the session expires only after a pause longer than
        // three minutes: paused at 1,000,000 and resumed at 1,200,000 gives 1,020,000 > 1,000,000,
        // so it expires.
        long finishTime = TimeUtil.currentTimeMillis() - (3 * 60) * 1000;

        // pausetime != 0 skips expiry when resume comes without an earlier pause; in other screen
        // modes, only the music resumes.
        if (finishTime > pausetime && pausetime != 0 && screenModeEnum == ScreenModeEnum.normal) {

            GameMusicManager.stop();

            UiFactory.showExpireDialog(UIAssetManager.resourceBundle.get("bundle.expireSession"), uiStage);

        } else if (GameMusicManager.isSoundEnabled()) {
            GameMusicManager.play();
        }

        checkHackApps();

    }

    /**
     * Runs only on Android when a package callback exists, and tests the package names in a fixed
     * order. Only the first match shows an error dialog. The last branch fires when
     * checkXaravanPackage returns false. The dialog is shown on the UI stage, and nothing here
     * stops play.
     */
    private void checkHackApps() {

        if (StartGame.game.getPlatform() == GamePlatform.ANDROID && StartGame.game.getGetPackageCallback() != null) {

            if (StartGame.game.getGetPackageCallback().check("cn.mm.gk")) {

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " GameKiller", getUiStage());

            } else if (StartGame.game.getGetPackageCallback().check("catch_.me_.if_.you_.can_")) {

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " GameGuardian", getUiStage());

            } else if (StartGame.game.getGetPackageCallback().check("org.sbtools.gamehack")) {

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " GameHacker", getUiStage());

            } else if (StartGame.game.getGetPackageCallback().check("org.creeplays.hack")) {

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " CreeHack", getUiStage());

            } else if (StartGame.game.getGetPackageCallback().check("com.cih.game_cih")) {

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " GameCIH", getUiStage());

            } else if (!StartGame.game.getGetPackageCallback().checkXaravanPackage()){

                UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("hackAlarm") + " Copy APK", getUiStage());

            }

        }

    }

    /**
     * pause the music when the screen is hidden
     */
    @Override
    public void hide() {
        GameMusicManager.pause();
    }


    /**
     * clear all batch and user objects from game
     */
    @Override
    public void dispose() {
        // The normal path runs clearGamePlayData, which removes prize actors before clearing
        // gamePlayInfo.
        clearGamePlayData();
    }

    /**
     * clear all batch and user objects from game
     */
    public void forceDispose(){
        // Uses the forced cleanup path, which calls gamePlayInfo.clearForce and removes no prize
        // actors.
        clearGamePlayDataForce();
    }

    /**
     * Same order as clearGamePlayData. Messages are cleared and telegraph listeners unregistered
     * to pair with the registration in init. Then come timers and textures, then the null-checked
     * stage disposal and the static helpers, and finally the input multiplexer.
     */
    public void clearGamePlayDataForce(){
        PointerTutorial.dispose();

        MessageManager.getInstance().clear();
        LoadStage.gameInfo.resources.unregisterTelegraph();

        if (gamePlayInfo != null) {
            gamePlayInfo.clearForce();

        }

        // Clears every task on the global Timer instance, not only those this screen scheduled.
        Timer.instance().clear();
        TextureUtil.dispose();

        gameInfo = null;
        gamePlayInfo = null;

        if (groundStage != null) {
            groundStage.dispose();
        }

        if (gamePlayStage != null) {
            gamePlayStage.dispose();

        }

        if (upEffectStage != null) {

            upEffectStage.dispose();

        }

        if (groundEffectStage != null) {
            groundEffectStage.dispose();

        }

        if (uiStage != null) {

            uiStage.dispose();

        }


        WorldIsometricUtil.dispose();
        PathUtil.dispose();

        // Clearing removes every processor from the active multiplexer, whoever added it; any
        // other processor type is left in place.
        if (Gdx.input.getInputProcessor() instanceof InputMultiplexer) {
            InputMultiplexer inputMultiplexer = (InputMultiplexer) Gdx.input.getInputProcessor();
            inputMultiplexer.clear();
        }

        instance = null;
    }

    public void clearGamePlayData() {
        PointerTutorial.dispose();

        MessageManager.getInstance().clear();
        LoadStage.gameInfo.resources.unregisterTelegraph();

        if (gamePlayInfo != null) {
            // Prize actors are copied into a new list first, so removing them cannot disturb the
            // iteration if remove alters the prize map.
            for (PrizeBaseActor prizeBaseActor : new ArrayList<PrizeBaseActor>(gamePlayInfo.getPrizeMap().values())) {
                prizeBaseActor.remove();
            }
            gamePlayInfo.clear();

        }

        Timer.instance().clear();
        TextureUtil.dispose();

        gameInfo = null;
        gamePlayInfo = null;

        if (groundStage != null) {
            groundStage.dispose();
        }

        if (gamePlayStage != null) {
            gamePlayStage.dispose();

        }

        if (upEffectStage != null) {

            upEffectStage.dispose();

        }

        if (groundEffectStage != null) {
            groundEffectStage.dispose();

        }

        if (uiStage != null) {

            uiStage.dispose();

        }


        WorldIsometricUtil.dispose();
        PathUtil.dispose();

        if (Gdx.input.getInputProcessor() instanceof InputMultiplexer) {
            InputMultiplexer inputMultiplexer = (InputMultiplexer) Gdx.input.getInputProcessor();
            inputMultiplexer.clear();
        }

        instance = null;
    }

    public abstract void onPush(SocketService.PushType pushType);





}
