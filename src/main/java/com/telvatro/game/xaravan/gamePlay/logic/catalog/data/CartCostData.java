/*
 * Read-only cost row for a cart of type typ at level lvl. The elixir and gold costs are Integer,
 * so either can be null where not given.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class CartCostData {
    private int typ;
    private int lvl;
    private Integer elixir;
    private Integer gold;

    public int getTyp() {
        return typ;
    }

    public int getLvl() {
        return lvl;
    }

    public Integer getElixir() {
        return elixir;
    }

    public Integer getGold() {
        return gold;
    }
}
