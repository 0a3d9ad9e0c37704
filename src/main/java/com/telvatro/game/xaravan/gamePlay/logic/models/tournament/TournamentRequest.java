/*
 * Base request that adds an int tournament id, turId, to SessionRequest; JoinTournamentRequest
 * extends it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class TournamentRequest extends SessionRequest {
    private int turId;

    public int getTurId() {
        return turId;
    }

    public void setTurId(int turId) {
        this.turId = turId;
    }
}
