package com.telvatro.chat.dispatch;

/**
 * Receives the outcome of an asynchronous call, either a failure or a value of type T.
 */
public interface AsyncCallback<T> {

	/**
	 * Called when an asynchronous call fails to complete normally.
	 *
	 * @param caught failure encountered while executing a remote procedure call
	 */
	public void onFailure(Throwable caught);

	/**
	 * Called when an asynchronous call completes successfully.
	 *
	 * @param result the return value of the remote procedure call
	 */
	public void onSuccess(T result);
}
