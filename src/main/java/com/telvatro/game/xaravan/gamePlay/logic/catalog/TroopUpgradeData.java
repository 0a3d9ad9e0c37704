/*
 * Holds the upgrade state of a troop: the list of upgrade options, a maximum possible upgrade, a
 * map from required entity levels to an Integer value, and a count of upgrades done. The
 * collections are stored and returned as the same references, so they are shared with the caller.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;

import java.util.List;
import java.util.Map;

public class TroopUpgradeData {
    private List<UpgradeOption> upgradeOptions;
    /**
     * Boxed, so it is null until set, and unboxing it into int then throws NullPointerException.
     */
    private Integer maxPossibleUpgrade;
    private Map<EntityLvl, Integer> requirementExistence;
    /**
     * Primitive, so it reads 0 until its setter runs.
     */
    private int totalUpgradeDone;

    public List<UpgradeOption> getUpgradeOptions() {
        return upgradeOptions;
    }

    public void setUpgradeOptions(List<UpgradeOption> upgradeOptions) {
        this.upgradeOptions = upgradeOptions;
    }

    public void setRequirementExistence(Map<EntityLvl, Integer> requirementExistence) {
        this.requirementExistence = requirementExistence;
    }

    public Map<EntityLvl, Integer> getRequirementExistence() {
        return requirementExistence;
    }

    public void setTotalUpgradeDone(int totalUpgradeDone) {
        this.totalUpgradeDone = totalUpgradeDone;
    }

    public int getTotalUpgradeDone() {
        return totalUpgradeDone;
    }

    public void setMaxPossibleUpgrade(Integer maxPossibleUpgrade) {
        this.maxPossibleUpgrade = maxPossibleUpgrade;
    }

    public Integer getMaxPossibleUpgrade() {
        return maxPossibleUpgrade;
    }
}
