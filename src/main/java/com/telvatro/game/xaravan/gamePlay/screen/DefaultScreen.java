/*
 * Lets callers reach a screen's UI stage without knowing the concrete screen type.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.scenes.scene2d.Stage;

public interface DefaultScreen {

    public Stage getUiStage();
}
