/*
 * A Serializable result from the server that applies itself to a client.
 */
package com.telvatro.chat.common.results;

import com.telvatro.chat.common.ClientInterface;

import java.io.Serializable;

public interface Result extends Serializable {
	public void processResult(ClientInterface clientInterface);
	
}
