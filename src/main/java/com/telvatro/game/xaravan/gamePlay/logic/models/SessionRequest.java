/*
 * Base of the session-bound requests here. It holds only the session id, which is set through the
 * one-argument constructor or setSessionId; the no-argument constructor leaves it null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class SessionRequest {
    private String sessionId;

    public SessionRequest() {
    }

    public SessionRequest(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
