/*
 * Session-bound request carrying a request id and a soldier int. requestId is a boxed Long that
 * stays null until set, while soldier is a primitive that reads 0 when unset.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class ClanDonateRequest extends SessionRequest {
    private Long requestId;
    private int soldier;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public int getSoldier() {
        return soldier;
    }

    public void setSoldier(int soldier) {
        this.soldier = soldier;
    }
}
