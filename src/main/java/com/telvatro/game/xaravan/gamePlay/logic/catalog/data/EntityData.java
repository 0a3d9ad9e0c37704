/*
 * Describes one catalog entity through plain getters and setters, with no logic. Only code and
 * minReqTownHullLvl are primitive ints, so each of the other eight fields stays null until its
 * setter runs. entType and target both take EntityAttackType values, and the four trailing String
 * fields are stored exactly as given.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class EntityData {
    String sysName;
    /**
     * A primitive int, so an unset code reads as 0 and cannot be told apart from a real code of 0.
     */
    int code;
    int minReqTownHullLvl;
    /**
     * Boxed Integer, so a missing cell count reads as null; unboxing it into an int without a null
     * check throws NullPointerException.
     */
    Integer cellCount;
    EntityAttackType entType;
    /**
     * Shares the EntityAttackType values (GROUND, AIR, ALL) with entType, so both fields are
     * compared against the same three constants.
     */
    EntityAttackType target;
    String favorite;
    String group;
    String category;
    String actorClassName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public int getMinReqTownHullLvl() {
        return minReqTownHullLvl;
    }

    public void setMinReqTownHullLvl(int minReqTownHullLvl) {
        this.minReqTownHullLvl = minReqTownHullLvl;
    }

    public Integer getCellCount() {
        return cellCount;
    }

    public void setCellCount(Integer cellCount) {
        this.cellCount = cellCount;
    }

    public EntityAttackType getEntType() {
        return entType;
    }

    public void setEntType(EntityAttackType entType) {
        this.entType = entType;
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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getActorClassName() {
        return actorClassName;
    }

    public void setActorClassName(String actorClassName) {
        this.actorClassName = actorClassName;
    }
}
