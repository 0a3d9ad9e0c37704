/*
 * A troop's long id and int type, both 0 until they are set. InQueueTroop extends it with a
 * training time.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class TroopReq {
    private long id;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
