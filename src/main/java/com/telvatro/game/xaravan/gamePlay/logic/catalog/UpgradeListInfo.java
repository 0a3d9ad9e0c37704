/*
 * Pairs an Attribute, the UpgradeData and the BaseObjectActor for one entry of an upgrade list.
 * Each field is stored and returned as given, with no checks, and is null until its setter runs.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;

public class UpgradeListInfo {
    private Attribute attribute;
    private UpgradeData upgradeData;
    private BaseObjectActor objectActor;


    public BaseObjectActor getObjectActor() {
        return objectActor;
    }

    public void setObjectActor(BaseObjectActor objectActor) {
        this.objectActor = objectActor;
    }


    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public UpgradeData getUpgradeData() {
        return upgradeData;
    }

    public void setUpgradeData(UpgradeData upgradeData) {
        this.upgradeData = upgradeData;
    }



}
