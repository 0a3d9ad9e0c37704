/*
 * Thirteen resource kinds; AchievementPrize stores one per prize, with a long amount.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog.data;

public enum ResourceType {
    food, wood, stone, iron, elixir, wool, skin, salt, diamond, gold, shield, time, card

}
