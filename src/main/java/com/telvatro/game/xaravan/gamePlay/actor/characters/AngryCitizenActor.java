/*
 * A melee troop that sets its attack, idle and run animation frame durations, plays one of four
 * random death sounds before the base death handling, and picks one of two sword sounds at random
 * for each attack.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class AngryCitizenActor extends BaseTroop{
    public AngryCitizenActor(Vector2 positionVector, Troop troop, CharacterSupport characterSupport, Float xO, Float yO) {
        super(positionVector, troop,characterSupport, 1.2f, WorldIsometricUtil.isoBound.cellHalfHeight * 1.2f,xO,yO);
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.14f, "");
        initIdleAnimate(0.1f, "");
        initRunAnimate(0.082f, "");
    }


    @Override
    protected void onDead() {
        // nextInt(4)+1 gives 1 to 4, so the file is one of zan_die01 to zan_die04.
        GameSoundEffectManager.play("sound/zan_die0" + (CommonUtil.randomNotSafe.nextInt(4) + 1) + ".mp3");
        super.onDead();
    }

    @Override
    public String attSoundKey() {
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/sshamshir.mp3" : "sound/sshamshir2.mp3";
    }
}
