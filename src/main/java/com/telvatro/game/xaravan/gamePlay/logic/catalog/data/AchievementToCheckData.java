/*
 * Ties an achievement id to a ValueHolderKey and a where string, so one row says which key to read
 * and what condition to test it against. No parsing or checking happens here.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class AchievementToCheckData {
    private int achievementId;
    /**
     * No default is assigned, so the key stays null until setValueHolderKey runs.
     */
    private ValueHolderKey valueHolderKey;
    private String where;//number or any other logica expression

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

    public int getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }
}
