/*
 * Holds a libGDX Array of CardCodeCount entries; cards is null until setCards stores the given
 * array reference.
 */
package com.telvatro.game.xaravan.remote.card;

import com.badlogic.gdx.utils.Array;

public class DrawCardResponse {
    private Array<CardCodeCount> cards;

    public Array<CardCodeCount> getCards() {
        return cards;
    }

    public void setCards(Array<CardCodeCount> cards) {
        this.cards = cards;
    }
}
