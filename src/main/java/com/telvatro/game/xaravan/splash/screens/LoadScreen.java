/*
 * Plays the loading music, shows LoadStage with input routed to it, and starts the fade-out
 * transition.
 */
package com.telvatro.game.xaravan.splash.screens;

import com.badlogic.gdx.Gdx;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;

/**
 * the loading after login (LoadStage), then the game
 */
public class LoadScreen extends StageScreen {

    @Override
    public void show() {
        GameMusicManager.playLoadingMusic();
        uiStage = new LoadStage();
        Gdx.input.setInputProcessor(uiStage);
        fadeOut();
    }

    @Override
    public void dispose() {
        // The music is stopped here because StageScreen.hide calls dispose, so leaving this screen
        // ends the loading music before the stage is released.
        GameMusicManager.stop();
        super.dispose();
    }
}
