/*
 * Plain holder of three ints: entity id, entity level and count. Being primitives, all three read
 * 0 until set, so a missing value cannot be told apart from a real zero.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class ClanDonatedResponse {
    private int entityId;
    private int entityLevel;
    private int count;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getEntityLevel() {
        return entityLevel;
    }

    public void setEntityLevel(int entityLevel) {
        this.entityLevel = entityLevel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
