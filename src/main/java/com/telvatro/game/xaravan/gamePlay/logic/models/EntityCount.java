/*
 * Pairs an int entity type, which reads 0 when unset, with an Integer count that can be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class EntityCount {
    private int type;
    private Integer count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
