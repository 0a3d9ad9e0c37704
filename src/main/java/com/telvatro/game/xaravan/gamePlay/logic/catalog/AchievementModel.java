/*
 * Holds one achievement for display: its id, title, description, numeric goal and a prize amount
 * for each resource type. Target and event are stored through setters alongside them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;

import java.util.Map;

public class AchievementModel {
    private int achievementId;
    private String target;
    private String event;
    private String title;
    private String desc;
    private long goal;
    /**
     * Keeps the map passed to setPrizes, not a copy.
     */
    private Map<ResourceType, Long> prizes;

    public int getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getGoal() {
        return goal;
    }

    public void setGoal(long goal) {
        this.goal = goal;
    }

    /**
     * Returns the stored map itself, so changes made through it show in this model; it is null
     * until setPrizes is called.
     */
    public Map<ResourceType, Long> getPrizes() {
        return prizes;
    }

    public void setPrizes(Map<ResourceType, Long> prizes) {
        this.prizes = prizes;
    }
}
