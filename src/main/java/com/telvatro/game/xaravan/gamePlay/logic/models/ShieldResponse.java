/*
 * A response bean with an int gold amount and a shield string; both fields are public, so they can
 * be read directly as well as through the accessors.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ShieldResponse {
    public int gold;
    public String shield;

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getShield() {
        return shield;
    }

    public void setShield(String shield) {
        this.shield = shield;
    }
}
