/*
 * Describes one achievement prize: the achievement id it belongs to, which ResourceType it pays
 * out and how much. The amount is a long, wider than the int id, and the class holds values with
 * no checks.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class AchievementPrize {
    private int achievementId;
    /**
     * No default is assigned, so this stays null until setResourceType runs.
     */
    private ResourceType resourceType;
    private long prizeValue;

    public int getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public long getPrizeValue() {
        return prizeValue;
    }

    public void setPrizeValue(long prizeValue) {
        this.prizeValue = prizeValue;
    }
}
