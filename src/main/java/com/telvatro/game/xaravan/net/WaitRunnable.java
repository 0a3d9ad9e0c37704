/*
 * A Runnable whose run method returns at once without doing anything.
 */
package com.telvatro.game.xaravan.net;

public class WaitRunnable implements Runnable {
    @Override
    public void run() {

    }
}
