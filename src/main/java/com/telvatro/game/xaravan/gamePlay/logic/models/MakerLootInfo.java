/*
 * Pairs a primitive long id, which is 0 when unset, with a release date kept as a string that this
 * class neither checks nor parses.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class MakerLootInfo {
    private long id;
    private String releaseDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
