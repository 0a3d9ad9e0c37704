/*
 * Holds one effect drop in an attack reply, set and read through public fields, plus four named
 * integer constants kept with the class.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack.replyData;

public class DropEffectDetail {
    public final static int DROP_CLAN_FLAG = 18;
    public final static int FORCE_MOVE_TROOPS = 35;
    public final static int ROSTAM_ABILITY = 141;
    public final static int ELDER_HEAL_TROOPS = 143;

    // time
    public long t;
    public int id;
    // position on the grid
    public float pi;
    public float pj;
    // count
    public int c;
}
