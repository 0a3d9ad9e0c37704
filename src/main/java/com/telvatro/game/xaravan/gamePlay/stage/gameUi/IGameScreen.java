/*
 * Contract for a game screen: switching which input-listener set is active, changing mode, and
 * reading its GameInfo.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi;

import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;

public interface IGameScreen {

    void uiBattlementListenerActive();

    void moveVillageListenerActive();

    void normalVillageListenerActive();

    void moveBattlementListenerActive();

    void changeMode();

    GameInfo getGameInfo();

}
