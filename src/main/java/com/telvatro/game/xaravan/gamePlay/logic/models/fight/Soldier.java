/*
 * One soldier entry: type, level and release, all ints that read 0 until set. TroopReleaseData
 * holds release as a boxed Integer instead.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

public class Soldier {
    private int type;
    private int level;
    private int release;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }
}
