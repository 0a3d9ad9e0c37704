/*
 * Base for effects dropped on the attack map: it keeps a dropped flag, while run and deSelect do
 * nothing unless a subclass overrides them.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.math.Vector2;

public class DroppableEffect {
    private boolean droppped = false;

    public boolean isDroppped() {
        return droppped;
    }

    public void setDroppped(boolean droppped) {
        this.droppped = droppped;
    }

    public void run(NormalModeShabikhon normalModeShabikhon, float x, float y, Vector2 dropPos){

    }

    public void deSelect() {
    }
}
