/*
 * A scene2d sequence that can be frozen: while paused, act reports unfinished without advancing
 * any child, and play resumes it.
 */
package com.telvatro.game.xaravan.gamePlay.action;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class PauseSequenceAction extends SequenceAction {
    boolean pause = false;

    @Override
    public boolean act(float delta) {
        return !pause && super.act(delta);

    }

    public void pause() {
        pause = true;
    }

    public void play() {
        pause = false;
    }
}
