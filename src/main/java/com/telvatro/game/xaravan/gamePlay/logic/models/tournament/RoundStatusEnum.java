/*
 * Lists the three status values a tournament round can hold.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

public enum RoundStatusEnum {
    WAITING,
    PLAYING,
    DONE
}
