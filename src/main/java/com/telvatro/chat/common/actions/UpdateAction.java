/*
 * Serializable Action bound to the ChatResult type, carrying a user id, a clan id and a last
 * message id through plain getters and setters.
 */
package com.telvatro.chat.common.actions;

import com.telvatro.chat.common.results.ChatResult;

/**
 * Represents an update request.
 */
public class UpdateAction implements Action<ChatResult>
{
    private static final long serialVersionUID = 1L;

    private Long userId;
    
    private Long clanId;

    /**
     * Primitive, so it reads 0 when never set, unlike the two Long ids, which stay null.
     */
    private long lastMessageId;


    public UpdateAction()
    {

    }
    /**
     * Autoboxing fills both Long fields, so only the no-argument constructor leaves them null.
     */
    public UpdateAction(long userId, long clanId, long lastMessageId)
    {
        this.userId = userId;
        this.clanId = clanId;
        this.lastMessageId = lastMessageId;
    }

    public long getLastMessageId()
    {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId)
    {
        this.lastMessageId = lastMessageId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getClanId() {
        return clanId;
    }

    public void setClanId(Long clanId) {
        this.clanId = clanId;
    }

    @Override
    public String toString() {
        return "UpdateAction{" +
                "lastMessageId=" + lastMessageId +
                ", userId=" + userId +
                ", clanId=" + clanId +
                '}';
    }
}
