/*
 * Read-only row that ties a minimum cup count, a league and a league level to amounts of food,
 * wood, stone, iron and elixir and a treasure bounce value. Every field is an int, so any value
 * that was never filled reads as 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class AttackBounceData {
    private int minCup;
    private int league;
    private int leagueLvl;
    private int food;
    private int wood;
    private int stone;
    private int iron;
    private int elixir;
    private int treasureBounce;

    public int getMinCup() {
        return minCup;
    }

    public int getLeague() {
        return league;
    }

    public int getLeagueLvl() {
        return leagueLvl;
    }

    public int getFood() {
        return food;
    }

    public int getWood() {
        return wood;
    }

    public int getStone() {
        return stone;
    }

    public int getIron() {
        return iron;
    }

    public int getElixir() {
        return elixir;
    }

    public int getTreasureBounce() {
        return treasureBounce;
    }
}
