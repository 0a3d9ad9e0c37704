/*
 * Lists four service kinds, param7, param4, param5 and param8, with no attached behavior.
 */
package com.telvatro.game.xaravan.net;

public enum ServiceType {
    param7,param4,param5,param8
}
