/*
 * Contract for pickable scene objects: add and remove actions, tint color, position and backing
 * Model.
 */
package com.telvatro.game.xaravan.splash.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public interface Selectable {
    void addAction(Action action);

    void removeAction(Action action);

    Color getColor();

    float getX();

    float getY();

    Model getModel();
}
