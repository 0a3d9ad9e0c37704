/*
 * Callback reporting that payment service initialisation finished, or failed with a message.
 */
package com.telvatro.tool.payment;

public abstract class InitFinishedListener {

    public abstract void onInitFinished();

    public abstract void onError(String message);

}
