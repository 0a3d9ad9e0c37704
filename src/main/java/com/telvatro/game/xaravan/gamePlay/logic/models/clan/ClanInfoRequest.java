/*
 * Session request for one clan's info, with the clan chosen by an Integer id that is null until
 * set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ClanInfoRequest extends SessionRequest {
    private Integer clanId;

    public Integer getClanId() {
        return clanId;
    }

    public void setClanId(Integer clanId) {
        this.clanId = clanId;
    }
}
