/*
 * Session-bound request naming a soldier type as a primitive int; an unset type reads as 0 and
 * cannot be told apart from type 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class KillSoldierRequest extends SessionRequest {
    private int soldierType;

    public int getSoldierType() {
        return soldierType;
    }

    public void setSoldierType(int soldierType) {
        this.soldierType = soldierType;
    }
}
