/*
 * WildCowActor is a basic troop with its own animation timings and a fixed bull sound for every
 * attack.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class WildCowActor extends BaseTroop {

    public WildCowActor(Vector2 positionVector, Troop troop, CharacterSupport workerActor, Float xO, Float yO) {
        // Passes the full cell height where the other troops pass fractions of the half-cell
        // height.
        super(positionVector, troop, workerActor, 1.4f, WorldIsometricUtil.isoBound.cellHeight, xO, yO);
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.11f, "");
        initIdleAnimate(0.11f, "");
        initRunAnimate(0.13f, "");

    }

    @Override
    public String attSoundKey() {
        return "sound/BULL_BEL.mp3";
    }

}
