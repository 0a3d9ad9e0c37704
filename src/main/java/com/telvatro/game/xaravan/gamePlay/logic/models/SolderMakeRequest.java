/*
 * A session request naming an entity, a date string and a list of TroopReq entries. The troop list
 * starts as an empty Array rather than null, so callers can add to getTroops() right away. The
 * two-argument constructor fills in the entity id and the session id in one step.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class SolderMakeRequest extends SessionRequest {
    private Long entityId;
    private String date;
    private Array<TroopReq> troops = new Array<TroopReq>();

    public SolderMakeRequest(){}

    public SolderMakeRequest(Long id, String token){
        entityId = id;
        setSessionId(token);
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Array<TroopReq> getTroops() {
        return troops;
    }

    public void setTroops(Array<TroopReq> troops) {
        this.troops = troops;
    }
}
