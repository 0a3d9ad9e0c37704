// Stand-in for the Xaravan game server: the village calls. A buy places the entity and takes its cost from the catalog,
// an upgrade starts timed work (a worker while it runs), a force-finish ends it for gold, a release pays out what a
// maker produced since its last release, and the rest of the calls that change one player's village.
package com.telvatro.server;

import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.*;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.net.gamePlayEntity.*;

import java.util.Iterator;

public class VillageCalls {
    private final GameServer server;
    private final Catalog catalog;

    VillageCalls(GameServer server) {
        this.server = server;
        this.catalog = server.catalog;
        server.on("getcatalog", SessionRequest.class, (me, request) -> catalog.json);
        server.on("gam.get", SessionRequest.class, (me, request) -> {
            me.village.info.setNewsMaxId(server.shop.newsMaxId());
            return me.village.view(server.clans.info(me), null);
        });
        server.on("gam.getusermap", UserDataRequest.class, (me, request) -> {
            Account other = server.accounts.byId(request.getUserId() == null ? 0 : request.getUserId());
            other.village.settle(GameServer.now());
            return other.village.view(server.clans.info(other), null);
        });
        server.on("gam.buy", BuyRequest.class, (me, request) -> buy(me.village, request));
        server.on("gam.buytotem", BuyRequest.class, (me, request) -> buy(me.village, request));
        server.on("gam.removetotem", EntityIdRequest.class, (me, request) -> {
            me.village.entities.remove(me.village.entity(request.getEntityId()).getId());
            return true;
        });
        server.on("gam.move", MoveObjectRequest.class, (me, request) -> {
            if (request.getObjects() != null)
                for (MoveObjectData move : request.getObjects())
                    if (move.getId() != null && me.village.entities.containsKey(move.getId()))
                        me.village.entities.get(move.getId()).setPosition(move.getPosition());
            return true;
        });
        server.on("gam.upgrade", UpgradeRequest.class, (me, request) -> upgrade(me.village, request));
        server.on("gam.upgradeList", UpgradeListRequest.class, (me, request) -> {
            if (request.getUpgradeList() != null)
                for (UpgradeRequest upgrade : request.getUpgradeList())
                    upgrade(me.village, upgrade);
            return true;
        });
        server.on("gam.cancelupgrade", EntityIdRequest.class, (me, request) -> cancel(me.village, request.getEntityId()));
        server.on("gam.forcefinish", EntityIdRequest.class, (me, request) -> forceFinish(me.village, request.getEntityId()));
        // the client's timer ended: the village was brought up to date when the call came in
        server.on("gam.DOFREEPOOL", EntityIdRequest.class, (me, request) -> true);
        server.on("gam.removePrize", EntityIdRequest.class, (me, request) -> {
            BaseEntity prize = me.village.entity(request.getEntityId());
            if (!catalog.is(prize.getType(), "prize"))
                throw ServerError.sync(ServerError.NOT_ALLOWED, "not a prize: " + prize.getId());
            timed(me.village, prize, Village.REMOVE_PRIZE, "total", catalog.upgrade(prize.getType(), "total", 1));
            return true;
        });
        server.on("gam.recover", RecoverRequest.class, (me, request) -> {
            if (request.getRecoverEntity() != null)
                for (RecoverItem item : request.getRecoverEntity())
                    recover(me.village, item);
            return true;
        });
        server.on("gam.release", ReleaseRequest.class, (me, request) -> {
            ReleaseResponse response = new ReleaseResponse();
            response.setReleaseValue(release(me.village, request.getEntityId(), request.getReleaseDate()));
            return response;
        });
        server.on("gam.releaseList", ReleaseAllRequest.class, (me, request) -> {
            int sum = 0;
            if (request.getRelease() != null)
                for (ReleaseModelRequest release : request.getRelease())
                    sum += release(me.village, release.getEntityId(), release.getReleaseDate());
            ReleaseResponse response = new ReleaseResponse();
            response.setReleaseValue(sum);
            return response;
        });
        server.on("gam.buyResource", BuyResourceRequest.class, (me, request) -> buyResources(me.village, request));
        server.on("getequivalent", BalanceResourceRequest.class, (me, request) -> exchange(me.village, request));
        server.on("changeherostate", HeroStateRequest.class, (me, request) -> {
            BaseEntity hero = me.village.entity(request.getId());
            if (request.getState() == 1)
                for (BaseEntity other : me.village.ofRole(catalog.role(hero.getType())))
                    other.setCount(0);
            hero.setCount(request.getState());
            return true;
        });
        server.on("ACHIEVEMENT.CHECKACHIEVEMENT", AchievePrizeRequest.class, (me, request) -> achievementPrize(me.village, request.getAchieve()));
    }

    private long buy(Village village, BuyRequest request) {
        int type = request.getEntityId();
        EntityData data = catalog.entity(type);
        int townHall = village.townHallLevel();
        EntityThData limit = catalog.inTownHall(type, townHall);
        if (data.getMinReqTownHullLvl() > townHall || limit == null || limit.getMaxCount() == null || village.count(type) >= limit.getMaxCount())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no more " + data.getSysName() + " at town hall level " + townHall);
        UpgradeInfo first = catalog.upgrade(type, "total", 1);
        if (first == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, data.getSysName() + " is not for sale");
        checkWorker(village, type, first.getTimeInMill());
        village.pay(Village.cost(first));
        BaseEntity entity = village.addEntity(type, request.getPosition(), 0);
        village.start(entity, Village.BUILD, "total", first.getTimeInMill());
        return entity.getId();
    }

