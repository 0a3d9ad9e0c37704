/*
 * Session request carrying a list of CampDefence entries, each giving a camp, a soldier and a
 * count.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class AssignCampDefenderRequest extends SessionRequest {
    /**
     * Starts as an empty Array, so getSoldiers returns a non-null list unless the setter replaces
     * it.
     */
    Array<CampDefence> soldiers = new Array<>();

    public Array<CampDefence> getSoldiers() {
        return soldiers;
    }

    public void setSoldiers(Array<CampDefence> soldiers) {
        this.soldiers = soldiers;
    }
}
