/*
 * An empty interface with no methods.
 */
package com.telvatro.game.xaravan.net;

public interface IGameService {

}
