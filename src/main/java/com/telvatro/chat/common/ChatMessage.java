/*
 * Serializable record of one chat message whose identity is its id alone: equals and hashCode read
 * only id, so list lookups and removals match messages by id whatever their other fields hold. The
 * text getters decode backslash-u escape sequences on read and store the decoded text back into
 * the field.
 */
package com.telvatro.chat.common;

import com.telvatro.common.CommonUtil;

import java.io.Serializable;

public class ChatMessage implements Serializable
{
    private static final long serialVersionUID = 1L;
    private long id;
    private long uId;
    private long rId;
    private String un;
    private Long cId;
    private String m;
    private Long t;
    private MessageType ty;
    private Object p;
    private Integer mt;
    /**
     * Starts false, so a newly built message is unread until setRead(true).
     */
    private boolean read = false;

    public ChatMessage()
    {

    }

    /**
     * Copies through the getters, so the copy gets decoded un and m and the source is decoded in
     * place too; p is shared, not cloned.
     */
    public ChatMessage(ChatMessage chatMessage)
    {
        this.id = chatMessage.getId();
        this.uId = chatMessage.getuId();
        this.rId = chatMessage.getrId();
        this.un = chatMessage.getUn();
        this.cId = chatMessage.getcId();
        this.m = chatMessage.getM();
        this.t = chatMessage.getT();
        this.ty = chatMessage.getTy();
        this.p = chatMessage.getP();
        this.mt = chatMessage.getMt();
        this.read = chatMessage.isRead();
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getuId()
    {
        return uId;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }

    public long getrId() {
        return rId;
    }

    public void setrId(long rId) {
        this.rId = rId;
    }

    /**
     * Reading has a side effect: the decoded text replaces the stored field.
     */
    public String getUn()
    {
        if (un != null && un.contains("\\u"))
        {
            un = CommonUtil.unescapeJava(un);
        }
        return un;
    }

    public void setUn(String un)
    {
        this.un = un;
    }

    public Long getcId()
    {
        return cId;
    }

    public void setcId(Long cId)
    {
        this.cId = cId;
    }

    /**
     * Same decode-and-store step as getUn.
     */
    public String getM()
    {
        if (m != null && m.contains("\\u"))
        {
            m = CommonUtil.unescapeJava(m);
        }
        return m;
    }

    public void setM(String m)
    {
        this.m = m;
    }

    public Long getT()
    {
        return t;
    }

    public void setT(Long t)
    {
        this.t = t;
    }

    public MessageType getTy()
    {
        return ty;
    }

    public void setTy(MessageType ty)
    {
        this.ty = ty;
    }

    public Object getP()
    {
        return p;
    }

    public void setP(Object p)
    {
        this.p = p;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String toString()
    {
        return "ChatMessage{" + "userName='" + un + '\'' + ", message='" + m + '\'' + ", type=" + t + ", id=" + id + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // A getClass check rather than instanceof means a subclass instance never equals a plain
        // ChatMessage.
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage that = (ChatMessage) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits, the same value Long.hashCode gives, and stays
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public Integer getMt() {
        return mt;
    }

    public void setMt(Integer mt) {
        this.mt = mt;
    }
}
