/*
 * Extends SessionRequest with the code of the card to place and the place to add it to.
 */
package com.telvatro.game.xaravan.remote.card;

import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;

public class PlaceCardRequest extends SessionRequest{
    private int cardCode;
    /**
     * Boxed Long, so unlike cardCode it stays null until a place is set.
     */
    private Long placeToAdd;

    public int getCardCode() {
        return cardCode;
    }

    public void setCardCode(int cardCode) {
        this.cardCode = cardCode;
    }

    public Long getPlaceToAdd() {
        return placeToAdd;
    }

    public void setPlaceToAdd(Long placeToAdd) {
        this.placeToAdd = placeToAdd;
    }
}
