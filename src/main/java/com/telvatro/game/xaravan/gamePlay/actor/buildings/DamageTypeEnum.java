/*
 * Five damage type constants; their ordinals follow declaration order.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

public enum DamageTypeEnum {
   multiplePar,multipleSeq, array, troop,single
}
