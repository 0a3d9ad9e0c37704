/*
 * Two-value enum that separates attack battles from defence battles.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public enum BattleType {
    ATTACK,
    DEFENCE,
}
