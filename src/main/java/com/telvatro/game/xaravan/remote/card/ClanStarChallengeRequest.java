/*
 * Extends SessionRequest with a single int clan id, which stays 0 until setClanId is called.
 */
package com.telvatro.game.xaravan.remote.card;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ClanStarChallengeRequest extends SessionRequest{
    private int clanId;

    public int getClanId() {
        return clanId;
    }

    public void setClanId(int clanId) {
        this.clanId = clanId;
    }
}
