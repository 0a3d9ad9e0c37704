/*
 * Holds one row keyed by entityLvl and entityType, with reqUpgradeCountForLvl and six stat counts.
 * All nine fields are primitive ints, so any value left unset reads as 0 rather than null. The
 * class does no arithmetic; it only stores these numbers.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityLevelAndUpgradeData {
    int entityLvl;
    int entityType;
    int reqUpgradeCountForLvl;
    /**
     * The six stat fields from here on line up by name with the first six EntityProperty constants
     * (power through stealingCapacity); there is no field here for newFireSpeed.
     */
    int powerCount;
    int speedCount;
    int arrayCount;
    int strengthCount;
    int capacityCount;
    /**
     * Unlike the boxed Integer stealingCapacity in UpgradeInfo, this one is a primitive int and
     * defaults to 0.
     */
    int stealingCapacity;

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getEntityLvl() {
        return entityLvl;
    }

    public void setEntityLvl(int entityLvl) {
        this.entityLvl = entityLvl;
    }

    public int getReqUpgradeCountForLvl() {
        return reqUpgradeCountForLvl;
    }

    public void setReqUpgradeCountForLvl(int reqUpgradeCountForLvl) {
        this.reqUpgradeCountForLvl = reqUpgradeCountForLvl;
    }

    public int getPowerCount() {
        return powerCount;
    }

    public void setPowerCount(int powerCount) {
        this.powerCount = powerCount;
    }

    public int getSpeedCount() {
        return speedCount;
    }

    public void setSpeedCount(int speedCount) {
        this.speedCount = speedCount;
    }

    public int getArrayCount() {
        return arrayCount;
    }

    public void setArrayCount(int arrayCount) {
        this.arrayCount = arrayCount;
    }

    public int getStrengthCount() {
        return strengthCount;
    }

    public void setStrengthCount(int strengthCount) {
        this.strengthCount = strengthCount;
    }

    public int getCapacityCount() {
        return capacityCount;
    }

    public void setCapacityCount(int capacityCount) {
        this.capacityCount = capacityCount;
    }

    public int getStealingCapacity() {
        return stealingCapacity;
    }

    public void setStealingCapacity(int stealingCapacity) {
        this.stealingCapacity = stealingCapacity;
    }
}
