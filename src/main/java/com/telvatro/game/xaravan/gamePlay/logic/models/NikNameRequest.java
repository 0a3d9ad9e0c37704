/*
 * Session-bound request carrying a nickname; the two-argument constructor sets both the name and
 * the inherited session id, while the empty constructor leaves both to the setters.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class NikNameRequest extends SessionRequest {
    private String nikName;

    public NikNameRequest() {
    }

    public NikNameRequest(String nikName, String sessionId) {
        this.nikName = nikName;
        setSessionId(sessionId);
    }

    public String getNikName() {
        return nikName;
    }

    public void setNikName(String nikName) {
        this.nikName = nikName;
    }
}
