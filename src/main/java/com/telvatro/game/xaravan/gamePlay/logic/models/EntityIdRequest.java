/*
 * Session request wrapping a single Long entity id.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class EntityIdRequest extends SessionRequest {
    private Long entityId;

    /**
     * Leaves entityId null, for code that fills the fields through setters later.
     */
    public EntityIdRequest() {


    }

    /**
     * Sets the id directly and the session id through the inherited setter; a null id is stored as
     * given.
     */
    public EntityIdRequest(Long id, String sessionId) {
        entityId = id;
        this.setSessionId(sessionId);
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
