/*
 * Contract for a placed game object: grid position, level, id, integer type, occupied cell count
 * and the libGDX Actor class chosen for it.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface Model {
    Position getPosition();

    void setPosition(Position position);

    Integer getLevel();

    Long getId();

    void setId(Long id);

    int getType();

    void setCellSpace(Integer cellSpace);

    int getCellSpace();

    Class<? extends Actor> getActorType();
}
