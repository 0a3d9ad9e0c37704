/*
 * Gathers, for one troop, its Troop, its EntityData, a BaseEntity, a Cost and a minTroopMakerLvl
 * into one mutable holder that is filled through setters. It does no calculation and has no equals
 * or hashCode, so instances compare by identity. The no-argument constructor leaves every
 * reference null and minTroopMakerLvl at 0, so each part must be set before it is read.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;

public class TroopInfo {
    Troop troop;
    EntityData entityData;
    BaseEntity currentBaseEntity;
    Cost costInLvl;
    int minTroopMakerLvl;

    public TroopInfo() {
    }

    public Troop getTroop() {
        return troop;
    }

    public void setTroop(Troop troop) {
        this.troop = troop;
    }

    public EntityData getEntityData() {
        return entityData;
    }

    public void setEntityData(EntityData entityData) {
        this.entityData = entityData;
    }

    public BaseEntity getCurrentBaseEntity() {
        return currentBaseEntity;
    }

    public void setCurrentBaseEntity(BaseEntity currentBaseEntity) {
        this.currentBaseEntity = currentBaseEntity;
    }

    /**
     * Returns the stored reference, not a copy. Calling addCost or a setter on the result changes
     * the Cost held here.
     */
    public Cost getCostInLvl() {
        return costInLvl;
    }

    public void setCostInLvl(Cost costInLvl) {
        this.costInLvl = costInLvl;
    }

    public int getMinTroopMakerLvl() {
        return minTroopMakerLvl;
    }

    public void setMinTroopMakerLvl(int minTroopMakerLvl) {
        this.minTroopMakerLvl = minTroopMakerLvl;
    }
}
