/*
 * Lists the languages the game can be set to.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public enum GameLanguage {
    Fa, En, Fr, Jp, It, Ch;

}
