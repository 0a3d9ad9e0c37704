/*
 * Carries clan troops as a java.util.List rather than the libGDX Array that
 * UserGameData.setClanSoldier takes, so the list must be converted before it is handed there.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;

import java.util.List;

public class ClanSoldierResponse {
    List<ClanTroop> clanSoldier;

    public List<ClanTroop> getClanSoldier() {
        return clanSoldier;
    }

    public void setClanSoldier(List<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }
}
