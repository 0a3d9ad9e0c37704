/*
 * Wraps a libGDX Array of TicketRewardModel items. Unlike FestivalResponse, the array is null
 * until setItems runs.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.badlogic.gdx.utils.Array;

public class UserTicketResponse {

    private Array<TicketRewardModel> items;

    public Array<TicketRewardModel> getItems() {
        return items;
    }

    public void setItems(Array<TicketRewardModel> items) {
        this.items = items;
    }
}
