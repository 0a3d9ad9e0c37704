/*
 * Runnable whose run method does nothing, usable where a callback is required.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.runnables;

public class FinishMoveByTargetInArrayRunnable implements Runnable {

    @Override
    public void run() {
    }
}
