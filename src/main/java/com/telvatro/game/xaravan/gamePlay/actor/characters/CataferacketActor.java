/*
 * A BaseTroop subclass with its own constructor constants and animation timings, a run step that
 * dispatches one of two messages, triple power against storage buildings, and a random death
 * sound.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StorageBaseVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class CataferacketActor extends BaseTroop {
    public CataferacketActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO,Float yO) {
        // The fixed values 1.5F and cellHalfHeight * 1.55F go to BaseTroop, and the caller's xO
        // and yO pass through unchanged.
        super(positionVector, troop, homeActor, 1.5F,
                WorldIsometricUtil.isoBound.cellHalfHeight * 1.55F,xO,yO);
    }


    @Override
    public Runnable runToTargetRunnable() {

        return new Runnable() {
            @Override
            public void run() {
                // Both branches run the same jump step, and only the message id differs: 111 while
                // statusEnum is inAttack and 113 otherwise. This actor is passed as the message's
                // extra info.
                if (statusEnum == StatusEnum.inAttack) {
                    makeNormalJumpRunnable().run();
                    MessageManager.getInstance().dispatchMessage(111, CataferacketActor.this);
                } else {
                    makeNormalJumpRunnable().run();
                    MessageManager.getInstance().dispatchMessage(113, CataferacketActor.this);
                }
            }
        };
    }
    @Override
    protected void initAnimate() {
        initAttackAnimate(0.1F, "");
        initIdleAnimate(0.15F, "");
        initRunAnimate(0.11F, "");
    }

    @Override
    public void attackEffect() {
        // Against a StorageBaseVillage the value passed on is three times the troop power, so
        // power 20 passes 60. Other targets use the base attackEffect.
        if (target instanceof StorageBaseVillage) {
            super.attackEffect(troopModel.getPower() * 3);
        } else {
            super.attackEffect();
        }
    }
    @Override
    protected void onDead() {
        // nextInt(5) + 1 yields 1 to 5, so the file is one of mard_die01 to mard_die05. It plays
        // before the base death handling runs.
        GameSoundEffectManager.play("sound/mard_die0" + (CommonUtil.randomNotSafe.nextInt(5) + 1) + ".mp3");
        super.onDead();
    }   @Override
    public String attSoundKey() {
        if (CommonUtil.randomNotSafe.nextBoolean()) {
        }
        return "sound/food.mp3";
    }
}
