/*
 * Five construction modes; declaration order fixes each constant's ordinal.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

public enum ConstructionMode {
    normal, inUpgrade, inRemove, inBuyAccept, inBuild
}
