/*
 * Sends chat actions to the server through an asynchronous dispatch service and keeps retrying on
 * failure. A missing HTTP response or a connect or socket timeout resends the action at once. Any
 * other failure first swaps in a new dispatch service and resends, and only a second such failure
 * with no success in between reports the error and resets the flag. A successful result is
 * processed against this chat and also resets the flag.
 */
package com.telvatro.game.xaravan.chat;

import com.telvatro.chat.common.actions.Action;
import com.telvatro.chat.common.results.Result;
import com.telvatro.chat.core.Chat;
import com.telvatro.chat.dispatch.AsyncCallback;
import com.telvatro.chat.dispatch.HttpDispatchServiceAsync;
import com.telvatro.common.CommonUtil;

import java.net.SocketTimeoutException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class AndroidChat extends Chat {
    private HttpDispatchServiceAsync server = new AndroidDispatchServiceAsync();
    /**
     * Shared by every pending action of this instance, so a failure in one action decides whether
     * another gets the fresh-service retry.
     */
    boolean flag=false;
    @Override
	public <R extends Result> void executeServerAction(final Action<R> action) {
		final Chat chat = this;
		final AsyncCallback<R> callback = new AsyncCallback<R>() {
            @Override
			public void onFailure(Throwable caught) {
                if(caught instanceof NoHttpResponseException)
                {
                    executeServerAction(action);
                }
                else if(caught instanceof ConnectTimeoutException || caught instanceof SocketTimeoutException )
                {
                    executeServerAction(action);
                }
                else if(!flag)
                {
                    // first failure: retry later with a fresh dispatch service
                    server = new AndroidDispatchServiceAsync();
                    flag=true;
                    executeServerAction(action);
                }
                else {
                        CommonUtil.sendErrorToServer(new IllegalStateException(action.toString(), caught), "Dara On send Failed ex");
                        flag=false;
                    }
            }

            @Override
			public void onSuccess(R result) {
				result.processResult(chat);
                flag=false;
			}
		};
		server.execute(action, callback);
	}

}
