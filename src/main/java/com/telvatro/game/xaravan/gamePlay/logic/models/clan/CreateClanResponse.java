/*
 * Carries a clan id as a boxed Integer, which is null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class CreateClanResponse {

    private Integer clanId;

    public Integer getClanId() {
        return clanId;
    }

    public void setClanId(Integer clanId) {
        this.clanId = clanId;
    }
}
