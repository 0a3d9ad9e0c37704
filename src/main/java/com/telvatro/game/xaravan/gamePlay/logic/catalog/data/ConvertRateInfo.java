/*
 * Read-only conversion entry: an amount of the named resource and a gem figure, which is an
 * Integer and can be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class ConvertRateInfo {
    private String resource;
    private int amount;
    private Integer gem;

    public String getResource() {
        return resource;
    }

    public int getAmount() {
        return amount;
    }

    public Integer getGem() {
        return gem;
    }
}
