/*
 * The calls the polling task needs: reading the last message id, delaying polls and dispatching
 * actions.
 */
package com.telvatro.chat.core;

import com.telvatro.chat.common.actions.Action;
import com.telvatro.chat.common.results.Result;

public interface ServerInterface {

	public long getLastMessageId();
	
	public void pauseTimerBecauseWereGonnaUpdate();
		
	public <R extends Result> void executeServerAction(Action<R> action);
}
