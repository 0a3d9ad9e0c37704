/*
 * Runnable that, when run, calls currentMakeCreate on the given TroopMakerPanel and then
 * changeUiGroup, in that order.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.TroopMakerPanel;

public class TroopPanelRunnable implements Runnable {
    TroopMakerPanel solderMakerPanel;

    public TroopPanelRunnable(TroopMakerPanel solderMakerPanel) {
        this.solderMakerPanel = solderMakerPanel;
    }

    @Override
    public void run() {
        solderMakerPanel.currentMakeCreate();
        solderMakerPanel.changeUiGroup();
    }
}