    private String upgrade(Village village, UpgradeRequest request) {
        BaseEntity entity = village.entity(request.getEntityId());
        String attribute = request.getAttribute() == null ? "total" : request.getAttribute();
        Integer done = entity.getAttribute().get(attribute);
        int next = (done == null ? 0 : done) + 1;
        if (village.workOn(entity.getId()) != null || entity.getLevel() == 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + entity.getId() + " is busy");
        if (catalog.is(entity.getType(), "card")) {
            CartCostData price = catalog.cardCost(catalog.cardType(entity.getType()), next);
            if (price == null)
                throw ServerError.sync(ServerError.NOT_ALLOWED, "no card level " + next);
            village.pay(new Cost(0, 0, 0, 0, price.getElixir() == null ? 0 : price.getElixir(), 0, 0, 0, 0, price.getGold() == null ? 0 : price.getGold(), 0));
            village.upgraded(entity, attribute);
            return "";
        }
        UpgradeInfo info = catalog.upgrade(entity.getType(), attribute, next);
        if (info == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no upgrade " + attribute + " " + next + " for type " + entity.getType());
        int total = 0;
        for (Integer count : entity.getAttribute().values())
            total += count;
        EntityThData limit = catalog.inTownHall(entity.getType(), village.townHallLevel());
        if (limit == null || limit.getMaxUpgrade() == null || total >= limit.getMaxUpgrade())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "upgrade limit of town hall level " + village.townHallLevel());
        Integer nextLevel = catalog.levelAt(entity.getType(), total + 1);
        if (nextLevel != null)
            for (EntityLvlReqs reqs : catalog.requirements(entity.getType(), nextLevel))
                if (maxLevel(village, reqs.getReqEntity()) < reqs.getReqLvl())
                    throw ServerError.sync(ServerError.NOT_ALLOWED, "needs type " + reqs.getReqEntity() + " level " + reqs.getReqLvl());
        InProgressEntity item = timed(village, entity, Village.UPGRADE, attribute, info);
        return item.getEndDate();
    }

