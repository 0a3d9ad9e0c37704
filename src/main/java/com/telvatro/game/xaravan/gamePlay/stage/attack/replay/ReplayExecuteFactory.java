/*
 * Builds replay executors from recorded attack events. The constructor wraps each attacker entity
 * in a Troop, lets the attack mode build its favorite and target lists for it, and indexes it by
 * type. getExecutor then picks an executor class by event type and gives it the event data plus
 * the shared troop map, so troops are resolved once, when the executor is built.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack.replay;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.EventModel;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;

import java.util.HashMap;
import java.util.Map;

public class ReplayExecuteFactory {

    /**
     * Keyed by troop type, so when two attacker entities share a type only the later one stays
     * here.
     */
    Map<Integer, Troop> troops = new HashMap<Integer, Troop>();

    public ReplayExecuteFactory(Array<BaseEntity> attackerData, NormalModeShabikhon normalModeShabikhon) {
        for (BaseEntity attackerTroopReplyData : attackerData) {
            Troop troop = new Troop(attackerTroopReplyData);
            normalModeShabikhon.initAttackerFavoriteTroop(troop);
            normalModeShabikhon.initAttackerTargetTroop(troop);
            troops.put(troop.getType(), troop);

        }
    }

    /**
     * Returns null for any event type other than the three handled below, so callers must check
     * before calling execute().
     */
    public IExecuteReplay getExecutor(EventModel eventModel) {
        IExecuteReplay executer = null;

        switch (eventModel.getEventType()) {
            case DROP_OUT:
                executer = getTroopExecutor(eventModel);
                break;

            case DROP_IN:
                executer = getTroopInExecutor(eventModel);
                break;

            case DROP_EFFECT:
                executer = runEffectExecutor(eventModel);
                break;
        }


        return executer;
    }

    /**
     * Effect executors get no troop map; they look up their character on the live attack mode when
     * executed.
     */
    private IExecuteReplay runEffectExecutor(EventModel eventModel) {
        RunAbilityExecutor executer = new RunAbilityExecutor();
        executer.init((DropEffectDetail) eventModel.getData());
        return executer;
    }

    private IExecuteReplay getTroopInExecutor(EventModel eventModel) {
        TroopReleaseInHomeExecutor executer = new TroopReleaseInHomeExecutor();
        executer.init((DropTroopDetail) eventModel.getData(), troops);
        return executer;
    }

    private IExecuteReplay getTroopExecutor(EventModel eventModel) {
        TroopReleaseOutHomeExecutor executer = new TroopReleaseOutHomeExecutor();
        executer.init((DropTroopDetail) eventModel.getData(), troops);
        return executer;
    }

}
