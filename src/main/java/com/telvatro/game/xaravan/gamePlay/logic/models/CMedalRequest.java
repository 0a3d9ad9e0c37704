/*
 * Session request carrying a single medal string.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class CMedalRequest extends SessionRequest {
    private String medal;

    /**
     * The only constructor, so every instance gets a session id and a medal at creation; the
     * session id goes through the setter inherited from SessionRequest.
     */
    public CMedalRequest(String sessionId, String medal) {
        this.setSessionId(sessionId);
        this.setMedal(medal);
    }

    public String getMedal() {
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }
}
