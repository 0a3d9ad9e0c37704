/*
 * Session request that submits one ticket, given as a string that this class stores unchanged.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class AddTicketRequest extends SessionRequest {
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
