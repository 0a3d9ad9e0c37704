/*
 * Building backed by a BaseEntity. Id, type, level, position and release date are read and written
 * through the wrapped entity. Speed, capacity, array, fire speed, strength, power and stealing
 * capacity are copies taken from the UpgradeEffect that GameCatalog computes from the entity's
 * type and attribute map. Those copies are refreshed only in the constructor and in
 * updateAttributes, so after the entity's attributes change, callers must call updateAttributes to
 * see new values. Values given to the copies' setters are overwritten by the next refresh.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;

public class Building extends BaseBuilding {

    private BaseEntity entity;
    /**
     * The most recent effect computed by GameCatalog; it is public and is replaced on each
     * refresh.
     */
    public UpgradeEffect calculatedValue;
    private Integer speed;
    /**
     * Separate from the entity's own capacity field: getCapacity returns this computed copy, not
     * entity.getCapacity().
     */
    private Integer capacity;

    private float array;
    private float fireSpeed;
    private Integer strength;
    private Integer power;
    private Integer stealingCapacity;

    public Building(BaseEntity entity) {
        // The superclass looks up the cell count by type before the entity is stored here, so the
        // entity and its type must be non-null.
        super(entity.getType());
        calculatedValue = GameCatalog.getInstance().attribValueOf(entity.getType(), entity.getAttribute());

        speed = calculatedValue.getNewSpeed();
        capacity = calculatedValue.getNewCapacity();
        array = calculatedValue.getNewArray();
        fireSpeed = calculatedValue.getNewFireSpeed();
        strength = calculatedValue.getNewStrength();
        power = calculatedValue.getNewPower();
        stealingCapacity = calculatedValue.getStealingCapacity();
        this.entity = entity;
    }

    /**
     * Recomputes from the entity held now, so after setEntity it picks up the new entity's type
     * and attributes. It leaves cellSpace as the constructor computed it.
     */
    public void updateAttributes() {
        calculatedValue = GameCatalog.getInstance().attribValueOf(entity.getType(), entity.getAttribute());
        speed = calculatedValue.getNewSpeed();
        capacity = calculatedValue.getNewCapacity();
        array = calculatedValue.getNewArray();
        fireSpeed = calculatedValue.getNewFireSpeed();
        strength = calculatedValue.getNewStrength();
        power = calculatedValue.getNewPower();
        stealingCapacity = calculatedValue.getStealingCapacity();

    }

    public float getFireSpeed() {
        return fireSpeed;
    }

    public void setFireSpeed(float fireSpeed) {
        this.fireSpeed = fireSpeed;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public float getArray() {
        return array;
    }

    public void setArray(float array) {
        this.array = array;
    }

    public Integer getStrength() {
        return strength;
    }

    public void setStrength(Integer strength) {
        this.strength = strength;
    }

    public Integer getStealingCapacity() {
        return stealingCapacity;
    }

    public void setStealingCapacity(Integer stealingCapacity) {
        this.stealingCapacity = stealingCapacity;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    /**
     * Swaps the backing entity without recomputing the derived values; call updateAttributes
     * afterwards to bring them in line.
     */
    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    @Override
    public Position getPosition() {
        return entity.getPosition();
    }

    @Override
    public void setPosition(Position position) {
        entity.setPosition(position);
    }

    /**
     * Reads the entity's level each time, so setLevel on either object shows here at once.
     */
    @Override
    public Integer getLevel() {
        return entity.getLevel();
    }

    public void setLevel(Integer level) {
        entity.setLevel(level);
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getSpeed() {
        return speed;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public String getReleaseDate() {
        return entity.getReleaseDate();
    }

    public void setReleaseDate(String releaseDate) {
        this.entity.setReleaseDate(releaseDate);
    }

    /**
     * Unboxes the entity's Integer type, so a null type throws NullPointerException; getActorType
     * also depends on this value.
     */
    @Override
    public int getType() {
        return entity.getType();
    }

    /**
     * Changes the entity's type and therefore the actor type, but not cellSpace or the derived
     * values until updateAttributes runs.
     */
    public void setType(int type) {
        this.entity.setType(type);
    }

    @Override
    public Long getId() {
        return entity.getId();
    }

    public void setId(Long id) {
        this.entity.setId(id);
    }
}
