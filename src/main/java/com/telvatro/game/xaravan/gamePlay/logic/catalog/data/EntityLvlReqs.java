/*
 * Pairs an entity type and level with a required entity and a required level. All four are
 * primitive ints, so an unset field reads as 0 rather than null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityLvlReqs {
    int entityType;
    int entityLvl;
    int reqEntity;
    int reqLvl;

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getEntityLvl() {
        return entityLvl;
    }

    public void setEntityLvl(int entityLvl) {
        this.entityLvl = entityLvl;
    }

    public int getReqEntity() {
        return reqEntity;
    }

    public void setReqEntity(int reqEntity) {
        this.reqEntity = reqEntity;
    }

    public int getReqLvl() {
        return reqLvl;
    }

    public void setReqLvl(int reqLvl) {
        this.reqLvl = reqLvl;
    }
}
