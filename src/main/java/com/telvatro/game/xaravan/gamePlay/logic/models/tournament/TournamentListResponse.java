/*
 * Response holding two lists of TournamentModel, readyList and userTournaments. Each list is
 * stored and returned through plain accessors, without copying or null checks.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.List;

public class TournamentListResponse {
    private List<TournamentModel> readyList;
    private List<TournamentModel> userTournaments;

    public List<TournamentModel> getReadyList() {
        return readyList;
    }

    public void setReadyList(List<TournamentModel> readyList) {
        this.readyList = readyList;
    }

    public List<TournamentModel> getUserTournaments() {
        return userTournaments;
    }

    public void setUserTournaments(List<TournamentModel> userTournaments) {
        this.userTournaments = userTournaments;
    }
}
