/*
 * Defines a single festival status, ACTIVE. No other states exist here.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.festival;

public enum FestivalStatusEnum {
    ACTIVE
}
