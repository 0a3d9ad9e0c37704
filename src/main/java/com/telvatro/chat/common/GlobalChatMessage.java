/*
 * Carries one global chat line as a Serializable bean: the sender's numeric user id, their
 * nickname and the message text, each set and read only through its own getter and setter.
 */
package com.telvatro.chat.common;

import java.io.Serializable;

public class GlobalChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String nickName;
    private String message;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
