/*
 * Carries CardCodeCount entries in a libGDX Array. The array is null until setCards is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.payment;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.remote.card.CardCodeCount;

public class AppliedItemResponse {
    private Array<CardCodeCount> cards;

    public Array<CardCodeCount> getCards() {
        return cards;
    }

    public void setCards(Array<CardCodeCount> cards) {
        this.cards = cards;
    }
}
