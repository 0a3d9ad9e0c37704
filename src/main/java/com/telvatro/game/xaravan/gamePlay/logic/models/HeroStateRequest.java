/*
 * Session request with a nullable Long id and an int state. The state reads 0 if it is never set,
 * so an unset state cannot be told apart from an explicit 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class HeroStateRequest extends SessionRequest {
    private Long id;
    private int state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
