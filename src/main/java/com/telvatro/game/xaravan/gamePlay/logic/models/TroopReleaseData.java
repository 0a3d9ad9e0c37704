/*
 * Pairs an int troop type with a boxed release value. The release can be null, while the type
 * reads 0 if it is never set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class TroopReleaseData {
    private int type;
    private Integer release;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getRelease() {
        return release;
    }

    public void setRelease(Integer release) {
        this.release = release;
    }
}
