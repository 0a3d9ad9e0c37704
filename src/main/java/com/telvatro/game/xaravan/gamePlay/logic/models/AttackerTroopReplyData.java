/*
 * Declares a clan troop type that adds no fields or behaviour of its own.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class AttackerTroopReplyData extends ClanTroop {
}
