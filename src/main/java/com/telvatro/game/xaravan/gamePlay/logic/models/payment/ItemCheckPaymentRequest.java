/*
 * Session request for checking an item payment: a token, a payload and the market name, all kept
 * as given strings. None of them is checked here, so a value that was never set arrives as null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ItemCheckPaymentRequest extends SessionRequest {
    private String token;
    private String payload;
    private String market;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
