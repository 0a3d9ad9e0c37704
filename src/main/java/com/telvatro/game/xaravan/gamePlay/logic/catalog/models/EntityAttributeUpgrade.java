/*
 * Names one upgrade step of an Attribute for an entity code. equals and hashCode cover the code,
 * the attribute and the upgrade number together, so an instance can key a map or set. The
 * no-argument constructor leaves attribute null and both ints 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

public class EntityAttributeUpgrade {
    int entityCode;
    Attribute attribute;
    int upgrade;

    public EntityAttributeUpgrade() {
    }

    public EntityAttributeUpgrade(int entityCode, Attribute attribute, int upgrade) {
        this.entityCode = entityCode;
        this.attribute = attribute;
        this.upgrade = upgrade;
    }

    public int getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(int entityCode) {
        this.entityCode = entityCode;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityAttributeUpgrade that = (EntityAttributeUpgrade) o;

        // Enum constants are singletons, so == compares attributes correctly and also counts two
        // null attributes as equal.
        return entityCode == that.entityCode && upgrade == that.upgrade && attribute == that.attribute;
    }

    @Override
    public int hashCode() {
        // For example, entityCode 5, a null attribute and upgrade 2 give 31*(31*5+0)+2 = 4807.
        int result = entityCode;
        result = 31 * result + (attribute != null ? attribute.hashCode() : 0);
        result = 31 * result + upgrade;
        return result;
    }
}
