/*
 * Read-only record of one achievement definition: id, target, event, title, description and goal.
 * Its fields have getters but no setters, so whatever fills them writes the fields directly.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class AchievementData {
    private int id;
    private String target;
    private String event;
    private String title;
    private String desc;
    private long goal;

    public int getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public String getEvent() {
        return event;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public long getGoal() {
        return goal;
    }
}
