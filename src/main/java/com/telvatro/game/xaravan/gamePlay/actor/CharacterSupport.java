/*
 * Declares what game code may ask of an actor that acts as a character: its model, status and
 * state, life, speed and power changes, liveness, grid position, target and free positions around
 * it. The four coordinate getters at the end match scene2d Actor's own methods, so an Actor
 * subclass meets them without writing them.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.Color;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

import java.util.List;

public interface CharacterSupport {
    List<Position> getFreePositions(float minRadius);

    Model getModel();

    StatusEnum getStatusEnum();

    void setStatusEnum(StatusEnum statusEnum);

    InStateEnum getInStateEnum();

    void setStateEnum(InStateEnum stateEnum);

    void changeLife(float power);

    void changeLife(float power, boolean isHeal);

    void changeSpeed(Integer power, Color color, Long duration);

    void changePower(Integer power, Color color, Long duration);

    boolean getActiveSpeedEffect();

    boolean isAlive();

    Position getPosition();

    boolean isRunToWallHome();

    CharacterSupport getTarget();

    float getX();

    float getY();

    float getOriginX();

    float getOriginY();
}
