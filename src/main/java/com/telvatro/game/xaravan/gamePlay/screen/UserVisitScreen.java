/*
 * Screen for visiting another user's base. It builds its input from a gesture detector and
 * listener, a UserVisitStage and the game play stage with a select listener, all inside
 * ExceptionInProcessor. It sets up the revenge button from its constructor arguments, plays clan
 * music only when sound is on and ignores socket pushes.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.input.GestureDetector;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.listeners.VisitUserSelectListener;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.stage.visit.UserVisitStage;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.tool.SocketService;

public class UserVisitScreen extends WorldScreen {

    private VisitUserSelectListener selectListener;

    public UserVisitScreen(GameInfo gameInfo, boolean canRevenge, int attackId) {
        super(gameInfo, ScreenModeEnum.visitUser);

        // Hands canRevenge and attackId to the visit stage through its static instance.
        UserVisitStage.instance.userVisitMode.initRevengeButton(canRevenge, attackId);
    }

    @Override
    public void show() {
        super.show();
        if (GameMusicManager.isSoundEnabled()) {
            GameMusicManager.playClanMusic();
        }
    }

    @Override
    public void onPush(SocketService.PushType type) {
    }

    @Override
    protected void initUiStages() {
        uiStage = new UserVisitStage(this);
    }

    @Override
    protected void initListeners() {
        selectListener = new VisitUserSelectListener();
        gestureListener = new GamePlayGestureListener(camera);
        gestureDetector = new GestureDetector(gestureListener);
        gamePlayStage.addListener(selectListener);
        // Unlike the home screen, this list starts without the upper effect stage;
        // normalListenerActive adds it when it rebuilds the list.
        screenListener = new InputMultiplexer(gestureDetector, gestureListener, uiStage, gamePlayStage);
        Gdx.input.setInputProcessor(new ExceptionInProcessor(screenListener));
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    @Override
    public void normalListenerActive() {

        gamePlayStage.getRoot().clearListeners();
        gamePlayStage.addListener(selectListener);
        screenListener.clear();

        screenListener.addProcessor(gestureDetector);
        screenListener.addProcessor(gestureListener);
        screenListener.addProcessor(upEffectStage);
        screenListener.addProcessor(uiStage);
        screenListener.addProcessor(gamePlayStage);
    }

    @Override
    public void uiListenerActive() {
        // Clears the current selection before the world processors are removed, leaving only the
        // UI stage and any added upper effect stage to take input.
        selectListener.unSelect();
        screenListener.removeProcessor(gestureDetector);
        screenListener.removeProcessor(gestureListener);
        screenListener.removeProcessor(gamePlayStage);
    }
}
