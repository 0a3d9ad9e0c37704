/*
 * Session request naming one clan request by its primitive long id, which reads 0 if it is never
 * set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class AcceptClanRequest extends SessionRequest {
    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
