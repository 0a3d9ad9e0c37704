/*
 * Pairs an int troop type with a boxed dead count. The count can be null, while the type reads 0
 * if it is never set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class TroopDeadData {
    private int type;
    private Integer deadCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getDeadCount() {
        return deadCount;
    }

    public void setDeadCount(Integer deadCount) {
        this.deadCount = deadCount;
    }
}
