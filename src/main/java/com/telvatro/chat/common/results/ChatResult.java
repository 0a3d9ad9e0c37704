/*
 * Returns a batch of new clan chat messages as a Serializable Result. processResult hands both the
 * list and the resetLastId flag to the client's updateList in one call.
 */
package com.telvatro.chat.common.results;

import com.telvatro.chat.common.ChatMessage;
import com.telvatro.chat.common.ClientInterface;

import java.util.ArrayList;

public class ChatResult implements Result {
    private static final long serialVersionUID = 1L;

    private ArrayList<ChatMessage> newMessages;
    private boolean resetLastId;

    public ArrayList<ChatMessage> getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(ArrayList<ChatMessage> newMessages) {
        this.newMessages = newMessages;
    }

    public boolean isResetLastId() {
        return resetLastId;
    }

    public void setResetLastId(boolean resetLastId) {
        this.resetLastId = resetLastId;
    }

    /**
     * Passes the list exactly as stored, so it is null if setNewMessages was never called.
     */
    @Override
    public void processResult(ClientInterface clientInterface) {
        clientInterface.updateList(newMessages, resetLastId);
    }
}
