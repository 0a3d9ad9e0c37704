/*
 * Holds one gold amount, which reads 0 when the field is never set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class GoldResponse {
    private int gold;

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
