/*
 * A wall marked Movable and OutVillage; it only passes the model to WallActor and then calls
 * init().
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;

public class NormalWall extends WallActor implements Movable,OutVillage {

	public NormalWall( Model building){
		super(building);
		init();
	}


}
