/*
 * Pairs an entity code with a thLvl value as a key. equals and hashCode both use exactly these two
 * ints, so equal pairs find the same entry in a hash-based map.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class EntityThKey {
    int entityCode;
    int thLvl;

    public EntityThKey() {
    }

    public EntityThKey(int entityCode, int thLvl) {
        this.entityCode = entityCode;
        this.thLvl = thLvl;
    }

    public int getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(int entityCode) {
        this.entityCode = entityCode;
    }

    public int getThLvl() {
        return thLvl;
    }

    public void setThLvl(int thLvl) {
        this.thLvl = thLvl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityThKey that = (EntityThKey) o;

        if (entityCode != that.entityCode) return false;
        return thLvl == that.thLvl;
    }

    @Override
    public int hashCode() {
        // For example, entityCode 1 and thLvl 4 give 31*1+4 = 35. Neither field should be changed
        // while the key is stored in a map.
        int result = entityCode;
        result = 31 * result + thLvl;
        return result;
    }
}
