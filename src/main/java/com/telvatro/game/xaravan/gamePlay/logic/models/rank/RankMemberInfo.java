/*
 * A mutable data holder for one entry in a ranking: the player's id and name, the clan's id and
 * name, a cup count, an order and a rank, plus four integer params. It has no logic; each getter
 * returns its field and each setter replaces it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.rank;

public class RankMemberInfo {
    /**
     * Every field is a boxed type, so each reads as null until its setter is called, and callers
     * that unbox one must handle that.
     */
    private Long userId;
    private String userName;
    private Integer clanId;
    private String clanName;
    private Integer cup;
    private Integer order;
    /**
     * Rank and order are separate fields; nothing here keeps them consistent with each other or
     * with cup.
     */
    private Integer rank;
    private Integer param1;
    private Integer param2;
    private Integer param3;
    private Integer param4;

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

    public Integer getClanId() {
        return clanId;
    }

    public void setClanId(Integer clanId) {
        this.clanId = clanId;
    }

    public String getClanName() {
        return clanName;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
    }

    public Integer getCup() {
        return cup;
    }

    public void setCup(Integer cup) {
        this.cup = cup;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getParam1() {
        return param1;
    }

    public void setParam1(Integer param1) {
        this.param1 = param1;
    }

    public Integer getParam2() {
        return param2;
    }

    public void setParam2(Integer param2) {
        this.param2 = param2;
    }

    public Integer getParam3() {
        return param3;
    }

    public void setParam3(Integer param3) {
        this.param3 = param3;
    }

    public Integer getParam4() {
        return param4;
    }

    public void setParam4(Integer param4) {
        this.param4 = param4;
    }
}
