/*
 * A session request that carries one Integer time, readable directly or through its accessors, and
 * null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ShieldRequest extends SessionRequest {
    public Integer time;

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}
