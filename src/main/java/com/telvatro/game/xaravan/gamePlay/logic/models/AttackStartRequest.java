/*
 * Session request holding what an attack begins with: its id, the troops and clan troops brought,
 * resources, timing values, and the attacker's badge, level and user info. Each field is read and
 * written only through its own accessor pair.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;

import java.util.List;

public class AttackStartRequest extends SessionRequest {
    private long attackId;
    private List<BaseEntity> troops;
    /**
     * Stored boxed, yet getFreezeSoldier returns int, so reading it before either setter has run
     * unboxes null and throws NullPointerException.
     */
    private Integer freezeSoldier;
    private Resources resource;
    /**
     * startTime is kept as a String while waitTime is a long; no conversion between them happens
     * here.
     */
    private String startTime;
    private long waitTime;
    /**
     * clanSoldiers uses the libGDX Array while troops uses java.util.List, so callers must pass
     * the matching collection type.
     */
    private Array<ClanTroop> clanSoldiers;
    private String attackerClanBadge;
    private Integer attackerThLvl;
    private UserInfo userInfo;

    /**
     * Two overloads write the same field; this one accepts null, while setFreezeSoldier(int)
     * autoboxes its argument.
     */
    public void setFreezeSoldier(Integer freezeSoldier) {
        this.freezeSoldier = freezeSoldier;
    }

    public void setAttackId(long attackId) {
        this.attackId = attackId;
    }

    public long getAttackId() {
        return attackId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public void setClanSoldiers(Array<ClanTroop> clanSoldiers) {
        this.clanSoldiers = clanSoldiers;
    }

    public Array<ClanTroop> getClanSoldiers() {
        return clanSoldiers;
    }

    public void setTroops(List<BaseEntity> troops) {
        this.troops = troops;
    }

    public List<BaseEntity> getTroops() {
        return troops;
    }

    public void setFreezeSoldier(int freezeSoldier) {
        this.freezeSoldier = freezeSoldier;
    }

    public int getFreezeSoldier() {
        return freezeSoldier;
    }

    public void setResource(Resources resource) {
        this.resource = resource;
    }

    public Resources getResource() {
        return resource;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Integer getAttackerThLvl() {
        return attackerThLvl;
    }

    public void setAttackerThLvl(Integer attackerThLvl) {
        this.attackerThLvl = attackerThLvl;
    }

    public String getAttackerClanBadge() {
        return attackerClanBadge;
    }

    public void setAttackerClanBadge(String attackerClanBadge) {
        this.attackerClanBadge = attackerClanBadge;
    }
}
