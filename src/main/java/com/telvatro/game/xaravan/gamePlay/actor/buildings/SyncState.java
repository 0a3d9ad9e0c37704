/*
 * Mutable shared state: two flags, both starting true, and a set of BaseObjectActor instances
 * waiting to finish.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

import java.util.HashSet;
import java.util.Set;

public class SyncState {
    public boolean forceSyncAccept= true;
    public boolean isBuyFinished=true;
    public Set<BaseObjectActor> underFinishWait= new HashSet<>();
}
