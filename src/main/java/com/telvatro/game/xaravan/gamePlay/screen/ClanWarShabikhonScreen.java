/*
 * Runs the clan war battle view. It replaces the base initialisation so that the war isometric
 * layout is applied before a WarGroundStage is built, and it has no UI stage of its own. Each
 * frame clears to green, dispatches gdx-ai messages, updates the camera and the HTTP request
 * queue, then acts and draws only the ground stage. The listener switch methods are empty, so the
 * input set built at start stays fixed.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.input.GestureDetector;
import com.telvatro.game.xaravan.gamePlay.GamePlayInfo;
import com.telvatro.game.xaravan.gamePlay.listeners.AttackShabikhonListener;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackListener;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.stage.WarGroundStage;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.tool.SocketService;

public class ClanWarShabikhonScreen extends WorldScreen {
    public ShabikhonAI instanceAI;
    public AttackerModel attackerModel;
    AttackShabikhonListener battlementListener;
    public AttackResultInfo attackResultInfo;
    private AttackListener attackListener;
    public int lastSequenceId = 0;

    public ClanWarShabikhonScreen(GameInfo gameInfo, ScreenModeEnum screenModeEnum) {
        super(gameInfo, screenModeEnum);
        GamePlayGestureListener.instance.camera.zoom = .99f;
    }

    @Override
    protected void init() {
        // Creates the GamePlayInfo and sets the static instance first. applyWar runs before
        // initStages, so the war ground stage is built after the war settings are in place.
        gamePlayInfo = new GamePlayInfo();
        instance = this;

        viewPort = getScreenViewport();
        WorldIsometricUtil.applyWar();
        initStages();
        initListeners();
    }

    @Override
    protected void initStages() {
        groundStage = new WarGroundStage(viewPort);
        initUiStages();
    }

    @Override
    public void show() {
        super.show();
        if (GameMusicManager.isSoundEnabled()) {
            if (GameMusicManager.mainMusicS.equals("sound/attFind.mp3")) {
                GameMusicManager.play();
            } else {
                GameMusicManager.playFindOpp();
            }
        }
    }

    @Override
    public void onPush(SocketService.PushType code) {}

    /**
     * Left empty, so this class never assigns uiStage and initListeners must cope with it being
     * null.
     */
    @Override
    protected void initUiStages() {}

    @Override
    public void render(float delta) {
        // The screen is cleared to green each frame before anything is drawn.
        Gdx.gl.glClearColor(0, .5f, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        MessageManager.getInstance().update();

        // Stage time is scaled by speed. For example, speed 2 with a 0.016 s frame gives 0.032 s.
        float fixDelta = speed * delta;

        gestureListener.update();
        camera.update();

        HttpServiceQueue.getInstance().update();
        groundStage.act(fixDelta);
        groundStage.getViewport().apply();
        groundStage.draw();
    }

    @Override
    protected void initListeners() {
        gestureListener = new GamePlayGestureListener(camera , true);
        gestureDetector = new GestureDetector(gestureListener);
        battlementListener = new AttackShabikhonListener();
        // A null uiStage is left out of the multiplexer.
        if ( uiStage != null ) {
            screenListener = new InputMultiplexer(gestureDetector, gestureListener, uiStage, battlementListener);
        }else {
            screenListener = new InputMultiplexer(gestureDetector, gestureListener,  battlementListener);
        }
        Gdx.input.setInputProcessor(new ExceptionInProcessor(screenListener));
    }

    /**
     * No switching happens here; the input set from initListeners stays as it is.
     */
    @Override
    public void normalListenerActive() {
       
    }

    @Override
    public void uiListenerActive() {
      
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }


    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void clearGamePlayData() {
        // Unregisters the attack listener from these message codes and disposes the battle
        // listener if one was created, then runs the base cleanup.
        MessageManager.getInstance().removeListener(attackListener, 5000, 3003,
                120, 550 , 552
                , 554, 556, 558);
        if (battlementListener!=null) battlementListener.dispose();
        super.clearGamePlayData();
    }
}
