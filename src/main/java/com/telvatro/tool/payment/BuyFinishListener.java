/*
 * Callback for a purchase attempt, covering completion with a token and order id, user
 * cancellation, an error message, and an earlier purchase still unconsumed.
 */
package com.telvatro.tool.payment;

public abstract class BuyFinishListener {
    public abstract void userHasNotConsumedPackage(String packageKey, String token, String purchaseData);

    public abstract void onBuyFinished(String token, String orderId);

    public abstract void onUserCanceled();

    public abstract void onError(String message);
}
