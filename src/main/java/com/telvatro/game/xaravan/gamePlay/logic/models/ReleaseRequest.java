/*
 * A request for a single entity's release, with the same entity id and date string as
 * ReleaseModelRequest but with the session fields inherited from SessionRequest.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ReleaseRequest extends SessionRequest {
    private Long entityId;
    private String releaseDate;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
