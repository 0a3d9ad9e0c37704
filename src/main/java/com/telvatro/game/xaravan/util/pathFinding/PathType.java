package com.telvatro.game.xaravan.util.pathFinding;

/**
 * Only WithoutWall adds wall penalties in FlatTiledConnection.
 */
public enum PathType {
    Air,
    WithoutWall//same as WOW
}
