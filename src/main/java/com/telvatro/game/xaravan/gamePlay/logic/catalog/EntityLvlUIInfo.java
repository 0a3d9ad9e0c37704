/*
 * Collects what is shown for one entity level: its local and system names, its upgrade data, the
 * prerequisite levels with a state value for each, and the levels that depend on it. Each field is
 * a plain reference, stored by its setter and returned by its getter, so the lists and map are
 * shared with whoever passed them in. preReqs and preReqsStates are set separately, and nothing
 * here keeps the list and the map in step.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelAndUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;

import java.util.List;
import java.util.Map;

public class EntityLvlUIInfo {
    private String localName;
    private String sysName;
    private EntityLevelAndUpgradeData upgradeData;
    private List<EntityLvl> preReqs;
    /**
     * A lookup here matches keys by EntityLvl's own equals and hashCode, and getting a missing key
     * returns null, which throws NullPointerException if unboxed into int.
     */
    private Map<EntityLvl, Integer> preReqsStates;
    private List<EntityLvl> dependantsList;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public void setUpgradeData(EntityLevelAndUpgradeData upgradeData) {
        this.upgradeData = upgradeData;
    }

    public EntityLevelAndUpgradeData getUpgradeData() {
        return upgradeData;
    }

    public void setPreReqs(List<EntityLvl> preReqs) {
        this.preReqs = preReqs;
    }

    public List<EntityLvl> getPreReqs() {
        return preReqs;
    }

    public void setDependantsList(List<EntityLvl> dependantsList) {
        this.dependantsList = dependantsList;
    }

    public List<EntityLvl> getDependantsList() {
        return dependantsList;
    }

    public void setPreReqsStates(Map<EntityLvl, Integer> preReqsStates) {
        this.preReqsStates = preReqsStates;
    }

    public Map<EntityLvl, Integer> getPreReqsStates() {
        return preReqsStates;
    }
}
