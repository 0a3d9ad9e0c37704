/*
 * Plain holder for one user's view of a tournament: the current round, the list of group numbers,
 * the user's own group, match counts, prize, and a fetch date, all set and read through simple
 * accessors.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.List;

public class TournamentUserData {
    /**
     * Every numeric field is a boxed Integer, so any of them may be null when absent; unboxing one
     * without a check throws NullPointerException.
     */
    private Integer currentRound;
    private List<Integer> groups;
    private Integer userGroup;
    private Integer userTotalMatches;
    private Integer userDoneMatches;
    private Integer userPrize;
    /**
     * fetchDate is kept as a raw String; this class neither parses nor checks its format.
     */
    private String fetchDate;

    public Integer getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(Integer currentRound) {
        this.currentRound = currentRound;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }

    public Integer getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(Integer userGroup) {
        this.userGroup = userGroup;
    }

    public Integer getUserTotalMatches() {
        return userTotalMatches;
    }

    public void setUserTotalMatches(Integer userTotalMatches) {
        this.userTotalMatches = userTotalMatches;
    }

    public Integer getUserDoneMatches() {
        return userDoneMatches;
    }

    public void setUserDoneMatches(Integer userDoneMatches) {
        this.userDoneMatches = userDoneMatches;
    }

    public Integer getUserPrize() {
        return userPrize;
    }

    public void setUserPrize(Integer userPrize) {
        this.userPrize = userPrize;
    }

    public String getFetchDate() {
        return fetchDate;
    }

    public void setFetchDate(String fetchDate) {
        this.fetchDate = fetchDate;
    }
}
