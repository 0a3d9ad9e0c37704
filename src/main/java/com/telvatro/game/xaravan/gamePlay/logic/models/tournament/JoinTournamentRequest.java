/*
 * Request for joining a tournament; it takes the int turId from TournamentRequest and adds an
 * Array of CampDefence entries named soldiers.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;

public class JoinTournamentRequest extends TournamentRequest {
    Array<CampDefence> soldiers;

    public Array<CampDefence> getSoldiers() {
        return soldiers;
    }

    public void setSoldiers(Array<CampDefence> soldiers) {
        this.soldiers = soldiers;
    }
}
