/*
 * Bundles the data tied to one attack reply: the attacker's entities and clan troops, event lists
 * keyed by Long, a ReplyData list, user info, resources, the opponent's game info, end and wait
 * times, attackerThLvl and attackerBadge. Every field starts null and is filled only through its
 * setter. Getters return the stored references, so callers share the same collections.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.reply;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.ReplyData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;

import java.util.List;
import java.util.Map;

public class ReplyModel {

    /**
     * attackerData and attackerClanSoldiers use libGDX Array, while the other collections use
     * java.util List and Map.
     */
    private Array<BaseEntity> attackerData;
    private Array<ClanTroop> attackerClanSoldiers;
    /**
     * Boxed Long, so it may be null, and unboxing it into a long before it is set throws
     * NullPointerException.
     */
    private Long endTime;
    /**
     * Maps each Long key to a list of EventModel entries. Nothing here orders the keys or checks
     * that the lists are non-empty.
     */
    private Map<Long, List<EventModel>> eventMap;
    private UserInfo userInfo;
    private Resources resources;
    private GameInfo opponentGameInfo;
    /**
     * Boxed like endTime, with the same null risk when unboxed before it is set.
     */
    private Long waitTime;
    private List<ReplyData> replyDataList;
    /**
     * Boxed Integer, so it stays null until setAttackerThLvl is called.
     */
    private Integer attackerThLvl;
    private String attackerBadge;

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
    }

    public List<ReplyData> getReplyDataList() {
        return replyDataList;
    }

    public void setReplyDataList(List<ReplyData> replyDataList) {
        this.replyDataList = replyDataList;
    }

    public GameInfo getOpponentGameInfo() {
        return opponentGameInfo;
    }

    public void setOpponentGameInfo(GameInfo opponentGameInfo) {
        this.opponentGameInfo = opponentGameInfo;
    }

    public void setAttackerData(Array<BaseEntity> data) {
        this.attackerData = data;
    }

    public Array<BaseEntity> getAttackerData() {
        return attackerData;
    }

    public Array<ClanTroop> getAttackerClanSoldiers() {
        return attackerClanSoldiers;
    }

    public void setAttackerClanSoldiers(Array<ClanTroop> attackerClanSoldiers) {
        this.attackerClanSoldiers = attackerClanSoldiers;
    }

    public void setEventMap(Map<Long, List<EventModel>> eventMap) {
        this.eventMap = eventMap;
    }

    public Map<Long, List<EventModel>> getEventMap() {
        return eventMap;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    public Integer getAttackerThLvl() {
        return attackerThLvl;
    }

    public void setAttackerThLvl(Integer attackerThLvl) {
        this.attackerThLvl = attackerThLvl;
    }

    public String getAttackerBadge() {
        return attackerBadge;
    }

    public void setAttackerBadge(String attackerBadge) {
        this.attackerBadge = attackerBadge;
    }
}
