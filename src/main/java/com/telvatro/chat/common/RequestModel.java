/*
 * Plain data holder with a list of ClanTroop entries and three integer counts, allSpace, freeSpace
 * and userType, each read and written through its own getter and setter; the boxed Integer fields
 * let an absent value stay null instead of defaulting to zero.
 */
package com.telvatro.chat.common;

import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;

import java.util.List;

public class RequestModel {

    private List<ClanTroop> clanSoldier;
    private Integer allSpace;
    private Integer freeSpace;
    private Integer userType;

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getAllSpace() {
        return allSpace;
    }

    public void setAllSpace(Integer allSpace) {
        this.allSpace = allSpace;
    }

    public Integer getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Integer freeSpace) {
        this.freeSpace = freeSpace;
    }

    public List<ClanTroop> getClanSoldier() {
        return clanSoldier;
    }

    public void setClanSoldier(List<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }
}
