/*
 * Holds the upgrade state of one entity: its system name, its current level, the upgrade options,
 * a total upgrade count, a maximum possible upgrade, a map of required entity levels to Integer
 * values, and an Integer-to-Integer upgradeToLevel map. Each field has a plain getter and setter
 * pair, and the collections are kept by reference, so edits through a getter reach every holder.
 * The primitive fields default to 0, while the object fields start null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;

import java.util.List;
import java.util.Map;

public class UpgradeData {
    private Map<EntityLvl, Integer> requirementEntityLevelExistState;
    /**
     * A get for an absent key returns null, which throws NullPointerException if unboxed into int.
     */
    private Map<Integer, Integer> upgradeToLevel;
    private int currentLevel;
    private List<UpgradeOption> upgradeOptions;
    private String sysName;
    private int totalUpGrade;
    /**
     * Unlike totalUpGrade, this is boxed and can be null, so unboxing it needs a null check first.
     */
    private Integer maxPossibleUpgrade;

    public Integer getMaxPossibleUpgrade() {
        return maxPossibleUpgrade;
    }

    public void setMaxPossibleUpgrade(Integer maxPossibleUpgrade) {
        this.maxPossibleUpgrade = maxPossibleUpgrade;
    }

    public void setTotalUpGrade(int totalUpGrade) {
        this.totalUpGrade = totalUpGrade;
    }

    public int getTotalUpGrade() {
        return totalUpGrade;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public List<UpgradeOption> getUpgradeOptions() {
        return upgradeOptions;
    }

    public void setUpgradeOptions(List<UpgradeOption> upgradeOptions) {
        this.upgradeOptions = upgradeOptions;
    }

    public void setRequirementEntityLevelExistState(Map<EntityLvl, Integer> requirementEntityLevelExistState) {
        this.requirementEntityLevelExistState = requirementEntityLevelExistState;
    }

    public Map<EntityLvl, Integer> getRequirementEntityLevelExistState() {
        return requirementEntityLevelExistState;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public void setUpgradeToLevel(Map<Integer, Integer> upgradeToLevel) {
        this.upgradeToLevel = upgradeToLevel;
    }

    public Map<Integer, Integer> getUpgradeToLevel() {
        return upgradeToLevel;
    }

}
