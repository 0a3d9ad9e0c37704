/*
 * Callbacks for recovery finishing, recovery state changes and an integer strength percent.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

public interface Recoverable {
    void  onRecoverFinished();
    void  setStrengthPercent(int strengthPercent);

    void onRecoverStateChanged();
}
