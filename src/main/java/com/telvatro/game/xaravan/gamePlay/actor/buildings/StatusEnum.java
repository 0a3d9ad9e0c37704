/*
 * Twelve status constants; their ordinals follow the declaration order shown.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

public enum StatusEnum {
    inBuilding, inDead, inAttack, inNormal, inBuyAccept,inActive , leaveBattle, inHeroPlace,inDefence, inTower, inCamp, inWork
}
