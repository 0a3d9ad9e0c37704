/*
 * A SessionRequest that adds one int group id; an unset id reads as 0, since it is primitive.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class GroupDetailsRequest extends SessionRequest {
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
