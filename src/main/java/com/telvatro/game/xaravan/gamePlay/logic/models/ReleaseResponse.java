/*
 * A response bean holding one Integer release value, which reads as null until it is set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ReleaseResponse {
    private Integer releaseValue;

    public Integer getReleaseValue() {
        return releaseValue;
    }

    public void setReleaseValue(Integer releaseValue) {
        this.releaseValue = releaseValue;
    }
}
