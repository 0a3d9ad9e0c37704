/*
 * Pairs an entity id, which reads 0 when unset, with an Integer percent that can be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class EntityStateData {
    private long id;
    private Integer percent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }
}
