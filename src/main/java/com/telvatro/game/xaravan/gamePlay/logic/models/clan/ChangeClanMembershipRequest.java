/*
 * Session request naming the user whose clan membership changes, by a Long user id that may be
 * null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ChangeClanMembershipRequest extends SessionRequest {
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
