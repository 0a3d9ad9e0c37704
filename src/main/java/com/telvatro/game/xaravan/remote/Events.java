/*
 * String event names for drawing cards over an interval and for placing a card.
 */
package com.telvatro.game.xaravan.remote;

public class Events {
    public static final String DRAW_CARD_FOR_INTERVAL ="drawCardForInterval";
    public static final String PLACE_CARD ="placeCard";
}
