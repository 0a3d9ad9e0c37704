/*
 * Lists what it costs to bring one entity to one entityLevel: amounts of nine resources plus a
 * time. The class only stores these values; it adds no totals and makes no checks. Its mix of null
 * and zero defaults decides what a caller sees for a resource that was never set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityLevelCost {
    int entity;
    int entityLevel;
    /**
     * food, wood, iron, stone and elixir have no initializer, so they stay null until set;
     * unboxing them into an int without a null check throws NullPointerException.
     */
    Integer food;
    Integer wood;
    Integer iron;
    Integer stone;
    Integer elixir;
    /**
     * wool, skin, salt and diamond start at boxed 0, so an unset one reads as 0 rather than null
     * and can be unboxed directly.
     */
    Integer wool = 0;
    Integer skin = 0;
    Integer salt = 0;
    Integer diamond = 0;
    /**
     * A primitive int, so an unset time reads as 0 seconds, never null.
     */
    int time;//seconds

    public int getEntity() {
        return entity;
    }

    public void setEntity(int entity) {
        this.entity = entity;
    }

    public int getEntityLevel() {
        return entityLevel;
    }

    public void setEntityLevel(int entityLevel) {
        this.entityLevel = entityLevel;
    }

    public Integer getFood() {
        return food;
    }

    public void setFood(Integer food) {
        this.food = food;
    }

    public Integer getWood() {
        return wood;
    }

    public void setWood(Integer wood) {
        this.wood = wood;
    }

    public Integer getIron() {
        return iron;
    }

    public void setIron(Integer iron) {
        this.iron = iron;
    }

    public Integer getStone() {
        return stone;
    }

    public void setStone(Integer stone) {
        this.stone = stone;
    }

    public Integer getElixir() {
        return elixir;
    }

    public void setElixir(Integer elixir) {
        this.elixir = elixir;
    }

    public Integer getWool() {
        return wool;
    }

    public void setWool(Integer wool) {
        this.wool = wool;
    }

    public Integer getSkin() {
        return skin;
    }

    public void setSkin(Integer skin) {
        this.skin = skin;
    }

    public Integer getSalt() {
        return salt;
    }

    public void setSalt(Integer salt) {
        this.salt = salt;
    }

    public Integer getDiamond() {
        return diamond;
    }

    public void setDiamond(Integer diamond) {
        this.diamond = diamond;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
