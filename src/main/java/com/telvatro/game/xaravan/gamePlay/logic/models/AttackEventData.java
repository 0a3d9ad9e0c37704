/*
 * Plain bean that pairs an event string with a long time value, which reads 0 until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackEventData {
    private long time;
    private String event;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
