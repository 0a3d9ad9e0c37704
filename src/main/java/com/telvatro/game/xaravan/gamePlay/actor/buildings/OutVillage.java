/*
 * Empty marker interface that adds a type to tag classes with, but no methods.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

public interface OutVillage {
}
