/*
 * A reply wrapping a list of UserGroup entries that starts empty rather than null until
 * setUserGroups replaces it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailResponse {
    private List<UserGroup> userGroups = new ArrayList<>();

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
}
