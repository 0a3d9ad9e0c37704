/*
 * Bundles a java.util.List of ClanRequests with a libGDX Array of ClanTroop, both null until set.
 * Its clanSoldier has the same type as the UserGameData field, so a caller can pass it straight to
 * that setter.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;

import java.util.List;

public class ClanRequestsResponse {
    private List<ClanRequests> requests;
    private Array<ClanTroop> clanSoldier;

    public List<ClanRequests> getRequests() {
        return requests;
    }

    public void setRequests(List<ClanRequests> requests) {
        this.requests = requests;
    }

    public Array<ClanTroop> getClanSoldier() {
        return clanSoldier;
    }

    public void setClanSoldier(Array<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }
}
