/*
 * A response wrapper holding a libGDX Array of UnfinishedAttackData entries; the field has no
 * initializer, so it stays null until it is set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class UnfinishedAttacksResponse {
    private Array<UnfinishedAttackData> attacks;

    public Array<UnfinishedAttackData> getAttacks() {
        return attacks;
    }

    public void setAttacks(Array<UnfinishedAttackData> attacks) {
        this.attacks = attacks;
    }
}
