/*
 * A base troop whose attack strength depends on what it hits. Against storage buildings it deals
 * triple its power, against other characters it deals half, and against anything else it uses the
 * default amount. On death it plays one of five death sounds, chosen at random, before the base
 * death handling runs.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StorageBaseVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class GharatgarActor extends BaseTroop {


    public GharatgarActor(Vector2 position, Troop troop, CharacterSupport place, Float mapWidth, Float mapHeigth) {
        super(position, troop, place, 0.78f, WorldIsometricUtil.isoBound.cellHalfHeight / 2, mapWidth, mapHeigth);
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.14f, "");
        initIdleAnimate(0.15f, "");
        initRunAnimate(0.08f, "");
    }

    @Override
    public void attackEffect() {
        // The storage check comes first, so a target matching both types gets the triple amount.
        if (this.target instanceof StorageBaseVillage) {
            super.attackEffect(troopModel.getPower() * 3);
        } else if (target instanceof BaseCharacter) {
            super.attackEffect(troopModel.getPower() / 2);
        } else {
            super.attackEffect();
        }
    }

    @Override
    protected void onDead() {
        // nextInt(5) gives 0..4, so the file number is 1..5, as in mard_die03.mp3.
        GameSoundEffectManager.play("sound/mard_die0" + (1 + CommonUtil.randomNotSafe.nextInt(5)) + ".mp3");
        super.onDead();
    }

    @Override
    public String attSoundKey() {
        if (CommonUtil.randomNotSafe.nextBoolean()) {

        }
        return "sound/food.mp3";
    }
}
