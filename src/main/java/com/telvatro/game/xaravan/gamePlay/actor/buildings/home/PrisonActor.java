/*
 * Represents a village building that can be attacked and adds nothing beyond the base object actor
 * except running init() after construction.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class PrisonActor extends BaseObjectActor implements InVillage, Attacable {

    public PrisonActor(com.telvatro.game.xaravan.net.gamePlayEntity.Model prison) {
        super(prison);
        init();
    }

    @Override
    public boolean remove() {
        return super.remove();
    }
}
