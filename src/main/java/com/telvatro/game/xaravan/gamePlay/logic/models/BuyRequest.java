/*
 * Session request naming an entity by int id, along with the Position where it should go.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

public class BuyRequest extends SessionRequest {
    private int entityId;
    /**
     * Starts null, so getPosition returns null unless the setter ran.
     */
    private Position position;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
