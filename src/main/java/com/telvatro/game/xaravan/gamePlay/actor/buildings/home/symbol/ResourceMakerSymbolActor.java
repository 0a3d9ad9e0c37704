/*
 * Symbol building using only BaseSymbolActor behaviour; its constructor calls init() after the
 * base constructor has run.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class ResourceMakerSymbolActor extends BaseSymbolActor implements InVillage {

	public ResourceMakerSymbolActor(Model building) {
		super(building);
		init();
	}

}
