package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

/**
 * The constants are lowercase, so valueOf needs the exact spelling: "power" works, "POWER" throws
 * IllegalArgumentException.
 */
public enum EntityProperty {
    power, speed, array, strength, capacity, stealingCapacity, newFireSpeed

}
