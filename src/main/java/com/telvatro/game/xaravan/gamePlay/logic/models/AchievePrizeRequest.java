/*
 * Session request carrying a single int achieve value, which reads 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AchievePrizeRequest extends SessionRequest {
    int achieve;

    public int getAchieve() {
        return achieve;
    }

    public void setAchieve(int achieve) {
        this.achieve = achieve;
    }
}
