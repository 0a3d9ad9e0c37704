/*
 * Wraps a list of medal entries; the list starts empty, so it is only null if setMedals is given
 * null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class MedalResponse {
    Array<MedalModel> medals = new Array<>();

    public Array<MedalModel> getMedals() {
        return medals;
    }

    public void setMedals(Array<MedalModel> medals) {
        this.medals = medals;
    }
}
