/*
 * Session-bound request listing items to recover; the list stays null until setRecoverEntity is
 * called, and nothing here checks its contents.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class RecoverRequest extends SessionRequest {
    private Array<RecoverItem> recoverEntity;

    public Array<RecoverItem> getRecoverEntity() {
        return recoverEntity;
    }

    public void setRecoverEntity(Array<RecoverItem> recoverEntity) {
        this.recoverEntity = recoverEntity;
    }
}
