/*
 * A timer task that, on each run, sends one update request for the current user's clan.
 */
package com.telvatro.chat.core;

import com.badlogic.gdx.utils.Timer;
import com.telvatro.chat.common.actions.UpdateAction;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.splash.stages.LoadStage;

public class UpdateTask extends Timer.Task{
	private ServerInterface server;
	
	public UpdateTask(ServerInterface server) {
		this.server = server;
	}
	
	@Override
	public void run() {
		if(UserData.getUserId() != null){
			// The clan id defaults to 0 when the lookup throws. intValue narrows the id before it
			// is widened back to long.
			long clanId = 0;
			try {
				clanId = LoadStage.gameInfo.clanInfo.getId().intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs only once a user id exists. It carries the last known message id from the
			// server object.
			server.executeServerAction(new UpdateAction(UserData.getUserId().longValue(), clanId, server.getLastMessageId()));
		}
	}
}
