/*
 * Declares an empty marker interface with no members.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public interface DumyCharacter {
}
