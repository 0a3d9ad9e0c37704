/*
 * Session request with a free-text message and a ClanRequestType. Both are references that remain
 * null until set, and the message is stored without any length check.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ClanRequest extends SessionRequest {
    private String message;
    private ClanRequestType requestType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ClanRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(ClanRequestType requestType) {
        this.requestType = requestType;
    }
}
