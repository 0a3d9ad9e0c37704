/*
 * Holds ten integer resource amounts plus a duration in milliseconds as one mutable bundle.
 * addCost folds another bundle into this one field by field. A running total can start from the
 * no-argument constructor, where every amount is 0, and add each item's cost in turn.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.models;

/**
 * نشان دهنده ی تمام هزینه های یک آیتم در بازی
 */
public class Cost {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without the getters and setters.
     */
    int food;
    int wood;
    int stone;
    int iron;
    int elixir;
    int skin;
    int wool;
    int diamond;
    int salt;
    int gold;
    /**
     * Uses long, so durations and their sums can exceed the int limit of 2147483647 ms, about 24.8
     * days, without wrapping.
     */
    long timeInMill;

    public Cost() {
    }

    public Cost(int food, int wood, int stone, int iron, int elixir, int skin, int wool, int diamond, int salt, int gold, long timeInMill) {
        this.food = food;
        this.wood = wood;
        this.stone = stone;
        this.iron = iron;
        this.elixir = elixir;
        this.skin = skin;
        this.wool = wool;
        this.diamond = diamond;
        this.salt = salt;
        this.gold = gold;
        this.timeInMill = timeInMill;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getWood() {
        return wood;
    }

    public void setWood(int wood) {
        this.wood = wood;
    }

    public int getStone() {
        return stone;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public int getIron() {
        return iron;
    }

    public void setIron(int iron) {
        this.iron = iron;
    }

    public int getElixir() {
        return elixir;
    }

    public void setElixir(int elixir) {
        this.elixir = elixir;
    }

    public int getSkin() {
        return skin;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getWool() {
        return wool;
    }

    public void setWool(int wool) {
        this.wool = wool;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getSalt() {
        return salt;
    }

    public void setSalt(int salt) {
        this.salt = salt;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public long getTimeInMill() {
        return timeInMill;
    }

    public void setTimeInMill(long timeInMill) {
        this.timeInMill = timeInMill;
    }

    /**
     * Changes this instance in place, returns nothing and leaves the argument unchanged; a null
     * argument throws NullPointerException. For example, food 100 plus food 50 leaves food at 150.
     * The ten amounts use plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative
     * number without any error.
     */
    public void addCost(Cost addition){
        food += addition.food;
        wood += addition.wood;
        stone += addition.stone;
        iron += addition.iron;
        elixir += addition.elixir;
        skin += addition.skin;
        wool += addition.wool;
        diamond += addition.diamond;
        salt += addition.salt;
        gold += addition.gold;
        timeInMill += addition.timeInMill;
    }
}
