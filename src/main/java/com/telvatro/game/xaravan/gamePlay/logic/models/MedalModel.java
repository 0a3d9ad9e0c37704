/*
 * Plain data holder for one medal entry: a medal name, a count and a second integer value, with
 * package-private fields and matching getters and setters.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class MedalModel {
    int count;
    String medal;
    int worse;

    public String getMedal() {
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public int getWorse() {
        return worse;
    }

    public void setWorse(int worse) {
        this.worse = worse;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
