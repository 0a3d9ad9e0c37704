/*
 * Extends SessionRequest with a token, a package id and a transaction payload, all strings, which
 * is the same field set as ApplyPackageRequest. Values pass through the getters and setters
 * unchanged, with no checks.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class TransactionVerifyRequest extends SessionRequest {

    private String token;
    private String packageId;
    private String transactionPayload;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }
}
