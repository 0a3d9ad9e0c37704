/*
 * Bean for one troop-training queue: the id of the entity producing soldiers, the queue start kept
 * as text, and the queued troops. GameInfo takes an Array of these from UserGameData as
 * inProgressTroops.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

@SuppressWarnings("all")
public class InProgressSoldier {
    private long soldierMaker;
    /**
     * Kept as an unparsed string; nothing here checks its format.
     */
    private String startDate;
    private Array<InQueueTroop> soldier;

    public long getSoldierMaker() {
        return soldierMaker;
    }

    public void setSoldierMaker(long soldierMaker) {
        this.soldierMaker = soldierMaker;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Array<InQueueTroop> getSoldier() {
        return soldier;
    }

    public void setSoldier(Array<InQueueTroop> soldier) {
        this.soldier = soldier;
    }

}
