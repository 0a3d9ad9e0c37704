/*
 * A SessionRequest that adds one primitive long id, which reads as 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class MatchMapRequest extends SessionRequest {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
