/*
 * Declares the single call that switches a building into defence mode.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

public interface Defenceable {
    public void gotoDefenceMode();
}
