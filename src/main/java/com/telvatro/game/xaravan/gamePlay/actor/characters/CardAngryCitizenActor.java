/*
 * Sets up one card-summoned troop with fixed scale and walk offset, an attack sound, the shared
 * base characters atlas and three animations keyed by the troop type.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class CardAngryCitizenActor extends BaseTroop implements DumyCharacter {

	public CardAngryCitizenActor(Vector2 positionVector, Troop troop, CharacterSupport clanActor, float gw, float gh) {
        // The last two arguments become the battle offsets; scale is 0.83 and the walkable offset
        // is three quarters of half a cell height.
        super(positionVector, troop, clanActor, 0.83f, WorldIsometricUtil.isoBound.cellHalfHeight*0.75f, gw, gh);
	}

	@Override
	public String attSoundKey() {
		return "sound/food.mp3";
	}

	@Override
	protected TextureAtlas getAtlas() {
		return DynamicAsset.getInstance().getBaseCharactersAtlas();
	}

	@Override
	protected void initAnimate() {
		// Frame durations differ per animation: 0.11 s attack, 0.15 s idle, 0.08 s run.
		initAttackAnimate(0.11f, ""+ troopModel.getType());
		initIdleAnimate(0.15f, ""+ troopModel.getType());
		initRunAnimate(0.08f, ""+ troopModel.getType());
	}

}
