/*
 * A callback base whose endBasicMove hook does nothing unless overridden.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public abstract  class CharacterActListener {
    public void endBasicMove() {

    }
}
