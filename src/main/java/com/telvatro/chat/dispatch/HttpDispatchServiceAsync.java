/*
 * Sends an action asynchronously and hands its typed result or failure to a callback.
 */
package com.telvatro.chat.dispatch;

import com.telvatro.chat.common.actions.Action;
import com.telvatro.chat.common.results.Result;

public interface HttpDispatchServiceAsync {
	public <R extends Result> void execute(final Action<R> action, final AsyncCallback<R> callback);
}
