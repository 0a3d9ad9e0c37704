/*
 * Activity states a character can be in.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

public enum InStateEnum {
    inMoving, inIdle, free, inBattle, inWaitToHome
}
