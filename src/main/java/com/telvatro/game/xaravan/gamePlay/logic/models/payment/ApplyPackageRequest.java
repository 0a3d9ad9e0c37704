/*
 * Adds three strings to SessionRequest: a token, a transaction payload and a package id. Setters
 * store each value unchanged, and nothing here checks them or combines them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

/**
 * Has the same three fields as TransactionVerifyRequest. The only type the two share is their
 * SessionRequest superclass.
 */
public class ApplyPackageRequest extends SessionRequest {

    private String token;
    private String transactionPayload;
    private String packageId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
