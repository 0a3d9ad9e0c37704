/*
 * Pairs a long time with a zipped string, the same two values AttackEventRequest carries, but with
 * no session id.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackZippedData {
    private long time;
    private String zipped;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getZipped() {
        return zipped;
    }

    public void setZipped(String zipped) {
        this.zipped = zipped;
    }
}
