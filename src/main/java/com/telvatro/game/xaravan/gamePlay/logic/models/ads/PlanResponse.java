/*
 * Wraps a libGDX Array of PlanModel entries; plans stays null until setPlans is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

import com.badlogic.gdx.utils.Array;

public class PlanResponse {
    private Array<PlanModel> plans;

    public Array<PlanModel> getPlans() {
        return plans;
    }

    public void setPlans(Array<PlanModel> plans) {
        this.plans = plans;
    }
}
