/*
 * A mutable entry pairing a user id and name with a rank and a prize. The id is a boxed Long that
 * can be null, while rank and prize are ints that read 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

public class TournamentUserScore {
    private Long userId;
    private String name;
    private int rank;
    private int prize;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }
}
