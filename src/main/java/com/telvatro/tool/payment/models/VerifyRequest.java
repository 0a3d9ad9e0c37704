/*
 * Mutable bean holding the values of a verification request: a system transaction code, a user id,
 * a package key and a price. The price is stored as a string rather than a number. userId is a
 * primitive long, so an unset id reads as 0 rather than null.
 */
package com.telvatro.tool.payment.models;

public class VerifyRequest {

    private String systemTransactionCode;
    private long userId;
    private String packageKey;
    private String price;

    public String getSystemTransactionCode() {
        return systemTransactionCode;
    }

    public void setSystemTransactionCode(String systemTransactionCode) {
        this.systemTransactionCode = systemTransactionCode;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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
