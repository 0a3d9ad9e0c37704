/*
 * Mutable container for one player's whole game state: placed entities, profile, in-progress
 * builds and soldier training, achievements, defence-camp soldiers, clan data and troops,
 * resources and an attack id. It holds no logic. Each getter returns the stored reference and each
 * setter replaces it, so callers either swap whole collections or edit the returned libGDX Array
 * in place.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;

public class UserGameData {

    /**
     * Null until setEntites is called; only clanSoldier gets a default value.
     */
    Array<BaseEntity> entites;
    UserInfo userInfo;
    Array<InProgressEntity> inProgressEntity;
    Array<InProgressSoldier> inProgressSoldier;
    Array<UserAchievement> achievement;
    Array<CampDefence> defenceCampSoldier;
    Clan clanInfo;
    /**
     * Starts as an empty libGDX Array, so getClanSoldier returns a usable array unless
     * setClanSoldier is later given null.
     */
    Array<ClanTroop> clanSoldier = new Array<>();
    Resources resources;
    /**
     * Boxed Long, so it is null when no attack id has been set.
     */
    Long attackId;


    public Long getAttackId() {
        return attackId;
    }

    public void setAttackId(Long attackId) {
        this.attackId = attackId;
    }

    public Array<CampDefence> getDefenceCampSoldier() {
        return defenceCampSoldier;
    }

    public void setDefenceCampSoldier(Array<CampDefence> defenceCampSoldier) {
        this.defenceCampSoldier = defenceCampSoldier;
    }

    /**
     * Returns the live array, not a copy; adding or removing troops through it changes this
     * object's state.
     */
    public Array<ClanTroop> getClanSoldier() {
        return clanSoldier;
    }

    public void setClanSoldier(Array<ClanTroop> clanSoldier) {
        this.clanSoldier = clanSoldier;
    }

    public Array<BaseEntity> getEntites() {
        return entites;
    }

    public void setEntites(Array<BaseEntity> entites) {
        this.entites = entites;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Array<InProgressEntity> getInProgressEntity() {
        return inProgressEntity;
    }

    public void setInProgressEntity(Array<InProgressEntity> inProgressEntity) {
        this.inProgressEntity = inProgressEntity;
    }

    public Array<InProgressSoldier> getInProgressSoldier() {
        return inProgressSoldier;
    }

    public void setInProgressSoldier(Array<InProgressSoldier> inProgressSoldier) {
        this.inProgressSoldier = inProgressSoldier;
    }

    public Array<UserAchievement> getAchievement() {
        return achievement;
    }

    public void setAchievement(Array<UserAchievement> achievement) {
        this.achievement = achievement;
    }

    public Clan getClanInfo() {
        return clanInfo;
    }

    public void setClanInfo(Clan clanInfo) {
        this.clanInfo = clanInfo;
    }
}
