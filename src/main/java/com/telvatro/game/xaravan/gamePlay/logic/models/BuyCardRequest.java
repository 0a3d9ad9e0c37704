/*
 * Session request carrying a card count, boxed so it stays null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class BuyCardRequest extends SessionRequest {
    public Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
