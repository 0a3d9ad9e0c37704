/*
 * Eleven lowercase constants; ordinals follow declaration order, so reordering changes them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

public enum AchievementAbleService {
    attack, release, defence,
    village, enterNickname, donateArmy,
    byGem, bazar, upgrade,
    buy, remove
}
