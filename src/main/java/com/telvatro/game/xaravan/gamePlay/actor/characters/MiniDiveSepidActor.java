/*
 * Defines a melee troop marked as DumyCharacter. It sets fixed frame durations for its attack,
 * idle and run animations, picks one of three death sounds at random, and alternates at random
 * between two attack sounds; movement and combat come from BaseTroop.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class MiniDiveSepidActor extends BaseTroop implements DumyCharacter {


    public MiniDiveSepidActor(Vector2 positionVector, Troop troop, CharacterSupport characterSupport, Float xO, Float yO) {
        // The vertical offset passed to BaseTroop is 1.2 half cell heights.
        super(positionVector, troop, characterSupport, 1f, WorldIsometricUtil.isoBound.cellHalfHeight * 1.2f, xO, yO);
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.10f, "");
        initIdleAnimate(0.10f, "");
        initRunAnimate(0.11f, "");
    }

    @Override
    protected void onDead() {
        // nextInt(3) + 1 yields 1, 2 or 3 as the file suffix.
        GameSoundEffectManager.play("sound/mard_die0" + (CommonUtil.randomNotSafe.nextInt(3) + 1) + ".mp3");
        super.onDead();
    }

    @Override
    public String attSoundKey() {
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/sshamshir.mp3" : "sound/sshamshir2.mp3";
    }

}
