/*
 * A bare scene2d actor that meets CharacterSupport with fixed answers: each getter returns null or
 * false and each setter or change method does nothing, so it keeps no model, status, life or grid
 * position of its own.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

import java.util.List;

public class CardFlagActor extends Actor implements CharacterSupport{
    public CardFlagActor(){

    }

    @Override
    public List<Position> getFreePositions(float radius) {
        // Null rather than an empty list, so a caller must check before iterating.
        return null;
    }

    @Override
    public Model getModel() {
        return null;
    }

    @Override
    public StatusEnum getStatusEnum() {
        return null;
    }

    @Override
    public void setStatusEnum(StatusEnum statusEnum) {

    }

    @Override
    public InStateEnum getInStateEnum() {
        return null;
    }

    @Override
    public void setStateEnum(InStateEnum stateEnum) {

    }

    @Override
    public void changeLife(float power) {

    }

    @Override
    public void changeLife(float power, boolean isHeal) {

    }

    @Override
    public void changeSpeed(Integer power, Color color, Long time) {

    }

    @Override
    public void changePower(Integer power, Color color, Long time) {

    }

    @Override
    public boolean getActiveSpeedEffect() {
        return false;
    }

    @Override
    public boolean isAlive() {
        // Reports not alive whatever has been passed to changeLife.
        return false;
    }

    @Override
    public Position getPosition() {
        // Grid position is null; the getX, getY and origin getters the interface also asks for
        // come from Actor and do carry the real location.
        return null;
    }

    @Override
    public boolean isRunToWallHome() {
        return false;
    }

    @Override
    public CharacterSupport getTarget() {
        return null;
    }
}
