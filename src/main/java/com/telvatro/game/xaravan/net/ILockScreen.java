/*
 * Implemented by UI stages that HttpServiceQueue locks and unlocks while requests build up.
 */
package com.telvatro.game.xaravan.net;

public interface ILockScreen {
    void lockScreen();

    void unlockScreen();

    boolean isLocked();

    void setLocked(boolean locked);

}
