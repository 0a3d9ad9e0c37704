/*
 * Read-only pair of a level and a count, both int and so 0 when absent.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public class CartUpgradeInfo {
    private int lvl;
    private int count;

    public int getLvl() {
        return lvl;
    }

    public int getCount() {
        return count;
    }
}
