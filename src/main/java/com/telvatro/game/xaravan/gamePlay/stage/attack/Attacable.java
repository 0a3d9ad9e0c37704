/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

public interface Attacable {
}
