/*
 * Holds a ranked list of RankMemberInfo entries and an expiry date kept as an unparsed string.
 * Both stay null until their setters run.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.rank;

import java.util.List;

public class TopRankResponse {

    private List<RankMemberInfo> rank;
    private String expireDate;

    public List<RankMemberInfo> getRank() {
        return rank;
    }

    public void setRank(List<RankMemberInfo> rank) {
        this.rank = rank;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
