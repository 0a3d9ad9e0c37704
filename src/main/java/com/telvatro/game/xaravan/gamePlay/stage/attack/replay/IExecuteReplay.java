/*
 * Single-method contract each replay step implements; execute() replays one recorded attack event.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack.replay;

public interface IExecuteReplay {

    public void execute();
}
