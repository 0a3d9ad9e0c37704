/*
 * Adds each tower to gamePlayInfo's tower map under its attack model id when it is built, and
 * removes it when the actor is removed.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public abstract class TowerBuildingActor extends DefenceBuildingActor implements Attacable {

    public TowerBuildingActor(Model tower) {
        super(tower);
        baseInit();
    }

    private void baseInit() {
        WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap().put(attackModel.getId(), this);
    }

    @Override
    public boolean remove() {
        WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap().remove(attackModel.getId());
        return super.remove();
    }
}
