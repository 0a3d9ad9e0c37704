/*
 * A session request that names one attack by an int id; the id reads as 0 while it is unset.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class RevengeRequest extends SessionRequest {
    private int attackId;

    public int getAttackId() {
        return attackId;
    }

    public void setAttackId(int attackId) {
        this.attackId = attackId;
    }
}
