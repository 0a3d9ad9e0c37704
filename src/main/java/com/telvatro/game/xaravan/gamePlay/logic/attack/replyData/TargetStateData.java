/*
 * Records one target's state; v is a boxed Integer and may be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack.replyData;

public class TargetStateData {
    public long id;
    // count
    public int c;
    // life
    public float l;
    // time
    public long t;
    // value
    public Integer v;
    // name
    public String ns;
}
