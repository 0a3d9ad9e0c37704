/*
 * Lists ad kinds; lowercase constant names make name() return lowercase text.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.ads;

public enum AdType {
    download,
    link,
    castle,
    splash,
    rock1,
    rock2,
}
