/*
 * Holds five int treasure counts, for wool, skin, salt, diamond and gold, each set independently
 * with no range check.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackerTreasure {
    /**
     * Each starts at 0; unlike the Integer treasure fields of BuyResourceRequest, these can never
     * be null.
     */
    private int wool = 0;
    private int skin = 0;
    private int salt = 0;
    private int diamond = 0;
    private int gold = 0;

    public int getWool() {
        return wool;
    }

    public void setWool(int wool) {
        this.wool = wool;
    }

    public int getSkin() {
        return skin;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getSalt() {
        return salt;
    }

    public void setSalt(int salt) {
        this.salt = salt;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
