/*
 * Session request naming one attack by its long attackId, which is 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackReplyRequest extends SessionRequest {
    long attackId;

    public long getAttackId() {
        return attackId;
    }

    public void setAttackId(long attackId) {
        this.attackId = attackId;
    }
}
