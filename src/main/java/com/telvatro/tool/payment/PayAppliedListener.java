/*
 * Callback for applying purchases: it signals completion, or hands back a failed package's key,
 * token and purchase data.
 */
package com.telvatro.tool.payment;

public abstract class PayAppliedListener {
    public abstract void onPackageApplyFinished();

    public abstract void hasError(String packageKey, String token, String purchaseData);
}
