/*
 * Extends SessionRequest with the number of cards requested, an int that stays 0 until
 * setRequiredCount is called.
 */
package com.telvatro.game.xaravan.remote.card;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class DrawCardRequest extends SessionRequest{
    private int requiredCount;

    public int getRequiredCount() {
        return requiredCount;
    }

    public void setRequiredCount(int requiredCount) {
        this.requiredCount = requiredCount;
    }
}
