/*
 * Five resource amounts (food, wood, stone, iron and elixir) held as primitive ints, so each reads
 * 0 when unset and none can be null. Adding amounts past 2147483647 wraps to a negative value.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class LootData {
    private int food;
    private int wood;
    private int stone;
    private int iron;
    private int elixir;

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
}
