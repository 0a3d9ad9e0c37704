/*
 * A plain village object; construction and position updates are handled by BaseObjectActor.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class GonbadActor extends BaseObjectActor implements InVillage {

    public GonbadActor(Model model) {
        super(model);

        init();

    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

    }
}
