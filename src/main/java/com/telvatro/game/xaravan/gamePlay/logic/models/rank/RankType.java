/*
 * Defines seven ranking categories, ALL through CUP, as plain constants.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.rank;

public enum RankType {
    ALL, ATTACK, SHOP, PROGRESS, CARD, CLAN, CUP
}
