/*
 * A plain mutable holder pairing an ArrowEnum direction with a flip flag, both left unset by the
 * empty constructor.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public class Arrow {
    public ArrowEnum lastArrowEnum;
    public boolean flip;

    public Arrow() {
    }

    public Arrow(ArrowEnum lastArrowEnum, boolean flip) {
        this.lastArrowEnum = lastArrowEnum;
        this.flip = flip;
    }
}
