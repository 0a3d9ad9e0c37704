/*
 * Holds a list of chat messages as one Serializable object, so the whole list can be written and
 * read back in a single Java serialisation step.
 */
package com.telvatro.chat;

import com.telvatro.chat.common.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class CacheMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<ChatMessage> chatMessages;

    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }
}
