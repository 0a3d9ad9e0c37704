/*
 * Returns one clan request id as a Long, which can be null.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public class ClanRequestResponse {
    private Long requestId;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }
}
