/*
 * Kinds of map cell, tested by placement search and path marking.
 */
package com.telvatro.game.xaravan.util.isometric;

public enum CellType {
    free,
    filled,
    Wall,
    prize,
    ROAD,
    border,
    block,
}
