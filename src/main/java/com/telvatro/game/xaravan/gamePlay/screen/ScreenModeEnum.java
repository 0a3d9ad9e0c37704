/*
 * Modes passed to the WorldScreen constructor; HomeWorldScreen uses normal and UserVisitScreen
 * uses visitUser.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

public enum ScreenModeEnum {
    normal, attackShabikhon, attackTournament, visitUser, attackReplayShabikhon, attackSelfTest, attackClanMateTest, attackRevenge
}
