/*
 * A SessionRequest that adds one field, a rank type string, which stays null until setRankType is
 * called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.rank;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class TopRankRequest extends SessionRequest {
    private String rankType;

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }
}
