/*
 * Session request naming the reported user by a primitive long id, so an unset id reads 0 rather
 * than null, together with a free-text description.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ReportUserRequest extends SessionRequest {
    private long userId;
    private String description;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
