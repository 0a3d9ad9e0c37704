/*
 * Builds a troop's stats from its BaseEntity. The GameCatalog turns the entity's type and
 * attribute map into an UpgradeEffect, and its values are stored in fields; capacity comes
 * straight from the attribute map, and cell space comes from the catalog's cell count for the
 * type. These stored stats stay fixed until updateAttributes is called, so that call is needed
 * after the entity's attributes or the entity itself change. Target kind, favorite tag and
 * favorite list are read once in the constructor and are not refreshed by updateAttributes. Id,
 * type and level are read through the entity, so they follow it directly.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;

import java.util.ArrayList;
import java.util.List;

public class Troop implements Model {

    /**
     * Null until setPosition is called; the constructor does not set it.
     */
    private Position position;

    private BaseEntity entity;

    /**
     * The stat fields below hold the last computed values; their setters can overwrite them, but
     * the next updateAttributes call replaces those values again.
     */
    private int speed;
    private float array;
    private int strength;
    private float fireSpeed;
    private int power;
    private int cellSpace;
    private int capacity;
    private int stealingCapacity;

    private EntityAttackType target;

    private String favorite;

    private List<Integer> favoriteList;

    public Troop(BaseEntity entity) {
        this.entity = entity;
        UpgradeEffect calculatedValue = GameCatalog.getInstance().attribValueOf(entity.getType(), entity.getAttribute());

        this.speed = calculatedValue.getNewSpeed();
        this.array = calculatedValue.getNewArray();
        this.strength = calculatedValue.getNewStrength();
        this.fireSpeed = calculatedValue.getNewFireSpeed();
        this.power = calculatedValue.getNewPower();
        // The capacity attribute is cast directly, so a stored value that is not an Integer throws
        // here, while a missing key falls back to 0 two lines below.
        Integer cap = (Integer) entity.getAttribute().get(Attribute.capacity.name());
        this.cellSpace = GameCatalog.getInstance().getCellCount(entity.getType());
        if (cap == null) cap = 0;
        this.capacity = cap;
        this.stealingCapacity = calculatedValue.getStealingCapacity();

        // The type must have an EntityData entry, or the next line throws on null.
        EntityData entityData = GameCatalog.getInstance().getEntityType().get(this.entity.getType());
        target = entityData.getTarget();
        favorite = entityData.getFavorite();

        favoriteList = GameCatalog.getInstance().getTagToEntity().get(favorite);

        // An unmapped favorite tag yields an empty list instead of null.
        if (favoriteList == null) {
            favoriteList = new ArrayList<Integer>();
        }
    }

    /**
     * Repeats the constructor's stat calculation from the entity's current type and attributes;
     * target, favorite and favoriteList keep their constructor values.
     */
    public void updateAttributes(){
        UpgradeEffect calculatedValue = GameCatalog.getInstance().attribValueOf(entity.getType(), entity.getAttribute());
        this.speed = calculatedValue.getNewSpeed();
        this.array = calculatedValue.getNewArray();
        this.strength = calculatedValue.getNewStrength();
        this.fireSpeed = calculatedValue.getNewFireSpeed();
        this.power = calculatedValue.getNewPower();
        Integer cap = (Integer) entity.getAttribute().get(Attribute.capacity.name());
        this.cellSpace = GameCatalog.getInstance().getCellCount(entity.getType());
        if (cap == null) cap = 0;
        this.capacity = cap;
        this.stealingCapacity = calculatedValue.getStealingCapacity();
    }

    public float getFireSpeed() {
        return fireSpeed;
    }

    public void setFireSpeed(float fireSpeed) {
        this.fireSpeed = fireSpeed;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public int getCellSpace() {
        return cellSpace;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws.
     */
    @Override
    public void setCellSpace(Integer cellSpace) {
        this.cellSpace = cellSpace;
    }

    @Override
    public int getType() {
        return entity.getType();
    }

    @Override
    public Long getId() {
        return entity.getId();
    }

    @Override
    public void setId(Long id) {
        entity.setId(id);
    }

    @Override
    public Class<? extends Actor> getActorType() {
        return GameCatalog.getInstance().getActorType(getType());
    }

    @Override
    public Integer getLevel() {
        return entity.getLevel();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public BaseEntity getEntity() {
        return entity;
    }

    /**
     * Swapping the entity changes id, type and level at once, but the stats stay those of the old
     * entity until updateAttributes runs.
     */
    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStealingCapacity() {
        return stealingCapacity;
    }

    public void setStealingCapacity(int stealingCapacity) {
        this.stealingCapacity = stealingCapacity;
    }

    public float getArray() {
        return array;
    }

    public void setArray(float array) {
        this.array = array;
    }

    public EntityAttackType getTarget() {
        return target;
    }

    public void setTarget(EntityAttackType target) {
        this.target = target;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public List<Integer> getFavoriteList() {
        return favoriteList;
    }

    public void setFavoriteList(List<Integer> favoriteList) {
        this.favoriteList = favoriteList;
    }
}
