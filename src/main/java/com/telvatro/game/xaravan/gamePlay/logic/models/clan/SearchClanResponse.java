/*
 * A list of Clan results. Unlike ClanInfoResponse, this list is not pre-filled, so getClans
 * returns null until it is set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import java.util.List;

public class SearchClanResponse {
    private List<Clan> clans;

    public List<Clan> getClans() {
        return clans;
    }

    public void setClans(List<Clan> clans) {
        this.clans = clans;
    }
}
