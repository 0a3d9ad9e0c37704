/*
 * Describes one attribute's upgrade entry: an Attribute, a float value, two int caps, a Cost and a
 * boxed count. It is a plain mutable holder with no constructor beyond the default and no
 * calculation.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class UpgradeAttributeInfo {
    /**
     * If never set, the ints stay 0 and value stays 0.0f, while cost, attributeName and
     * requiredUpgradeCountForLvlUp stay null.
     */
    private int maxAttributeUpgradeInLevel;
    private float value;
    private int maxUpgradeInTHLevel;
    private Cost cost;
    private Attribute attributeName;
    /**
     * Boxed, so it can be null. Unboxing a null from the getter into an int throws
     * NullPointerException.
     */
    private Integer requiredUpgradeCountForLvlUp;

    public int getMaxAttributeUpgradeInLevel() {
        return maxAttributeUpgradeInLevel;
    }

    public void setMaxAttributeUpgradeInLevel(int maxAttributeUpgradeInLevel) {
        this.maxAttributeUpgradeInLevel = maxAttributeUpgradeInLevel;
    }

    public float getValue() {
        return value;
    }

    /**
     * Returns the stored reference, so addCost or a Cost setter called on the result changes this
     * entry's cost.
     */
    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public int getMaxUpgradeInTHLevel() {
        return maxUpgradeInTHLevel;
    }

    public void setMaxUpgradeInTHLevel(int maxUpgradeInTHLevel) {
        this.maxUpgradeInTHLevel = maxUpgradeInTHLevel;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Attribute getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(Attribute attributeName) {
        this.attributeName = attributeName;
    }

    public void setRequiredUpgradeCountForLvlUp(Integer requiredUpgradeCountForLvlUp) {
        this.requiredUpgradeCountForLvlUp = requiredUpgradeCountForLvlUp;
    }

    public Integer getRequiredUpgradeCountForLvlUp() {
        return requiredUpgradeCountForLvlUp;
    }
}
