// Stand-in for the Xaravan game server: the army calls. Troops are one entity per troop type whose count is the number
// in the camps; a troop maker trains a queue (catalog entityLevelCost: cost and time per troop) that joins the camps
// when its time is up; camp defenders are an assignment of those troops to camps.
package com.telvatro.server;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelCost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.KillSoldierRequest;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;

import java.util.Iterator;

public class ArmyCalls {
    private final Catalog catalog;

    ArmyCalls(GameServer server) {
        this.catalog = server.catalog;
        server.on("gam.makesoldier", SolderMakeRequest.class, (me, request) -> make(me.village, request));
        server.on("gam.removesoldier", CancelMakeTroopRequest.class, (me, request) -> remove(me.village, request.getId()));
        // a troop finished on the client: the queue was brought up to date when the call came in
        server.on("gam.freesoldierpool", EntityIdRequest.class, (me, request) -> true);
        server.on("gam.killsoldier", KillSoldierRequest.class, (me, request) -> kill(me.village, request.getSoldierType()));
        server.on("gam.KILLSOLDIERLIST", KillSoldierRequest.class, (me, request) -> kill(me.village, request.getSoldierType()));
        server.on("gam.soldiercamporder", AssignCampDefenderRequest.class, (me, request) -> defenders(me.village, request.getSoldiers()));
    }

    private boolean make(Village village, SolderMakeRequest request) {
        BaseEntity maker = village.entity(request.getEntityId());
        if (!catalog.is(maker.getType(), "troopMaker") || maker.getLevel() == 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + maker.getId() + " makes no troops");
        InProgressSoldier queue = queueOf(village, maker.getId());
        for (TroopReq troopReq : request.getTroops()) {
            BaseEntity troop = village.ofType(troopReq.getType());
            EntityLevelCost cost = troop == null ? null : catalog.levelCost(troop.getType(), troop.getLevel());
            if (cost == null)
                throw ServerError.sync(ServerError.NOT_ALLOWED, "troop type " + troopReq.getType() + " is not available");
            village.pay(new Cost(cost.getFood(), cost.getWood(), cost.getStone(), cost.getIron(), cost.getElixir(), cost.getSkin(),
                    cost.getWool(), cost.getDiamond(), cost.getSalt(), 0, cost.getTime()));
            if (queue == null) {
                queue = new InProgressSoldier();
                queue.setSoldierMaker(maker.getId());
                long start = request.getDate() == null ? GameServer.now() : Math.min(GameServer.now(), GameServer.time(request.getDate()));
                queue.setStartDate(GameServer.date(start));
                queue.setSoldier(new Array<>());
                village.training.add(queue);
            }
            InQueueTroop inQueue = new InQueueTroop();
            inQueue.setId(troopReq.getId());
            inQueue.setType(troopReq.getType());
            inQueue.setTime(cost.getTime() / 1000L);
            queue.getSoldier().add(inQueue);
        }
        return true;
    }

    private InProgressSoldier queueOf(Village village, long makerId) {
        for (InProgressSoldier queue : village.training)
            if (queue.getSoldierMaker() == makerId)
                return queue;
        return null;
    }

    // a troop taken out of a queue: its cost comes back
    private boolean remove(Village village, long id) {
        for (Iterator<InProgressSoldier> it = village.training.iterator(); it.hasNext(); ) {
            InProgressSoldier queue = it.next();
            for (int i = 0; i < queue.getSoldier().size; i++) {
                InQueueTroop troop = queue.getSoldier().get(i);
                if (troop.getId() != id)
                    continue;
                queue.getSoldier().removeIndex(i);
                if (i == 0)
                    queue.setStartDate(GameServer.date(GameServer.now()));
                if (queue.getSoldier().size == 0)
                    it.remove();
                BaseEntity entity = village.ofType(troop.getType());
                EntityLevelCost cost = catalog.levelCost(troop.getType(), entity == null ? 1 : entity.getLevel());
                if (cost != null)
                    village.refund(new Cost(cost.getFood(), cost.getWood(), cost.getStone(), cost.getIron(), cost.getElixir(),
                            cost.getSkin(), cost.getWool(), cost.getDiamond(), cost.getSalt(), 0, 0), 1);
                return true;
            }
        }
        throw ServerError.notFound("troop in queue " + id);
    }

    // one troop of a type leaves the camps (and the defenders, if no free one is left)
    private boolean kill(Village village, int type) {
        if (village.troops(type) <= 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no troop of type " + type);
        village.addTroops(type, -1);
        village.keepDefenders(type);
        return true;
    }

    private boolean defenders(Village village, Array<CampDefence> soldiers) {
        Array<CampDefence> list = soldiers == null ? new Array<>() : soldiers;
        for (CampDefence campDefence : list) {
            BaseEntity camp = village.entity(campDefence.getCamp());
            if (!catalog.is(camp.getType(), "camp"))
                throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + camp.getId() + " is no camp");
            int assigned = 0;
            for (int i = 0; i < list.size; i++) // by index: the outer loop holds the Array's iterator
                if (list.get(i).getSoldier() == campDefence.getSoldier())
                    assigned += list.get(i).getCount();
            if (assigned > village.troops(campDefence.getSoldier()))
                throw ServerError.sync(ServerError.NOT_ENOUGH, "not enough troops of type " + campDefence.getSoldier());
        }
        village.defence.clear();
        village.defence.addAll(list);
        return true;
    }
}
