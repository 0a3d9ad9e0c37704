/*
 * One clan request entry: its id, the user's id and name, free and total space counts, and a list
 * of ClanDonates.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import java.util.ArrayList;
import java.util.List;

public class ClanRequests {
    private long requestId;
    private long userId;
    private String userName;
    /**
     * freeSpace and allSpace are boxed, so either can be null. Compare them only after a null
     * check, because unboxing null throws NullPointerException.
     */
    private Integer freeSpace;
    private Integer allSpace;
    /**
     * Starts empty, so getDonates does not return null unless setDonates(null) is called. The
     * getter returns this live list, not a copy.
     */
    private List<ClanDonates> donates = new ArrayList<>();

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Integer freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Integer getAllSpace() {
        return allSpace;
    }

    public void setAllSpace(Integer allSpace) {
        this.allSpace = allSpace;
    }

    public List<ClanDonates> getDonates() {
        return donates;
    }

    public void setDonates(List<ClanDonates> donates) {
        this.donates = donates;
    }
}
