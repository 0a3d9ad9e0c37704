/*
 * Mutable holder for one game entity's fields, such as level, type, id, grid position, an
 * attribute map, prize data, counts and capacity, with getters, setters and null-aware value
 * equality. Every field except the attribute map starts null, and the map starts empty. Building
 * wraps an instance and reads type, attributes, position, level, id and release date through it,
 * so changes made here show through that wrapper.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import java.util.HashMap;

public class BaseEntity {
    private Integer level;
    private Integer type;
    private Long id;
    private Position position;
    private Integer curval;
    /**
     * Starts as an empty map, so getAttribute returns null only after setAttribute(null). The
     * setter keeps the caller's map object, and the getter hands out the live map, so edits made
     * through either change this entity's equality and hash.
     */
    private HashMap<String, Integer> attribute = new HashMap<String, Integer>();
    private PrizeWorse prizeWorse;
    private Long container;
    private Integer entityConstructor;
    private String releaseDate;
    private Integer count;
    private Integer capacity;
    private Integer strengthPercent;

    public Integer getCurval() {
        return curval;
    }

    public void setCurval(Integer curval) {
        this.curval = curval;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Returns the boxed value, which is null until setType is called; callers that unbox it need a
     * type set first.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public HashMap<String, Integer> getAttribute() {
        return attribute;
    }

    public void setAttribute(HashMap<String, Integer> attribute) {
        this.attribute = attribute;
    }

    public PrizeWorse getPrizeWorse() {
        return prizeWorse;
    }

    public void setPrizeWorse(PrizeWorse prizeWorse) {
        this.prizeWorse = prizeWorse;
    }

    public Long getContainer() {
        return container;
    }

    public void setContainer(Long container) {
        this.container = container;
    }

    public Integer getEntityConstructor() {
        return entityConstructor;
    }

    public void setEntityConstructor(Integer entityConstructor) {
        this.entityConstructor = entityConstructor;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public Integer getStrengthPercent() {
        return strengthPercent;
    }

    public void setStrengthPercent(Integer strengthPercent) {
        this.strengthPercent = strengthPercent;
    }

    /**
     * Two entities are equal only when their classes match exactly and all thirteen fields match,
     * where null matches only null. Position comparison uses Position.equals, which needs non-null
     * i and j on this side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a plain BaseEntity
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        BaseEntity that = (BaseEntity) o;

        if (position != null ? !position.equals(that.position) : that.position != null) return false;
        if (level != null ? !level.equals(that.level) : that.level != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (attribute != null ? !attribute.equals(that.attribute) : that.attribute != null) return false;
        if (prizeWorse != null ? !prizeWorse.equals(that.prizeWorse) : that.prizeWorse != null) return false;
        if (container != null ? !container.equals(that.container) : that.container != null) return false;
        if (entityConstructor != null ? !entityConstructor.equals(that.entityConstructor) : that.entityConstructor != null)
            return false;
        if (releaseDate != null ? !releaseDate.equals(that.releaseDate) : that.releaseDate != null) return false;
        if (curval != null ? !curval.equals(that.curval) : that.curval != null) return false;
        if (capacity != null ? !capacity.equals(that.capacity) : that.capacity != null) return false;
        if (count != null ? !count.equals(that.count) : that.count != null) return false;
        // The last field's comparison is the result, so reaching here means all twelve earlier
        // fields matched.
        return strengthPercent != null ? strengthPercent.equals(that.strengthPercent) : that.strengthPercent == null;

    }

    /**
     * Combines the same thirteen fields as equals, with each null counting as 0 and a
     * multiply-by-31 step, so equal entities get equal hashes. Example: with only level set to 2
     * and the attribute map empty, position gives 0, level gives 31*0+2 = 2, and the eleven later
     * fields each multiply by 31 and add 0, giving 2*31^11 wrapped to int range. Changing any
     * field while the entity sits in a hash set or map changes its hash.
     */
    @Override
    public int hashCode() {
        int result = position != null ? position.hashCode() : 0;
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (attribute != null ? attribute.hashCode() : 0);
        result = 31 * result + (prizeWorse != null ? prizeWorse.hashCode() : 0);
        result = 31 * result + (container != null ? container.hashCode() : 0);
        result = 31 * result + (entityConstructor != null ? entityConstructor.hashCode() : 0);
        result = 31 * result + (releaseDate != null ? releaseDate.hashCode() : 0);
        result = 31 * result + (curval != null ? curval.hashCode() : 0);
        result = 31 * result + (capacity != null ? capacity.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (strengthPercent != null ? strengthPercent.hashCode() : 0);
        return result;
    }
}
