/*
 * Session-bound request naming one clan soldier by a primitive long id, which reads 0 until
 * setClanSoldierId is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class KillClanSoldierRequest extends SessionRequest {
    private long clanSoldierId;

    public long getClanSoldierId() {
        return clanSoldierId;
    }

    public void setClanSoldierId(long clanSoldierId) {
        this.clanSoldierId = clanSoldierId;
    }
}
