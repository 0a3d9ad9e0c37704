/*
 * Request that names an attack by its attackId and adds a free-text description, on top of the
 * session fields from SessionRequest.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class CheatReportRequest extends SessionRequest {
    private long attackId;
    private String description;

    public long getAttackId() {
        return attackId;
    }

    public void setAttackId(long attackId) {
        this.attackId = attackId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
