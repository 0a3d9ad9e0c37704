/*
 * Shifts an actor's height offset by a fixed total over a set time, adding to its current offset
 * rather than setting it.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.HeightOffset;

public class AirMoveAction extends RelativeTemporalAction {

    Float hOffset;

    public AirMoveAction(Float hOffset, float duration, Interpolation interpolation) {

        this.hOffset = hOffset;
        this.setDuration(duration);
        this.setInterpolation(interpolation);
    }


    /**
     * Each frame adds hOffset times that frame's share of progress; the shares sum to one, so the
     * total change is exactly hOffset.
     */
    @Override
    protected void updateRelative(float percentDelta) {
        ((HeightOffset) target).setHOffset(((HeightOffset) target).getHOffset() + hOffset * percentDelta);
    }
}
