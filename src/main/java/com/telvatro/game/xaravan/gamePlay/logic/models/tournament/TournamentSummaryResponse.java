/*
 * Response carrying the TournamentUserScore list for a tournament summary, stored and returned as
 * given.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.List;

public class TournamentSummaryResponse {
    private List<TournamentUserScore> users;

    public List<TournamentUserScore> getUsers() {
        return users;
    }

    public void setUsers(List<TournamentUserScore> users) {
        this.users = users;
    }
}
