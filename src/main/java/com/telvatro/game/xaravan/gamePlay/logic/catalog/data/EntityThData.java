/*
 * Records per-entity limits at one thLvl: maxCount and MaxUpgrade are boxed Integers and stay null
 * when unset, while entityCode and thLvl default to 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityThData {
    int entityCode;
    int thLvl;
    Integer maxCount;
    Integer MaxUpgrade;

    public int getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(int entityCode) {
        this.entityCode = entityCode;
    }

    public int getThLvl() {
        return thLvl;
    }

    public void setThLvl(int thLvl) {
        this.thLvl = thLvl;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getMaxUpgrade() {
        return MaxUpgrade;
    }

    public void setMaxUpgrade(Integer maxUpgrade) {
        // The parameter differs from the field only in case, so the bare assignment writes the
        // field without needing this.
        MaxUpgrade = maxUpgrade;
    }
}
