/*
 * Extends SessionRequest with an int item number, toBuyItem, and a market string. If never set,
 * toBuyItem stays 0 and market stays null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class RegisterItemRequest extends SessionRequest {

    private int toBuyItem;
    private String market;

    public int getToBuyItem() {
        return toBuyItem;
    }

    public void setToBuyItem(int toBuyItem) {
        this.toBuyItem = toBuyItem;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
