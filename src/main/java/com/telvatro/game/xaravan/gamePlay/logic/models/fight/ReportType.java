/*
 * Names three report kinds, DEFENCE, ATTACK and NEWS, with no attached data.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

public enum ReportType {
    DEFENCE, ATTACK, NEWS
}
