/*
 * Abstract Runnable that ties an in-progress job to a BaseObjectActor; subclasses supply run() and
 * a display text through getInProgressDesc.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;

public abstract class BaseInProgressRunnable implements Runnable {
    /**
     * The constructor does not set this; a subclass or caller must assign it before run removes it
     * from the game's in-progress list.
     */
    public InProgressEntity inProgressEntity;
    public BaseObjectActor baseObjectActor;

    public BaseInProgressRunnable(BaseObjectActor baseObjectActor) {
        this.baseObjectActor = baseObjectActor;
    }

    public abstract void run();

    public abstract String getInProgressDesc();
}
