/*
 * Pairs a long id with a dead count. The count is an Integer, so null stays distinct from 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ClanDeadData {
    private long id;
    private Integer deadCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getDeadCount() {
        return deadCount;
    }

    public void setDeadCount(Integer deadCount) {
        this.deadCount = deadCount;
    }
}
