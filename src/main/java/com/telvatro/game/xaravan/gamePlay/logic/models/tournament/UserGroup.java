/*
 * A mutable record tying a group id to one user, given by a boxed user id and a nickname, with
 * that user's list of TournamentMatch entries.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.ArrayList;
import java.util.List;

public class UserGroup {
    private int groupId;
    private Long userId;
    private String userNikeName;
    /**
     * matchList starts empty instead of null; the getter hands out the list itself, so callers can
     * append matches in place.
     */
    private List<TournamentMatch> matchList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserNikeName() {
        return userNikeName;
    }

    public void setUserNikeName(String userNikeName) {
        this.userNikeName = userNikeName;
    }

    public List<TournamentMatch> getMatchList() {
        return matchList;
    }

    public void setMatchList(List<TournamentMatch> matchList) {
        this.matchList = matchList;
    }
}
