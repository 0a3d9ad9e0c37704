/*
 * Holds a list of new entity levels and two maps from Integer to Integer, entityCountTO and
 * entityCountFrom. Each setter stores the reference given and each getter returns it, so the
 * collections stay shared with the caller.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;

import java.util.List;
import java.util.Map;

public class NewEntityInfo {
    private List<EntityLvl> newEntityList;
    /**
     * A get on an absent key returns null, and unboxing that into int throws NullPointerException.
     */
    private Map<Integer, Integer> entityCountTO;
    private Map<Integer, Integer> entityCountFrom;

    public void setNewEntityList(List<EntityLvl> newEntityList) {
        this.newEntityList = newEntityList;
    }

    public List<EntityLvl> getNewEntityList() {
        return newEntityList;
    }

    public void setEntityCountTO(Map<Integer, Integer> entityCountTO) {
        this.entityCountTO = entityCountTO;
    }

    public Map<Integer, Integer> getEntityCountTO() {
        return entityCountTO;
    }

    public void setEntityCountFrom(Map<Integer, Integer> entityCountFrom) {
        this.entityCountFrom = entityCountFrom;
    }

    public Map<Integer, Integer> getEntityCountFrom() {
        return entityCountFrom;
    }

}
