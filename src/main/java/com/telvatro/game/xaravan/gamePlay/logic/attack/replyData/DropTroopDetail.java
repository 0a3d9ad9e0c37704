package com.telvatro.game.xaravan.gamePlay.logic.attack.replyData;

/**
 * Same t, id, pi, pj and c fields as DropEffectDetail, plus delay and an origin.
 */
public class DropTroopDetail {

    // time
    public long t;
    public int id;
    // position on the grid
    public float pi;
    public float pj;
    // count
    public int c;
    public float delay;
    // origin
    public float oy;
    public float ox;
}
