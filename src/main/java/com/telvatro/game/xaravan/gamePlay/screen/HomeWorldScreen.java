/*
 * The player's own base screen. It keeps a static reference to the last instance created and
 * builds input routing from a swap listener, a gesture detector and listener, the upper effect
 * stage, the UI stage and the game play stage. That input goes through an InputMultiplexer wrapped
 * in ExceptionInProcessor. The normal, UI and move modes each rebuild or trim that multiplexer. It
 * also centers the camera on the town hall when the transition finishes, reacts to an accepted
 * clan request push, and pauses or resumes the chat service with the screen's lifecycle.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.listeners.MoveListener;
import com.telvatro.game.xaravan.gamePlay.listeners.NormalModeMoveListener;
import com.telvatro.game.xaravan.gamePlay.listeners.SwapListener;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.SocketService;

public class HomeWorldScreen extends WorldScreen {

    /**
     * Overwritten by each constructor call, so it always points to the most recently built home
     * screen.
     */
    public static HomeWorldScreen instance;
    public SwapListener swapListener;
    MoveListener normalModeMoveListener;

    public HomeWorldScreen(GameInfo gameInfo) {
        super(gameInfo, ScreenModeEnum.normal);
        instance = this;
        // Clears any previously drawn actor path on the ground stage before drawing it again.
        groundStage.clearActorPath();
        groundStage.drawPath();
    }

    @Override
    public void show() {
        super.show();

        GameMusicManager.playBackGroundMusic();
    }

    @Override
    protected void fadeOutComplete() {
        // Uses the town hall's position plus its origin offset, so the camera targets the
        // building's origin point rather than its lower left corner.
        Vector2 center = new Vector2(gamePlayInfo.getTownHallActor().getX() + gamePlayInfo.getTownHallActor().getOriginX(), gamePlayInfo.getTownHallActor().getY() + gamePlayInfo.getTownHallActor().getOriginY());
        gestureListener.changePos(center, 5);
        super.fadeOutComplete();
    }

    @Override
    public void onPush(SocketService.PushType type) {
        if (type == SocketService.PushType.CLAN_REQUEST_ACCEPTED) {

            // Takes the first value stored under map type 18 and casts it to ClanActor; an empty
            // entry makes the array index fail.
            ClanActor clanActor = (ClanActor) gamePlayInfo.mapTypes.get(18).values().toArray()[0];
            clanActor.joinClan();

            MessageManager.getInstance().dispatchMessage(4004, this);
            // The joined message is formatted with the clan name already held in
            // LoadStage.gameInfo.
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.format("clan.join.youJoined", LoadStage.gameInfo.clanInfo.getName())
            );
        }
    }

    @Override
    protected void initUiStages() {
        uiStage = new UIStage(this);
    }

    @Override
    protected void initListeners() {
        gestureListener = new GamePlayGestureListener(camera);
        //Detect Gestures
        gestureDetector = new GestureDetector(gestureListener);

        swapListener = new SwapListener();

        normalModeMoveListener = new NormalModeMoveListener();
        gamePlayStage.addListener(normalModeMoveListener);

        // An InputMultiplexer offers each event to its processors in order until one returns true,
        // so here the UI stage gets first chance and the game play stage gets the last.
        screenListener = new InputMultiplexer(uiStage, swapListener, gestureDetector, gestureListener, upEffectStage, gamePlayStage);
        Gdx.input.setInputProcessor(new ExceptionInProcessor(screenListener));
    }

    @Override
    public void normalListenerActive() {
        System.out.println("normalListenerActive");
        // Removes every listener on the root, then re-adds only the normal move listener, so
        // calling this twice does not stack duplicates.
        gamePlayStage.getRoot().clearListeners();
        gamePlayStage.addListener(normalModeMoveListener);
        screenListener.clear();

        screenListener.addProcessor(swapListener);
        screenListener.addProcessor(gestureDetector);
        screenListener.addProcessor(gestureListener);
        screenListener.addProcessor(upEffectStage);
        // In this rebuilt order the UI stage comes after the upper effect stage, not first as in
        // initListeners.
        screenListener.addProcessor(uiStage);
        screenListener.addProcessor(gamePlayStage);
    }

    @Override
    public void uiListenerActive() {
        System.out.println("uiListenerActive");
        // Leaves only the UI stage in the multiplexer, so world gestures, swaps and stage touches
        // stop while a dialog is open.
        screenListener.removeProcessor(swapListener);
        screenListener.removeProcessor(upEffectStage);
        screenListener.removeProcessor(gestureDetector);
        screenListener.removeProcessor(gestureListener);
        screenListener.removeProcessor(gamePlayStage);
    }

    public void moveListenerActive() {
        // Unlike normalListenerActive, this does not re-add the normal move listener to the game
        // play stage.
        gamePlayStage.getRoot().clearListeners();
        System.out.println("moveListenerActive");
        screenListener.clear();
        screenListener.addProcessor(swapListener);
        screenListener.addProcessor(gestureDetector);
        screenListener.addProcessor(gestureListener);
        screenListener.addProcessor(uiStage);
        screenListener.addProcessor(upEffectStage);
        screenListener.addProcessor(gamePlayStage);
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * Drops the shared isometric cell info and detaches the global input processor, so no further
     * events reach this screen's listeners.
     */
    public void removeInstance() {
        WorldIsometricUtil.cellInfo = null;
        Gdx.input.setInputProcessor(null);
        if (screenListener != null) {
            screenListener.clear();
        }
    }

    public enum GameMode {
        NORMAL, MOVE
    }

    /**
     * Each lifecycle change is passed on to the game's chat service; hide pauses it just as pause
     * does.
     */
    @Override
    public void resume() {
        super.resume();
        StartGame.game.getChatService().resume();
    }

    @Override
    public void pause() {
        super.pause();
        StartGame.game.getChatService().pause();
    }

    @Override
    public void hide() {
        super.hide();
        StartGame.game.getChatService().pause();
    }
}
