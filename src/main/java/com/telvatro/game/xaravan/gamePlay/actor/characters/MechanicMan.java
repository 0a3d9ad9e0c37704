/*
 * Defines a troop with its own animation frame timings and attack sound. It plays a stone sound on
 * death and triples its power against building-type targets.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class MechanicMan extends BaseTroop {
	public MechanicMan(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
		super(positionVector, troop, homeActor, 1.3f, WorldIsometricUtil.isoBound.cellHalfHeight * 1.5f, xO, yO);
	}

	@Override
	protected void initAnimate() {
		initAttackAnimate(0.1f, "");
		initIdleAnimate(0.18f, "");
		initRunAnimate(0.12f, "");
	}

	@Override
	protected void onDead() {
		// The sound is played before the base death handling runs.
		GameSoundEffectManager.play("sound/stone.mp3");
		super.onDead();
	}

	@Override
	public String attSoundKey() {
		return "sound/mechanicman.mp3";
	}

	@Override
	public void attackEffect() {
		// Targets that are BaseObjectActor instances take three times the troop's power. Every
		// other target goes through the default attack effect.
		if (target instanceof BaseObjectActor)
			super.attackEffect(troopModel.getPower() * 3);
		else
			super.attackEffect();
	}
}
