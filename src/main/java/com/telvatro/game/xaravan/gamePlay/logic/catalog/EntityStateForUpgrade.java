/*
 * Captures an entity's attribute map, level and type from a BaseEntity in one constructor call,
 * then compares by value. equals and hashCode both cover all three fields and treat null fields
 * consistently, so two snapshots holding equal data count as the same key in a hash set or map.
 * Since the setters and the HashMap itself can change the fields after construction, an instance
 * must not be changed while it sits in a hashed collection, or it stops being found.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;

import java.util.HashMap;

public class EntityStateForUpgrade {
    private HashMap<String, Integer> attribute;

    private Integer level;

    private Integer type;

    /**
     * Passing a null entity throws NullPointerException on the first getter call.
     */
    public EntityStateForUpgrade(BaseEntity entity) {
        this.attribute = entity.getAttribute();
        this.level = entity.getLevel();
        this.type = entity.getType();
    }

    public HashMap<String, Integer> getAttribute() {
        return attribute;
    }

    public void setAttribute(HashMap<String, Integer> attribute) {
        this.attribute = attribute;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        EntityStateForUpgrade that = (EntityStateForUpgrade) o;

        // Each check counts two nulls as equal and a null against a non-null as different.
        if (attribute != null ? !attribute.equals(that.attribute) : that.attribute != null) return false;
        if (level != null ? !level.equals(that.level) : that.level != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        // Example: with a null attribute, level 3 and type 7, result goes from 0 to 31*0+3 = 3,
        // then to 31*3+7 = 100.
        int result = attribute != null ? attribute.hashCode() : 0;
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
