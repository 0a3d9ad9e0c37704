/*
 * Wraps a java.util.List of ClanDonates, unlike the libGDX Array used elsewhere; it stays null
 * until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import java.util.List;

public class ClanDonateResponse {
    private List<ClanDonates> donates;

    public List<ClanDonates> getDonates() {
        return donates;
    }

    public void setDonates(List<ClanDonates> donates) {
        this.donates = donates;
    }

}
