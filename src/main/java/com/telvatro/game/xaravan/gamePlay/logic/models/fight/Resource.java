package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;

// resources taken in a fight
public class Resource extends LootData {
}
