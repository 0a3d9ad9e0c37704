/*
 * Symbol building with no extra behaviour; init() runs once the base constructor has finished.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class StrengthSymbolActor extends BaseSymbolActor implements InVillage {

	public StrengthSymbolActor(Model building) {
		super(building);
		init();
	}
}
