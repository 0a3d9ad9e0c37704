/*
 * Reply payload that pairs the attacker's start data, the opponent's map and the list of attack
 * events, plus an optional end time. Unlike the request classes beside it, it does not extend
 * SessionRequest.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import java.util.List;

public class AttackReplyResponse {
    /**
     * Reuses AttackStartRequest as the record of what the attacker brought into the attack.
     */
    AttackStartRequest attackerSoldier;
    UserGameData opponentMap;
    List<AttackEventData> attackData;
    /**
     * Boxed Long, so null means no end time was set.
     */
    private Long endTime;

    public AttackStartRequest getAttackerSoldier() {
        return attackerSoldier;
    }

    public void setAttackerSoldier(AttackStartRequest attackerSoldier) {
        this.attackerSoldier = attackerSoldier;
    }

    public UserGameData getOpponentMap() {
        return opponentMap;
    }

    public void setOpponentMap(UserGameData opponentMap) {
        this.opponentMap = opponentMap;
    }

    public List<AttackEventData> getAttackData() {
        return attackData;
    }

    public void setAttackData(List<AttackEventData> attackData) {
        this.attackData = attackData;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
