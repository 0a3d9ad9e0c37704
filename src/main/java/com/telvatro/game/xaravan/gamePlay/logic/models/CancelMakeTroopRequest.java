/*
 * Session request naming one item by long id, which is 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class CancelMakeTroopRequest extends SessionRequest {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
