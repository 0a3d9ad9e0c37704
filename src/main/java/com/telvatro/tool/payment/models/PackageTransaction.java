/*
 * Mutable bean for one purchase transaction record, holding a system transaction code, a package
 * key, a field named original and a token, each with a plain getter and setter. It is the element
 * type of the transaction list that PackageStatusFinishListener receives. No field is set at
 * construction, so each reads as null until its setter runs.
 */
package com.telvatro.tool.payment.models;

public class PackageTransaction {
    private String systemTransactionCode;
    private String packageKey;
    private String original;
    private String token;

    public String getSystemTransactionCode() {
        return systemTransactionCode;
    }

    public void setSystemTransactionCode(String systemTransactionCode) {
        this.systemTransactionCode = systemTransactionCode;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
