/*
 * Records one troop's state; primitive fields default to zero.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack.replyData;

public class TroopState {
    public int id;
    // count
    public int c;
    // life
    public float l;
    // time
    public long t;
}
