/*
 * A recoverable village building that deals single-target damage. Its damage type is set before
 * init() runs.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class ElderPlaceActor extends RecoverablePlaceActor implements InVillage,DefInHome {

    public ElderPlaceActor(Model model) {
        super(model);
        damageType = DamageTypeEnum.single;
        init();
    }

}
