/*
 * Clan chat that polls for new messages with a libGDX Timer, which repeatedly runs an UpdateTask
 * against this object. The poll interval is 30 seconds while the chat box is inactive and 5
 * seconds while it is active. Each mode switch discards the current timer and schedules a fresh
 * one that fires at once. Incoming messages flow back through updateList into the
 * ClanMessageHandler singleton, which also supplies the last message id for the next poll.
 * Subclasses supply executeServerAction.
 */
package com.telvatro.chat.core;

import com.badlogic.gdx.utils.Timer;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.chat.common.ChatMessage;
import com.telvatro.chat.common.ClientInterface;
import com.telvatro.common.CommonUtil;

import java.util.ArrayList;

public abstract class Chat implements ClientInterface,ServerInterface {
	private Timer timer;
	private boolean chatIsActive = false;
	/**
	 * Poll interval in seconds, as the Timer reads it. It stays in step with isActiveChatBox only
	 * through calcRefreshTime.
	 */
	private long refreshMessageTime = 30;
	private boolean isActiveChatBox = false;
	
	public void startChatting() {
		chatIsActive = true;
		timer = new Timer();
		timer.scheduleTask(new UpdateTask(this), 0, refreshMessageTime);
	}
	
	public void goToActiveChatMode(){
		if (timer != null) {
			timer.clear();
			timer = null;
		}
		isActiveChatBox = true;
		calcRefreshTime();
		timer = new Timer();
		timer.scheduleTask(new UpdateTask(this), 0, refreshMessageTime);
	}
	
	public void goToInActiveChatMode(){
		if (timer != null) {
			timer.clear();
			timer = null;
		}
		isActiveChatBox = false;
		calcRefreshTime();
		timer = new Timer();
		timer.scheduleTask(new UpdateTask(this), 0, refreshMessageTime);
	}
	
	private void calcRefreshTime() {
		if (isActiveChatBox)
			refreshMessageTime = 5;
		else
			refreshMessageTime = 30;
	}
	
	@Override
	public void updateList(ArrayList<ChatMessage> newMessages, boolean resetLastId) {
		try {
			if(resetLastId)				
				ClanMessageHandler.getInstance().resetLastMessageId();			
			ClanMessageHandler.getInstance().handleMessages(newMessages);
		} catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Arman On incoming Message");
		}
	}
	
	@Override
	public void pauseTimerBecauseWereGonnaUpdate() {
		// Only the active mode's schedule is pushed back. With a 5 second interval, the next poll
		// waits 10 seconds and then runs every 5.
		if (isActiveChatBox && timer != null) {
			timer.clear();
			UpdateTask getUpdatesTask = new UpdateTask(this);
			timer.scheduleTask(getUpdatesTask, refreshMessageTime * 2, refreshMessageTime);
		}
	}
	
	public void pause() {
		// The timer object is kept, so resume can tell an ended chat, which disposed it, from a
		// paused one.
		if (timer != null)
			timer.clear();
	}
	
	public void resume() {
		if (chatIsActive) {
			timer = new Timer();
			// Reuses the current interval without recalculating it, so the mode in force before
			// the pause is restored.
			timer.scheduleTask(new UpdateTask(this), 0, refreshMessageTime);
		} else {
			dispose();
		}
	}
	
	public void dispose() {
		chatIsActive = false;
		if (timer != null) {
			timer.clear();
			timer = null;
		}
	}
	
	@Override
	public void close() {
		
	}
	
	@Override
	public long getLastMessageId() {
		return ClanMessageHandler.getInstance().getLastMessageId();
	}
	
}
