/*
 * Describes moving one object: a nullable Long id and its target Position. The setter stores the
 * given Position reference without copying it, so later changes to that object show here.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

public class MoveObjectData {
    private Long id;
    private Position position;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
