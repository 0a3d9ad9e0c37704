/*
 * Session request naming one ad plan by its Long id, which stays null until setPlanId is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class PlanAdeRequest extends SessionRequest {
    private Long planId;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
