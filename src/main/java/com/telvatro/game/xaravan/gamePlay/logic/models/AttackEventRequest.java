/*
 * Session request describing an attack at a point in time, keyed by attackId and time. It bundles
 * the end and town-hall values, the percent, the troops released and killed on both sides, the
 * clan defenders lost, buildings recovered or destroyed, and the loot taken from stores, storage,
 * treasure and makers. No method reads or combines another field, so each value comes back exactly
 * as the caller set it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class AttackEventRequest extends SessionRequest {

    /**
     * attackId and time are primitives, so they read 0 when never set.
     */
    private long attackId;
    private long time;
    /**
     * Integer rather than int, so an unset value stays null and a reader can tell absent from
     * zero; the same holds for destroyTownHall, attackerClanSoldierUsed and percent.
     */
    private Integer isEnd;
    /**
     * Holds a string passed through unchanged; this class neither compresses nor expands it.
     */
    private String zipped;
    private Integer destroyTownHall;
    private Integer attackerClanSoldierUsed;
    private Integer percent;
    /**
     * None of the Array, LootData or TreasureLoot fields is initialised, so each getter returns
     * null until its setter runs, unlike AssignCampDefenderRequest, which starts with an empty
     * Array.
     */
    private Array<TroopReleaseData> release;
    private Array<TroopDeadData> deadDefender;
    private Array<TroopDeadData> deadAttacker;
    private Array<EntityStateData> recoverEntity;
    private Array<EntityCount> destroyBuilding;
    private Array<ClanDeadData> deadClanDefender;
    /**
     * loot, lootStorage and bonus share the LootData type but are kept as three separate values.
     */
    private LootData loot;
    private TreasureLoot treasure;
    private Array<MakerLootInfo> maker;
    private LootData lootStorage;
    private LootData bonus;

    public long getAttackId() {
        return attackId;
    }

    public void setAttackId(long attackId) {
        this.attackId = attackId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public Integer getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Integer isEnd) {
        this.isEnd = isEnd;
    }

    public String getZipped() {
        return zipped;
    }

    public void setZipped(String zipped) {
        this.zipped = zipped;
    }

    public Integer getDestroyTownHall() {
        return destroyTownHall;
    }

    public void setDestroyTownHall(Integer destroyTownHall) {
        this.destroyTownHall = destroyTownHall;
    }

    public Integer getAttackerClanSoldierUsed() {
        return attackerClanSoldierUsed;
    }

    public void setAttackerClanSoldierUsed(Integer attackerClanSoldierUsed) {
        this.attackerClanSoldierUsed = attackerClanSoldierUsed;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Array<TroopReleaseData> getRelease() {
        return release;
    }

    public void setRelease(Array<TroopReleaseData> release) {
        this.release = release;
    }

    public Array<TroopDeadData> getDeadDefender() {
        return deadDefender;
    }

    public void setDeadDefender(Array<TroopDeadData> deadDefender) {
        this.deadDefender = deadDefender;
    }

    public Array<ClanDeadData> getDeadClanDefender() {
        return deadClanDefender;
    }

    public void setDeadClanDefender(Array<ClanDeadData> deadClanDefender) {
        this.deadClanDefender = deadClanDefender;
    }

    public Array<TroopDeadData> getDeadAttacker() {
        return deadAttacker;
    }

    public void setDeadAttacker(Array<TroopDeadData> deadAttacker) {
        this.deadAttacker = deadAttacker;
    }

    public Array<EntityStateData> getRecoverEntity() {
        return recoverEntity;
    }

    public void setRecoverEntity(Array<EntityStateData> recoverEntity) {
        this.recoverEntity = recoverEntity;
    }

    public Array<EntityCount> getDestroyBuilding() {
        return destroyBuilding;
    }

    public void setDestroyBuilding(Array<EntityCount> destroyBuilding) {
        this.destroyBuilding = destroyBuilding;
    }

    public LootData getLoot() {
        return loot;
    }

    public void setLoot(LootData loot) {
        this.loot = loot;
    }

    public LootData getLootStorage() {
        return lootStorage;
    }

    public void setLootStorage(LootData lootStorage) {
        this.lootStorage = lootStorage;
    }

    public TreasureLoot getTreasure() {
        return treasure;
    }

    public void setTreasure(TreasureLoot treasure) {
        this.treasure = treasure;
    }

    public Array<MakerLootInfo> getMaker() {
        return maker;
    }

    public void setMaker(Array<MakerLootInfo> maker) {
        this.maker = maker;
    }

    public void setBonus(LootData bonus) {
        this.bonus = bonus;
    }

    public LootData getBonus() {
        return bonus;
    }
}
