/*
 * A mutable record of one tournament round: id, round number, start date as a string, a
 * limitDuration int and a list of integer groups.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.ArrayList;
import java.util.List;

public class TournamentRound {
    private int id;
    private int roundNum;
    private String startDate;
    private int limitDuration;
    /**
     * groups starts as an empty ArrayList; getGroups returns that list itself, so callers adding
     * to it change the round, and setGroups swaps in the caller's list.
     */
    private List<Integer> groups = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoundNum() {
        return roundNum;
    }

    public void setRoundNum(int roundNum) {
        this.roundNum = roundNum;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getLimitDuration() {
        return limitDuration;
    }

    public void setLimitDuration(int limitDuration) {
        this.limitDuration = limitDuration;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }
}
