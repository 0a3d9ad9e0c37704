/*
 * Plain data holder for one tournament match: an id, the user's group, an opponent id and result
 * fields, exposed only through getters and setters.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

public class TournamentMatch {
    private long id;
    private int userGroup;
    private long opponent;
    /**
     * percent, troopPercent and star are boxed, so they stay null until set; callers that unbox
     * them into int must handle null.
     */
    private Integer percent;
    private Integer troopPercent;
    private Integer star;
    /**
     * attackId is also a nullable Long, unlike the primitive id and opponent, which default to 0.
     */
    private Long attackId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(int userGroup) {
        this.userGroup = userGroup;
    }

    public long getOpponent() {
        return opponent;
    }

    public void setOpponent(long opponent) {
        this.opponent = opponent;
    }

    public Integer getPercent() {
        return percent;
    }

    public Integer getTroopPercent() {
        return troopPercent;
    }

    public void setTroopPercent(Integer troopPercent) {
        this.troopPercent = troopPercent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public Long getAttackId() {
        return attackId;
    }

    public void setAttackId(Long attackId) {
        this.attackId = attackId;
    }
}
