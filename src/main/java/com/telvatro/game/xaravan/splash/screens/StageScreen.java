/*
 * Base of the splash screens: each subclass's show() builds uiStage. Each frame, render clears the
 * screen to grey, advances the HTTP service queue, then updates and draws the stage before TScreen
 * renders its own part on top. Hiding the screen disposes the stage, so every show must build a
 * new one.
 */
package com.telvatro.game.xaravan.splash.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.TScreen;
import com.telvatro.game.xaravan.net.HttpServiceQueue;

/**
 * a screen of one UI stage under the transition, pumping the server calls
 */
abstract class StageScreen extends TScreen implements DefaultScreen {
    /**
     * Null until show() assigns it; render uses it without a check, so show must run before the
     * first frame.
     */
    Stage uiStage;

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        HttpServiceQueue.getInstance().update();
        uiStage.act(delta);
        uiStage.getViewport().apply();
        uiStage.draw();

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Leaving the screen releases the stage at once, because the screen has no other point
        // where it gives the stage up.
        dispose();
    }

    @Override
    public void dispose() {
        if (uiStage != null)
            uiStage.dispose();
    }

    @Override
    public Stage getUiStage() {
        return uiStage;
    }
}
