/*
 * One donation line: soldier type, soldier level and count, all ints that read 0 until set.
 * ClanRequests keeps a list of these.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class ClanDonates {
    private int soldierType;
    private int soldierLevel;
    private int count;

    public int getSoldierType() {
        return soldierType;
    }

    public void setSoldierType(int soldierType) {
        this.soldierType = soldierType;
    }

    public int getSoldierLevel() {
        return soldierLevel;
    }

    public void setSoldierLevel(int soldierLevel) {
        this.soldierLevel = soldierLevel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
