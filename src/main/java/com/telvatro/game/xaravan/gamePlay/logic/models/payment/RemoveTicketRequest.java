/*
 * Extends SessionRequest with one ticket id, a boxed Long that is null until setTicketID is
 * called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class RemoveTicketRequest extends SessionRequest {
    private Long ticketID;

    public Long getTicketID() {
        return ticketID;
    }

    public void setTicketID(Long ticketID) {
        this.ticketID = ticketID;
    }
}
