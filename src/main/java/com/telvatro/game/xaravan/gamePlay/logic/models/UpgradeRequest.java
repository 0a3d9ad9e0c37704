package com.telvatro.game.xaravan.gamePlay.logic.models;

/**
 * Session request naming the entity to upgrade by a nullable Long id, with the attribute given as
 * a free string that this class does not check against any list.
 */
public class UpgradeRequest extends SessionRequest {
    private Long entityId;
    private String attribute;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
