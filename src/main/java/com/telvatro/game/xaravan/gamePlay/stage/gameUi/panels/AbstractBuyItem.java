/*
 * A Stack-based item whose menu check, isAllowedToAddInMenu, always returns true.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class AbstractBuyItem extends Stack {

    public boolean isAllowedToAddInMenu() {
        return true;
    }

}
