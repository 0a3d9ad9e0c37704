/*
 * Symbol building that adds nothing to BaseSymbolActor; init() runs after the base constructor
 * completes.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class RecoverySymbolActor extends BaseSymbolActor implements InVillage {

	public RecoverySymbolActor(Model building) {
		super(building);
		init();
	}

}
