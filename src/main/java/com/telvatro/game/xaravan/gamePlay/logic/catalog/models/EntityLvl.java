/*
 * Pairs an entity code with a level as a value key. Two instances are equal exactly when both ints
 * match, and the hash comes from the same two ints, so the class works for hash-map lookups.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class EntityLvl {
    int entityCode;
    int entityLvl;

    public EntityLvl(){}

    public EntityLvl(int entityCode, int entityLvl) {
        this.entityCode = entityCode;
        this.entityLvl = entityLvl;
    }

    public int getEntityLvl() {
        return entityLvl;
    }

    public void setEntityLvl(int entityLvl) {
        this.entityLvl = entityLvl;
    }

    public int getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(int entityCode) {
        this.entityCode = entityCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityLvl that = (EntityLvl) o;

        if (entityCode != that.entityCode) return false;
        return entityLvl == that.entityLvl;
    }

    @Override
    public int hashCode() {
        // For example, code 3 and level 2 give 31*3+2 = 95. Code 0 and level 95 also give 95, and
        // equals then tells the two keys apart.
        int result = entityCode;
        result = 31 * result + entityLvl;
        return result;
    }
}
