/*
 * Holds the data for one achievement change, including a value holder key, a where string and the
 * linked AchievementModel. Only where, valueHolderKey and achievement are reached through getter
 * and setter pairs. Each setter stores the reference it is given, and each getter returns it, so
 * callers that share the linked model see each other's changes to it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;

import java.util.Map;

public class AchievementDataChangeModel {
    private int achievementId;
    private ValueHolderKey valueHolderKey;
    private String desc;
    private String title;
    private Map<ResourceType, Long> prizes;
    private String event;
    private String target;
    private String where;
    /**
     * goal is a primitive long, so it reads 0 until assigned.
     */
    private long goal;
    private AchievementModel achievement;

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public ValueHolderKey getValueHolderKey() {
        return valueHolderKey;
    }

    public void setValueHolderKey(ValueHolderKey valueHolderKey) {
        this.valueHolderKey = valueHolderKey;
    }

    public AchievementModel getAchievement() {
        return achievement;
    }

    public void setAchievement(AchievementModel achievement) {
        this.achievement = achievement;
    }

}
