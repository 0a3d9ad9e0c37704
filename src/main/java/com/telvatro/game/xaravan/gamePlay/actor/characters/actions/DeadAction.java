/*
 * An action that never finishes, since act always returns false.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class DeadAction extends Action {


    @Override
    public boolean act(float delta) {

        return false;
    }

}
