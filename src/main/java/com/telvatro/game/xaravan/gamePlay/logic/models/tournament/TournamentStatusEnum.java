/*
 * Lists the four status values a tournament itself can hold.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.tournament;

public enum TournamentStatusEnum {
    IN_REG,
    START,
    EXPIRED,
    DONE
}
