package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

import com.telvatro.game.xaravan.gamePlay.logic.models.TreasureLoot;

// treasure taken in a fight
public class Gift extends TreasureLoot {
}
