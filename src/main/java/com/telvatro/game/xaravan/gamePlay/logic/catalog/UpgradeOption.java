/*
 * Describes one upgrade option: the Attribute it changes, a local name for it, its Cost, its
 * UpgradeEffect, and the current and highest upgrade levels for the option. Each field has a plain
 * getter and setter pair. The two levels are primitive ints that default to 0, and nothing here
 * checks that the current level stays within the maximum, so a caller comparing them should set
 * both.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;

public class UpgradeOption {
    private Attribute option;
    private String optionLocalName;
    private Cost cost;
    private UpgradeEffect upgradeEffect;
    private int currentUpgradeLvl;
    /**
     * If only the current level is set, this stays 0, so a comparison of current against maximum
     * would read as already at the cap.
     */
    private int maxUpgradeLvlForOption;

    public Attribute getOption() {
        return option;
    }

    public void setOption(Attribute option) {
        this.option = option;
    }

    public String getOptionLocalName() {
        return optionLocalName;
    }

    public void setOptionLocalName(String optionLocalName) {
        this.optionLocalName = optionLocalName;
    }

    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public void setUpgradeEffect(UpgradeEffect upgradeEffect) {
        this.upgradeEffect = upgradeEffect;
    }

    public UpgradeEffect getUpgradeEffect() {
        return upgradeEffect;
    }

    public void setCurrentUpgradeLvl(int currentUpgradeLvl) {
        this.currentUpgradeLvl = currentUpgradeLvl;
    }

    public int getCurrentUpgradeLvl() {
        return currentUpgradeLvl;
    }

    public void setMaxUpgradeLvlForOption(int maxUpgradeLvlForOption) {
        this.maxUpgradeLvlForOption = maxUpgradeLvlForOption;
    }

    public int getMaxUpgradeLvlForOption() {
        return maxUpgradeLvlForOption;
    }

}
