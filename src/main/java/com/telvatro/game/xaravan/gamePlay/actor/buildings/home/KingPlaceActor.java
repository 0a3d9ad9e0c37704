/*
 * Builds a recoverable defence place that deals single-target damage, setting the damage type
 * before init() runs.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class KingPlaceActor extends RecoverablePlaceActor implements InVillage, DefInHome {


    public KingPlaceActor(Model king) {
        super(king);
        damageType = DamageTypeEnum.single;
        init();
    }
}
