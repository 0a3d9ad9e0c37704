/*
 * Three targeting values, used by EntityData for both entType and target.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public enum EntityAttackType {
    GROUND, AIR, ALL

}
