/*
 * Carries the new attribute values an upgrade yields plus an xp value, all boxed so any of them
 * may be null. The only constructor takes all eight values in a fixed order, so every instance is
 * built from the full list. No values are combined or checked here, and without equals or
 * hashCode, instances compare by identity.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class UpgradeEffect {
    private Integer newPower;
    private Integer newSpeed;
    private Float newArray;
    private Integer newStrength;
    private Integer newCapacity;
    private Integer stealingCapacity;
    private Float newFireSpeed;
    private Integer xp;

    /**
     * Autoboxing does not turn an int into a Float or a float into an Integer. Putting a value in
     * the wrong one of newArray (third) or newFireSpeed (seventh) against an Integer slot
     * therefore fails to compile. Swapping two Integer arguments, such as newPower and newSpeed,
     * still compiles and gives wrong values.
     */
    public UpgradeEffect(Integer newPower, Integer newSpeed, Float newArray, Integer newStrength, Integer newCapacity, Integer stealingCapacity, Float newFireSpeed, Integer xp) {
        this.newPower = newPower;
        this.newSpeed = newSpeed;
        this.newArray = newArray;
        this.newStrength = newStrength;
        this.newCapacity = newCapacity;
        this.stealingCapacity = stealingCapacity;
        this.newFireSpeed = newFireSpeed;
        this.xp = xp;
    }

    /**
     * May return null. Unboxing that into an int throws NullPointerException, so the same check
     * applies to every getter here.
     */
    public Integer getNewPower() {
        return newPower;
    }

    public void setNewPower(Integer newPower) {
        this.newPower = newPower;
    }

    public Integer getNewSpeed() {
        return newSpeed;
    }

    public void setNewSpeed(Integer newSpeed) {
        this.newSpeed = newSpeed;
    }

    public Float getNewArray() {
        return newArray;
    }

    public void setNewFireSpeed(Float newFireSpeed) {
        this.newFireSpeed = newFireSpeed;
    }

    public Float getNewFireSpeed() {
        return newFireSpeed;
    }

    public void setNewArray(Float newArray) {
        this.newArray = newArray;
    }

    public Integer getNewStrength() {
        return newStrength;
    }

    public void setNewStrength(Integer newStrength) {
        this.newStrength = newStrength;
    }

    public Integer getNewCapacity() {
        return newCapacity;
    }

    public void setNewCapacity(Integer newCapacity) {
        this.newCapacity = newCapacity;
    }

    public Integer getStealingCapacity() {
        return stealingCapacity;
    }

    public void setStealingCapacity(Integer stealingCapacity) {
        this.stealingCapacity = stealingCapacity;
    }

    public Integer getXp() {
        return xp;
    }

    public void setXp(Integer xp) {
        this.xp = xp;
    }
}
