/*
 * Holds one boxed count each for power, speed, array, strength and capacity, set through the
 * five-argument constructor and changeable through setters. The Attribute constants total and
 * stealingCapacity have no count here. There is no no-argument constructor and no equals, so
 * instances compare by identity.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class UpgradeLimit {
    private Integer powerCount;
    private Integer speedCount;
    private Integer arrayCount;
    private Integer strengthCount;
    private Integer capacityCount;

    /**
     * Any argument may be null. The matching getter then returns null, and unboxing that into an
     * int throws NullPointerException.
     */
    public UpgradeLimit(Integer powerCount, Integer speedCount, Integer arrayCount, Integer strengthCount, Integer capacityCount) {
        this.powerCount = powerCount;
        this.speedCount = speedCount;
        this.arrayCount = arrayCount;
        this.strengthCount = strengthCount;
        this.capacityCount = capacityCount;
    }

    public Integer getPowerCount() {
        return powerCount;
    }

    public void setPowerCount(Integer powerCount) {
        this.powerCount = powerCount;
    }

    public Integer getSpeedCount() {
        return speedCount;
    }

    public void setSpeedCount(Integer speedCount) {
        this.speedCount = speedCount;
    }

    public Integer getArrayCount() {
        return arrayCount;
    }

    public void setArrayCount(Integer arrayCount) {
        this.arrayCount = arrayCount;
    }

    public Integer getStrengthCount() {
        return strengthCount;
    }

    public void setStrengthCount(Integer strengthCount) {
        this.strengthCount = strengthCount;
    }

    public Integer getCapacityCount() {
        return capacityCount;
    }

    public void setCapacityCount(Integer capacityCount) {
        this.capacityCount = capacityCount;
    }
}
