/*
 * Exposes a height offset that can be read and written.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public interface HeightOffset {
    float getHOffset();

    void setHOffset(float hOffset);
}
