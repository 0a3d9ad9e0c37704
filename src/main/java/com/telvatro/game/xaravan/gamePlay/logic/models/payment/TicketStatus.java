/*
 * Lists three ticket states, INVALID, VALID and USED, with no attached data.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

public enum TicketStatus {
    INVALID, VALID, USED
}
