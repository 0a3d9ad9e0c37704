/*
 * Session request for one user's data, with the user given by a nullable Long id.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class UserDataRequest extends SessionRequest {
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
