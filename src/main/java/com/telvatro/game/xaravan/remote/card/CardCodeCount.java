/*
 * Read-only pair of a card code and its count; the code is boxed, so it can be null, while count
 * defaults to 0.
 */
package com.telvatro.game.xaravan.remote.card;

public class CardCodeCount {
    private Integer code;
    private int count;

    public Integer getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
