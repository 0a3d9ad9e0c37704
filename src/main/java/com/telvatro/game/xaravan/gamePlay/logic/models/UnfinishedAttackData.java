/*
 * One entry of UnfinishedAttacksResponse's list, bundling an attack id with result figures, the
 * attacker's capacity and treasure objects, and an Array of AttackZippedData records. Every field
 * except attackId is an object type and reads as null until it is set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class UnfinishedAttackData {
    /**
     * A primitive long, so it reads as 0 when unset; RevengeRequest holds an attack id as an int,
     * so passing this value there needs a narrowing cast.
     */
    private long attackId;
    private Integer percent;
    private Integer destroyTownhall;
    private Integer gainCup;
    private Integer attackerCup;
    private AttackerCapacity capacity;
    private AttackerTreasure treasure;
    /**
     * getAttackData returns this same Array instance rather than a copy, so changes made through
     * it show up in this object.
     */
    private Array<AttackZippedData> attackData;

    public long getAttackId() {
        return attackId;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Integer getDestroyTownhall() {
        return destroyTownhall;
    }

    public void setDestroyTownhall(Integer destroyTownhall) {
        this.destroyTownhall = destroyTownhall;
    }

    public void setAttackId(long attackId) {
        this.attackId = attackId;
    }

    public Integer getGainCup() {
        return gainCup;
    }

    public void setGainCup(Integer gainCup) {
        this.gainCup = gainCup;
    }

    public Integer getAttackerCup() {
        return attackerCup;
    }

    public void setAttackerCup(Integer attackerCup) {
        this.attackerCup = attackerCup;
    }

    public AttackerCapacity getCapacity() {
        return capacity;
    }

    public void setCapacity(AttackerCapacity capacity) {
        this.capacity = capacity;
    }

    public AttackerTreasure getTreasure() {
        return treasure;
    }

    public void setTreasure(AttackerTreasure treasure) {
        this.treasure = treasure;
    }

    public Array<AttackZippedData> getAttackData() {
        return attackData;
    }

    public void setAttackData(Array<AttackZippedData> attackData) {
        this.attackData = attackData;
    }
}
