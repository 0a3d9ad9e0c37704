/*
 * Finishes a recovery job. The constructor picks the Recoverable tied to the actor, and run drops
 * the job from the shared in-progress list, restores that Recoverable to full strength and
 * notifies it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.actor.Recoverable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.RecoverablePlaceActor;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;

public class RecoverRunnable extends BaseInProgressRunnable {
    Recoverable recoverable;
    BaseEntity recovering;

    public RecoverRunnable(BaseObjectActor baseObjectActor, InProgressEntity inProgressEntity) {
        super(baseObjectActor);
        this.inProgressEntity = inProgressEntity;
        // Checked in order: a HeroHouseActor supplies its current recoverable, a
        // RecoverablePlaceActor supplies its character, and otherwise an actor that is itself
        // Recoverable is used; any other actor leaves recoverable null.
        if (baseObjectActor instanceof HeroHouseActor)
            recoverable = ((HeroHouseActor) baseObjectActor).getCurrentRecoverable();
        else if (baseObjectActor instanceof RecoverablePlaceActor)
            recoverable = ((RecoverablePlaceActor) baseObjectActor).getCharacter();
        else if (baseObjectActor instanceof Recoverable) {
            recoverable = (Recoverable) baseObjectActor;
        }

    }

    @Override
    public void run() {
        WorldScreen.instance.gameInfo.inProgressEntity.removeValue(inProgressEntity, false);
        // Strength is set to 100 before onRecoverFinished, so the callback sees the restored
        // value.
        recoverable.setStrengthPercent(100);
        recoverable.onRecoverFinished();
    }

    @Override
    public String getInProgressDesc() {
        return null;
    }
}
