/*
 * Response holding three boxed durations, an int gold amount and a wait start time kept as a
 * string. The durations stay null until set, while gold reads 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class EndAttackWaitResponse {
    /**
     * The three durations are independent fields, with no ordering or sum enforced between them.
     */
    Long duration_1,duration_2,duration_3;
    int gold;
    String waitStartTime;

    public String getWaitStartTime() {
        return waitStartTime;
    }

    public void setWaitStartTime(String waitStartTime) {
        this.waitStartTime = waitStartTime;
    }

    public Long getDuration_1() {
        return duration_1;
    }

    public void setDuration_1(Long duration_1) {
        this.duration_1 = duration_1;
    }

    public Long getDuration_2() {
        return duration_2;
    }

    public void setDuration_2(Long duration_2) {
        this.duration_2 = duration_2;
    }

    public Long getDuration_3() {
        return duration_3;
    }

    public void setDuration_3(Long duration_3) {
        this.duration_3 = duration_3;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
