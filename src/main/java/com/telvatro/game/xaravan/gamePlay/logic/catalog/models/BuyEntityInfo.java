/*
 * Gathers what a purchase panel needs for one entity: its data, its cost, how each required entity
 * level stands, whether the requirements are met, and the current and maximum counts.
 * isMaxLimitReached combines the two counts into a single answer.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;

import java.util.Map;

public class BuyEntityInfo {
    private EntityData entity;
    private Cost cost;
    private Map<EntityLvl, Integer> requirementStatus;
    /**
     * Set on its own rather than computed from requirementStatus, so the two can disagree unless
     * the caller sets both.
     */
    private boolean requirementsAchieved;
    private Integer currentCount;
    private Integer maxCount;//null: no limit in the current town hall level

    public EntityData getEntity() {
        return entity;
    }

    public void setEntity(EntityData entity) {
        this.entity = entity;
    }

    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public Map<EntityLvl, Integer> getRequirementStatus() {
        return requirementStatus;
    }

    public void setRequirementStatus(Map<EntityLvl, Integer> requirementStatus) {
        this.requirementStatus = requirementStatus;
    }

    public boolean isRequirementsAchieved() {
        return requirementsAchieved;
    }

    public void setRequirementsAchieved(boolean requirementsAchieved) {
        this.requirementsAchieved = requirementsAchieved;
    }

    public Integer getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * False when either count is null, which means no limit applies. With current 3 and max 3 it
     * returns true; with current 2 and max 3 it returns false.
     */
    public boolean isMaxLimitReached() {
        return maxCount != null && currentCount != null && currentCount >= maxCount;
    }
}
