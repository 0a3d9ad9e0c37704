/*
 * Carries one clan chat request as a Serializable Action whose result type is ChatResult. It holds
 * the session, the sender, the clan, the member type, a last message id, the kind of message, its
 * text and an optional payload. AndroidDispatchServiceAsync takes an Action like this one,
 * Java-serialises it and posts it to the chat servlet.
 */
package com.telvatro.chat.common.actions;

import com.telvatro.chat.common.MessageType;
import com.telvatro.chat.common.results.ChatResult;

/**
 * Sends a message of some MessageType to the clan chat.
 */
public class ChatAction implements Action<ChatResult> {
    /**
     * This value is written into each serialised ChatAction; the reading side needs the same
     * value, or deserialisation fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String sessionId;
    /**
     * Boxed, so unlike clanId it can be null when no user is set.
     */
    private Long userId;
    private String userName;
    private long clanId;
    /**
     * Boxed, so it can stay null.
     */
    private Integer memberType;
    /**
     * Primitive, so an unset value is sent as 0.
     */
    private long lastMessageId;
    private MessageType messageType;
    private String message;
    /**
     * Serialised with the rest of the action, so it must hold a Serializable value or null, or
     * writeObject throws NotSerializableException.
     */
    private Object payload;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getClanId() {
        return clanId;
    }

    public void setClanId(long clanId) {
        this.clanId = clanId;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Lists only four fields, so the session id, user name, text and payload never appear in this
     * output.
     */
    @Override
    public String toString() {
        return "ChatAction{" +
                "messageType=" + messageType +
                ", userId=" + userId +
                ", clanId=" + clanId +
                ", lastMessageId=" + lastMessageId +
                '}';
    }
}
