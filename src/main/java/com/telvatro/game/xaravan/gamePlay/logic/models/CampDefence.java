/*
 * One defence entry: a long camp, an int soldier and an int count, all zero until set; instances
 * fill the soldiers Array of AssignCampDefenderRequest.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class CampDefence {
    private long camp;
    private int soldier;
    private int count;

    public long getCamp() {
        return camp;
    }

    public void setCamp(long camp) {
        this.camp = camp;
    }

    public int getSoldier() {
        return soldier;
    }

    public void setSoldier(int soldier) {
        this.soldier = soldier;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
