/*
 * Gathers every catalog table into one object, each table a libGDX Array of one row type from this
 * package, plus a version string and the constant local path of the entities JSON file. The fields
 * are package-private, so classes in this package can read or replace them without the accessors.
 * There is no lookup, indexing or validation here: each getter hands back the stored Array itself,
 * and each setter swaps the reference. Callers find rows by scanning these arrays themselves.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

import com.badlogic.gdx.utils.Array;

public class CatalogData {
    /**
     * The path starts with a slash and is a compile-time constant, so other classes can use it
     * without an instance.
     */
    public static final String CATALOG_LOCAL_PATH = "/contents/entities.json";
    /**
     * No default is assigned, so the version is null until setVersion runs.
     */
    String version;
    /**
     * This table and the seven after it start as empty Arrays, so a fresh instance can be iterated
     * safely even before anything is loaded.
     */
    Array<EntityData> entities = new Array<EntityData>();
    Array<EntityTag> entityTags = new Array<EntityTag>();
    Array<EntityThData> entityInTh = new Array<EntityThData>();
    Array<EntityLevelAndUpgradeData> entityLevelAndUpgrade = new Array<EntityLevelAndUpgradeData>();
    Array<EntityLvlReqs> entityLvlReqs = new Array<EntityLvlReqs>();
    Array<UpgradeInfo> attribUpgradeInfos = new Array<UpgradeInfo>();
    Array<ConvertRateInfo> convertRate = new Array<ConvertRateInfo>();
    Array<EntityLevelCost> entityLevelCost = new Array<EntityLevelCost>();
    /**
     * This table and the six after it have no initializer and stay null until their setters run,
     * so callers must null-check them before iterating, unlike the eight tables above.
     */
    Array<AchievementToCheckData> achievementToCheckData;
    Array<AchievementData> achievementData;
    Array<AchievementPrize> achievementPrize;
    Array<AttackBounceData> attackBounce;
    Array<CartCostData> cartCosts ;
    Array<CartUpgradeInfo> cartUpgrade;
    Array<ChallengeStarCardCount> chalStarCards;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the live Array rather than a copy, so adding or removing rows through the result
     * changes this catalog.
     */
    public Array<EntityData> getEntities() {
        return entities;
    }

    /**
     * Replaces the whole table reference; passing null here makes later getEntities calls return
     * null.
     */
    public void setEntities(Array<EntityData> entities) {
        this.entities = entities;
    }

    public Array<EntityTag> getEntityTags() {
        return entityTags;
    }

    public void setEntityTags(Array<EntityTag> entityTags) {
        this.entityTags = entityTags;
    }

    public Array<EntityThData> getEntityInTh() {
        return entityInTh;
    }

    public void setEntityInTh(Array<EntityThData> entityInTh) {
        this.entityInTh = entityInTh;
    }

    public Array<EntityLevelAndUpgradeData> getEntityLevelAndUpgrade() {
        return entityLevelAndUpgrade;
    }

    public void setEntityLevelAndUpgrade(Array<EntityLevelAndUpgradeData> entityLevelAndUpgrade) {
        this.entityLevelAndUpgrade = entityLevelAndUpgrade;
    }

    public Array<EntityLvlReqs> getEntityLvlReqs() {
        return entityLvlReqs;
    }

    public void setEntityLvlReqs(Array<EntityLvlReqs> entityLvlReqs) {
        this.entityLvlReqs = entityLvlReqs;
    }

    public Array<UpgradeInfo> getAttribUpgradeInfos() {
        return attribUpgradeInfos;
    }

    public void setAttribUpgradeInfos(Array<UpgradeInfo> attribUpgradeInfos) {
        this.attribUpgradeInfos = attribUpgradeInfos;
    }

    public Array<ConvertRateInfo> getConvertRate() {
        return convertRate;
    }

    public void setConvertRate(Array<ConvertRateInfo> convertRate) {
        this.convertRate = convertRate;
    }

    public Array<EntityLevelCost> getEntityLevelCost() {
        return entityLevelCost;
    }

    public void setEntityLevelCost(Array<EntityLevelCost> entityLevelCost) {
        this.entityLevelCost = entityLevelCost;
    }

    /**
     * Returns null unless setAchievementToCheckData has run, since this field starts without a
     * value.
     */
    public Array<AchievementToCheckData> getAchievementToCheckData() {
        return achievementToCheckData;
    }

    public void setAchievementToCheckData(Array<AchievementToCheckData> achievementToCheckData) {
        this.achievementToCheckData = achievementToCheckData;
    }

    public Array<AchievementData> getAchievementData() {
        return achievementData;
    }

    public void setAchievementData(Array<AchievementData> achievementData) {
        this.achievementData = achievementData;
    }

    public Array<AchievementPrize> getAchievementPrize() {
        return achievementPrize;
    }

    public void setAchievementPrize(Array<AchievementPrize> achievementPrize) {
        this.achievementPrize = achievementPrize;
    }

    public Array<AttackBounceData> getAttackBounce() {
        return attackBounce;
    }

    public void setAttackBounce(Array<AttackBounceData> attackBounce) {
        this.attackBounce = attackBounce;
    }

    public Array<CartCostData> getCartCosts() {
        return cartCosts;
    }

    public void setCartCosts(Array<CartCostData> cartCosts) {
        this.cartCosts = cartCosts;
    }

    public Array<CartUpgradeInfo> getCartUpgrade() {
        return cartUpgrade;
    }

    public void setCartUpgrade(Array<CartUpgradeInfo> cartUpgrade) {
        this.cartUpgrade = cartUpgrade;
    }

    public Array<ChallengeStarCardCount> getChalStarCards() {
        return chalStarCards;
    }

    public void setChalStarCards(Array<ChallengeStarCardCount> chalStarCards) {
        this.chalStarCards = chalStarCards;
    }
}
