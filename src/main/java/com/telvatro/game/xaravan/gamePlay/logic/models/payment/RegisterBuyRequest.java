/*
 * Session request for registering a purchase: a nullable Long user id, the package key and the
 * price. The price is a string, not a number, so it has to be converted before any arithmetic.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class RegisterBuyRequest extends SessionRequest {
    private Long userId;
    private String packageKey;
    private String price;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
