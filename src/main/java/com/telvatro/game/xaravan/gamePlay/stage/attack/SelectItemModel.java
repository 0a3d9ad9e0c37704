/*
 * Declares an empty class with no fields or methods.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

public class SelectItemModel {
}
