/*
 * Lists clan request kinds: donate, message and share.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

public enum ClanRequestType {
    DONATE,
    MESSAGE,
    SHARE
}
