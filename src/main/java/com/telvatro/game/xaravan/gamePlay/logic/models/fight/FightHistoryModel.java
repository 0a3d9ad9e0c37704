/*
 * Holds one fight-history entry as a plain bean: the opponent's name, id, clan and cup count, the
 * cups gained and lost, start and end time strings, stars, war result, total damage, soldiers,
 * revenge, and linked Resource and Gift objects. Each field has a getter and setter with no
 * validation and no derived values. The boxed fields (opponentId, opponentClanId, stars,
 * warResult) can stay null. The int fields default to 0, and the soldier list starts empty.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

import java.util.ArrayList;
import java.util.List;

public class FightHistoryModel {

    private Resource resource;
    private Gift gift;
    private int attackId;
    private String opponent;
    private Long opponentId;
    /**
     * Three cup counts declared together. Each is 0 until its setter runs.
     */
    private int opponentCup, gainCup, loseCup;
    /**
     * Boxed, so unlike the int fields it may hold null.
     */
    private Integer opponentClanId;
    private String opponentClanName;
    /**
     * Both times are kept as raw strings, and nothing here parses or checks their format.
     */
    private String startTime;
    private String endTime;
    private Integer stars;
    private Integer warResult;
    private int totalDamage;
    /**
     * Starts as an empty ArrayList, so getSoldier returns non-null until setSoldier is passed
     * null.
     */
    private List<Soldier> soldier = new ArrayList<>();
    private int revenge;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getAttackId() {
        return attackId;
    }

    public void setAttackId(int attackId) {
        this.attackId = attackId;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Set stars before calling this: the Integer field is unboxed to int, which throws
     * NullPointerException while it is null.
     */
    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    /**
     * Same precondition as getStars: warResult is an Integer unboxed to int, so it must be set
     * first.
     */
    public int getWarResult() {
        return warResult;
    }

    public void setWarResult(int warResult) {
        this.warResult = warResult;
    }

    public int getTotalDamage() {
        return totalDamage;
    }

    public void setTotalDamage(int totalDamage) {
        this.totalDamage = totalDamage;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this model.
     */
    public List<Soldier> getSoldier() {
        return soldier;
    }

    public void setSoldier(List<Soldier> soldier) {
        this.soldier = soldier;
    }

    public Long getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(Long opponentId) {
        this.opponentId = opponentId;
    }

    public int getOpponentCup() {
        return opponentCup;
    }

    public void setOpponentCup(int opponentCup) {
        this.opponentCup = opponentCup;
    }

    public Integer getOpponentClanId() {
        return opponentClanId;
    }

    public void setOpponentClanId(Integer opponentClanId) {
        this.opponentClanId = opponentClanId;
    }

    public String getOpponentClanName() {
        return opponentClanName;
    }

    public void setOpponentClanName(String opponentClanName) {
        this.opponentClanName = opponentClanName;
    }

    public int getGainCup() {
        return gainCup;
    }

    public void setGainCup(int gainCup) {
        this.gainCup = gainCup;
    }

    public int getLoseCup() {
        return loseCup;
    }

    public void setLoseCup(int loseCup) {
        this.loseCup = loseCup;
    }

    public int getRevenge() {
        return revenge;
    }

    public void setRevenge(int revenge) {
        this.revenge = revenge;
    }
}
