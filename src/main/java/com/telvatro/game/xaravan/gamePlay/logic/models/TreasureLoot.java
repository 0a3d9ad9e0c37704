/*
 * A plain bean of four int resource amounts: wool, skin, salt and diamond. Each is a primitive, so
 * an unset amount reads as 0 rather than null, and the setters accept any int without checks.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class TreasureLoot {

    private int wool;
    private int skin;
    private int salt;
    private int diamond;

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
}
