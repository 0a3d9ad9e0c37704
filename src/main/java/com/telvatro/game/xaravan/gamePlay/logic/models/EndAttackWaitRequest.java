/*
 * Session request with a boxed finishAll value, left null when the caller does not set it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class EndAttackWaitRequest extends SessionRequest {
    Integer finishAll;

    public Integer getFinishAll() {
        return finishAll;
    }

    public void setFinishAll(Integer finishAll) {
        this.finishAll = finishAll;
    }
}
