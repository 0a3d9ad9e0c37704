package com.telvatro.game.xaravan.gamePlay.logic.models;

/**
 * One achievement's progress: an int achievement id, a long value that can hold counts past
 * 2147483647, and an int status. All three are primitives and read 0 until set.
 */
public class UserAchievement {
    private int achieveId;
    private long value;
    private int status;

    public int getAchieveId() {
        return achieveId;
    }

    public void setAchieveId(int achieveId) {
        this.achieveId = achieveId;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
