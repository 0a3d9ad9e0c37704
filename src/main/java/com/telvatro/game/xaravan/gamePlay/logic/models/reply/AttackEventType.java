/*
 * Lists four attack event kinds, each a DROP_ variant, with no attached data.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.reply;

public enum AttackEventType {
    DROP_IN, DROP_OUT, DROP_EFFECT, DROP_CLAN
}
