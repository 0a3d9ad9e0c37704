/*
 * Describes one upgrade step for an entity type: the upgrade number, what it costs in ten
 * resources plus a time, and the new stat values it grants. The costs are primitive ints that read
 * as 0 when unset. The stat fields and xp are boxed, so a null there can be told apart from a real
 * zero. The class holds values only and does not apply an upgrade.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class UpgradeInfo {
    /**
     * attr is a free String; nothing here checks it against the listed names or ties it to which
     * of the new* fields is actually filled in.
     */
    String attr;// newPower,newSpeed,newArray,newStrength,newCapacity,stealingCapacity, newFireSpeed
    int entityType;
    int upgrade;
    /**
     * These ten cost fields are primitive ints, so an omitted cost reads as 0; gold is the one
     * cost that EntityLevelCost has no field for.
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
     * Kept as a long, unlike EntityLevelCost's int time, which leaves room for durations beyond
     * the int range.
     */
    long timeInMill;
    /**
     * From here on the values are boxed and start as null; unboxing one without a null check
     * throws NullPointerException.
     */
    Integer newPower;
    Integer newSpeed;
    /**
     * newArray and newFireSpeed are Float rather than Integer, so they can hold fractional values,
     * while the other stat fields are whole numbers.
     */
    Float newArray;
    Integer newStrength;
    Integer newCapacity;
    Integer stealingCapacity;
    Float newFireSpeed;
    /**
     * Also boxed, so an upgrade with no xp value yields null from getXp rather than 0.
     */
    Integer xp;

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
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

    public Integer getNewPower() {
        return newPower;
    }

    public void setNewPower(Integer newPower) {
        this.newPower = newPower;
    }

    public Integer getNewSpeed() {
        return newSpeed;
    }

    public void setNewSpeed(Integer newSpeed) {
        this.newSpeed = newSpeed;
    }

    public Float getNewArray() {
        return newArray;
    }

    public void setNewArray(Float newArray) {
        this.newArray = newArray;
    }

    public Integer getNewStrength() {
        return newStrength;
    }

    public void setNewStrength(Integer newStrength) {
        this.newStrength = newStrength;
    }

    public Integer getNewCapacity() {
        return newCapacity;
    }

    public void setNewCapacity(Integer newCapacity) {
        this.newCapacity = newCapacity;
    }

    public Integer getStealingCapacity() {
        return stealingCapacity;
    }

    public void setStealingCapacity(Integer stealingCapacity) {
        this.stealingCapacity = stealingCapacity;
    }

    public Float getNewFireSpeed() {
        return newFireSpeed;
    }

    public void setNewFireSpeed(Float newFireSpeed) {
        this.newFireSpeed = newFireSpeed;
    }

    public Integer getXp() {
        return xp;
    }

    public void setXp(Integer xp) {
        this.xp = xp;
    }
}
