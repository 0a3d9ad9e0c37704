/*
 * A mutable description of one tournament: its id, name, description, creator nickname, type,
 * registration cost, the minTH and maxTH bounds, user count, registration-limit date, status, its
 * rounds and a TournamentUserData object. Getters return the stored objects themselves, so a
 * caller that adds to the round list changes this model.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

import java.util.ArrayList;
import java.util.List;

public class TournamentModel {
    private int id;
    private String name;
    private String desc;
    private String creatorNikeName;
    private String type;
    private int regCost;
    /**
     * minTH and maxTH are independent ints; nothing here checks that minTH is at most maxTH, and
     * both read 0 when unset.
     */
    private int minTH;
    private int maxTH;
    private int userCount;
    /**
     * The registration limit is kept as a plain string; no parsing or format check happens in this
     * class.
     */
    private String registerLimitDate;
    private TournamentStatusEnum status;
    /**
     * roundList starts as an empty ArrayList so it can be iterated without a null check, unless
     * setRoundList is given null.
     */
    private List<TournamentRound> roundList = new ArrayList<>();
    /**
     * tournamentUserData and status stay null until set.
     */
    private TournamentUserData tournamentUserData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreatorNikeName() {
        return creatorNikeName;
    }

    public void setCreatorNikeName(String creatorNikeName) {
        this.creatorNikeName = creatorNikeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRegCost() {
        return regCost;
    }

    public void setRegCost(int regCost) {
        this.regCost = regCost;
    }

    public int getMinTH() {
        return minTH;
    }

    public void setMinTH(int minTH) {
        this.minTH = minTH;
    }

    public int getMaxTH() {
        return maxTH;
    }

    public void setMaxTH(int maxTH) {
        this.maxTH = maxTH;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getRegisterLimitDate() {
        return registerLimitDate;
    }

    public void setRegisterLimitDate(String registerLimitDate) {
        this.registerLimitDate = registerLimitDate;
    }

    public TournamentStatusEnum getStatus() {
        return status;
    }

    public void setStatus(TournamentStatusEnum status) {
        this.status = status;
    }

    public List<TournamentRound> getRoundList() {
        return roundList;
    }

    public void setRoundList(List<TournamentRound> roundList) {
        this.roundList = roundList;
    }

    public TournamentUserData getTournamentUserData() {
        return tournamentUserData;
    }

    public void setTournamentUserData(TournamentUserData tournamentUserData) {
        this.tournamentUserData = tournamentUserData;
    }
}
