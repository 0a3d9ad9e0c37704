/*
 * Session-bound request carrying a batch of objects to move; the list stays null until setObjects
 * is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class MoveObjectRequest extends SessionRequest {
    private Array<MoveObjectData> objects;

    public Array<MoveObjectData> getObjects() {
        return objects;
    }

    public void setObjects(Array<MoveObjectData> objects) {
        this.objects = objects;
    }
}