    private InProgressEntity timed(Village village, BaseEntity entity, int kind, String attribute, UpgradeInfo info) {
        if (info == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no cost in the catalog for type " + entity.getType());
        if (village.workOn(entity.getId()) != null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + entity.getId() + " is busy");
        checkWorker(village, entity.getType(), info.getTimeInMill());
        village.pay(Village.cost(info));
        return village.start(entity, kind, attribute, info.getTimeInMill());
    }

    private void checkWorker(Village village, int type, long millis) {
        if (millis > 0 && !catalog.is(type, "troop") && village.busyWorkers() >= village.workers())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no free worker");
    }

    private int maxLevel(Village village, int type) {
        int max = 0;
        for (BaseEntity entity : village.entities.values())
            if (entity.getType() == type)
                max = Math.max(max, entity.getLevel());
        return max;
    }

    private boolean cancel(Village village, Long id) {
        BaseEntity entity = village.entity(id);
        InProgressEntity item = village.workOn(entity.getId());
        if (item == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "nothing to cancel on " + id);
        village.work.remove(item);
        if (item.getInProgressType() == Village.BUILD) {
            village.refund(Village.cost(catalog.upgrade(entity.getType(), "total", 1)), 0.5);
            village.entities.remove(entity.getId());
        } else if (item.getInProgressType() == Village.UPGRADE || item.getInProgressType() == Village.REMOVE_PRIZE) {
            Integer done = entity.getAttribute().get(item.getAttribute());
            int next = item.getInProgressType() == Village.REMOVE_PRIZE ? 1 : (done == null ? 0 : done) + 1;
            UpgradeInfo info = catalog.upgrade(entity.getType(), item.getAttribute(), next);
            if (info != null)
                village.refund(Village.cost(info), 0.5);
        }
        return true;
    }

    // ends the work on an entity (or the troop queue of a maker) now, for gold by the time left
    private GoldResponse forceFinish(Village village, Long id) {
        long now = GameServer.now();
        int gold = 0;
        InProgressEntity item = id == null ? null : village.workOn(id);
        if (item != null) {
            gold = catalog.gold("time", Math.max(0, (GameServer.time(item.getEndDate()) - now) / 1000));
            village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
            village.finish(item);
        } else {
            for (Iterator<InProgressSoldier> it = village.training.iterator(); it.hasNext(); ) {
                InProgressSoldier queue = it.next();
                if (id == null || queue.getSoldierMaker() != id)
                    continue;
                long left = GameServer.time(queue.getStartDate()) - now;
                for (InQueueTroop troop : queue.getSoldier())
                    left += troop.getTime() * 1000;
                gold = catalog.gold("time", Math.max(0, left / 1000));
                village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
                for (InQueueTroop troop : queue.getSoldier())
                    village.addTroops(troop.getType(), 1);
                it.remove();
            }
        }
        GoldResponse response = new GoldResponse();
        response.setGold(gold);
        return response;
    }

    private void recover(Village village, RecoverItem item) {
        BaseEntity entity = village.entity(item.getId());
        EntityLevelCost cost = catalog.levelCost(entity.getType(), Math.max(1, entity.getLevel()));
        if (cost == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "type " + entity.getType() + " cannot be recovered");
        int percent = item.getPercent() == null ? 0 : item.getPercent();
        double part = percent > 0 && percent < 100 ? (100 - percent) / 100.0 : 1;
        village.pay(new Cost((int) Math.ceil(cost.getFood() * part), (int) Math.ceil(cost.getWood() * part), (int) Math.ceil(cost.getStone() * part),
                (int) Math.ceil(cost.getIron() * part), (int) Math.ceil(cost.getElixir() * part), (int) Math.ceil(cost.getSkin() * part),
                (int) Math.ceil(cost.getWool() * part), (int) Math.ceil(cost.getDiamond() * part), (int) Math.ceil(cost.getSalt() * part), 0, 0));
        village.start(entity, Village.RECOVER, null, (long) (cost.getTime() * part));
    }

    // what a maker made since its last release (speed per hour, up to its capacity), into the storages
    int release(Village village, Long id, String releaseDate) {
        BaseEntity maker = village.entity(id);
        String resource = catalog.resourceOf(maker.getType());
        if (resource == null || !catalog.role(maker.getType()).startsWith("maker.") || maker.getLevel() == 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + id + " makes nothing");
        int produced = produced(village, maker, releaseDate == null ? GameServer.now() : GameServer.time(releaseDate));
        village.gain(resource, produced);
        village.achieve("release", resource + "Loot", produced);
        return produced;
    }

    // the amount a maker holds at time "at"; its release date moves to "at"
    int produced(Village village, BaseEntity maker, long at) {
        long until = Math.min(at, GameServer.now());
        int produced = village.made(maker, until);
        maker.setReleaseDate(GameServer.date(until));
        return produced;
    }

    private GoldResponse buyResources(Village village, BuyResourceRequest request) {
        String[] names = {"food", "wood", "stone", "iron", "elixir", "wool", "skin", "salt", "diamond"};
        Integer[] amounts = {request.getFood(), request.getWood(), request.getStone(), request.getIron(), request.getElixir(),
                request.getWool(), request.getSkin(), request.getSalt(), request.getDiamond()};
        long[] wanted = new long[names.length];
        int gold = 0;
        for (int i = 0; i < names.length; i++) {
            if (amounts[i] == null || amounts[i] == 0)
                continue;
            Integer capacity = village.capacity(names[i]);
            wanted[i] = amounts[i] < 0 && capacity != null ? Math.max(0, capacity - village.get(names[i])) : Math.max(0, amounts[i]);
            gold += catalog.gold(names[i], wanted[i]);
        }
        village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
        for (int i = 0; i < names.length; i++)
            village.gain(names[i], wanted[i]);
        village.info.setRankShop(village.info.getRankShop() + gold);
        GoldResponse response = new GoldResponse();
        response.setGold(village.get("gold"));
        return response;
    }

    // the bazaar: one resource for another at the client's rates (BazarPanel.getValueChanged), 10 gold a deal
    private int exchange(Village village, BalanceResourceRequest request) {
        String from = request.getResource(), to = request.getToResource();
        if (from == null || to == null || from.equals(to) || request.getValue() <= 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "nothing to exchange");
        if (village.get(from) < request.getValue() || village.get("gold") < 1)
            throw ServerError.sync(ServerError.NOT_ENOUGH, "not enough " + from + " or gold");
        float value = request.getValue();
        if (from.equals("stone") || from.equals("iron"))
            value = value * 100 / 70f;
        else if (from.equals("elixir"))
            value = value * 100 / 10f;
        if (to.equals("food") || to.equals("wood"))
            value = value * .90f;
        else if (to.equals("stone") || to.equals("iron"))
            value = value * .63f;
        else
            value = value * .09f;
        village.put(from, village.get(from) - request.getValue());
        village.put("gold", Math.max(0, village.get("gold") - 10));
        village.gain(to, (int) value);
        village.achieve("bazar", to + "Loot", (int) value);
        return (int) value;
    }

    private boolean achievementPrize(Village village, int id) {
        AchievementData data = null;
        for (AchievementData candidate : catalog.data.getAchievementData())
            if (candidate.getId() == id)
                data = candidate;
        if (data == null || !village.achievements.containsKey(id))
            throw ServerError.notFound("achievement " + id);
        if (village.achievements.get(id).getStatus() == 1 || village.achievements.get(id).getValue() < data.getGoal())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "achievement " + id + " is not reached or already taken");
        for (AchievementPrize prize : catalog.data.getAchievementPrize())
            if (prize.getAchievementId() == id)
                village.gain(prize.getResourceType().name(), prize.getPrizeValue());
        village.achievements.get(id).setStatus(1);
        return true;
    }
}
