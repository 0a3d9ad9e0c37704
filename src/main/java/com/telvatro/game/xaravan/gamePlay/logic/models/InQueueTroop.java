package com.telvatro.game.xaravan.gamePlay.logic.models;

// a troop in a maker's queue, with its training time
public class InQueueTroop extends TroopReq {
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
