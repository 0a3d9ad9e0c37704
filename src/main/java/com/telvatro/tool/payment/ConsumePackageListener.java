/*
 * Callback reporting that consuming a purchased package finished, or failed with a message.
 */
package com.telvatro.tool.payment;

public abstract class ConsumePackageListener {
    public abstract void onConsumeFinished();

    public abstract void onError(String message);
}
