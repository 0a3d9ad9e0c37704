/*
 * Shows the town hall as a building actor built from its Model and marks it with InVillage and
 * Attacable. The constructor sets damageType to troop after the super constructor runs and calls
 * init last.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class TownHallActor extends BaseObjectActor implements InVillage, Attacable {

    public TownHallActor(Model townHall) {
        super(townHall);
        damageType = DamageTypeEnum.troop;
        init();
    }
}
