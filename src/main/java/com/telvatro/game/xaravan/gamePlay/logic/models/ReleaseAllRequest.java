/*
 * A request that carries the session fields it inherits from SessionRequest, plus a libGDX Array
 * of per-entity release entries.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class ReleaseAllRequest extends SessionRequest {
    private Array<ReleaseModelRequest> release;

    public Array<ReleaseModelRequest> getRelease() {
        return release;
    }

    public void setRelease(Array<ReleaseModelRequest> release) {
        this.release = release;
    }
}
