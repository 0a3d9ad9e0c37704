// Stand-in for the Xaravan game server: one player's village (entities, resources, workers, work in progress, troops in
// training, camp defenders, clan troops, achievements) and the rules that change it: paying costs, finishing timed work,
// filling makers and storages. Entity ids follow the client's CatalogUtil.makeNewIDFor: userId + type(3) + n(3).
package com.telvatro.server;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.*;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.net.gamePlayEntity.*;

import java.util.*;

public class Village {
    static final String[] STORED = {"food", "wood", "stone", "iron", "elixir"};
    static final int REMOVE_PRIZE = 1, BUILD = 2, UPGRADE = 3, RECOVER = 4;

    final long userId;
    final Catalog catalog;
    final Map<Long, BaseEntity> entities = new LinkedHashMap<>();
    final Resources resources;
    final UserInfo info;
    final List<InProgressEntity> work = new ArrayList<>();
    final List<InProgressSoldier> training = new ArrayList<>();
    final Array<CampDefence> defence = new Array<>();
    final Array<ClanTroop> clanTroops = new Array<>();
    final Map<Integer, UserAchievement> achievements = new LinkedHashMap<>();

    // the village of a user from a data file (a UserGameData: entities without ids get one here)
    Village(long userId, Catalog catalog, UserGameData data) {
        this.userId = userId;
        this.catalog = catalog;
        this.resources = data.getResources() == null ? new Resources() : data.getResources();
        this.info = data.getUserInfo() == null ? new UserInfo() : data.getUserInfo();
        info.setUserId(userId);
        info.setRankProgress(zero(info.getRankProgress()));
        info.setRankAttack(zero(info.getRankAttack()));
        info.setRankShop(zero(info.getRankShop()));
        info.setRankCard(zero(info.getRankCard()));
        info.setAttackWon(zero(info.getAttackWon()));
        info.setDefenceWon(zero(info.getDefenceWon()));
        info.setBuyCount(zero(info.getBuyCount()));
        info.setSellCount(zero(info.getSellCount()));
        info.setUpgradeCount(zero(info.getUpgradeCount()));
        info.setNewsMaxId(zero(info.getNewsMaxId()));
        info.setRegisterDate(GameServer.date(GameServer.now()));
        for (BaseEntity entity : data.getEntites()) {
            if (entity.getId() == null)
                entity.setId(newId(entity.getType()));
            if (entity.getAttribute().isEmpty() && entity.getLevel() != null && entity.getLevel() > 0)
                entity.getAttribute().put("total", entity.getLevel());
            entities.put(entity.getId(), entity);
        }
        if (data.getDefenceCampSoldier() != null)
            defence.addAll(data.getDefenceCampSoldier());
        for (AchievementData achievement : catalog.data.getAchievementData()) {
            UserAchievement userAchievement = new UserAchievement();
            userAchievement.setAchieveId(achievement.getId());
            achievements.put(achievement.getId(), userAchievement);
        }
        refreshCapacity();
    }

    long newId(int type) {
        int n = 0;
        for (BaseEntity entity : entities.values())
            if (entity.getType() == type)
                n++;
        long id;
        do {
            n++;
            id = Long.parseLong(userId + String.format("%03d", type) + String.format("%03d", n));
        } while (entities.containsKey(id));
        return id;
    }

    BaseEntity entity(Long id) {
        BaseEntity entity = id == null ? null : entities.get(id);
        if (entity == null)
            throw ServerError.notFound("entity " + id);
        return entity;
    }

    List<BaseEntity> ofRole(String role) {
        List<BaseEntity> list = new ArrayList<>();
        for (BaseEntity entity : entities.values())
            if (catalog.is(entity.getType(), role))
                list.add(entity);
        return list;
    }

    BaseEntity ofType(int type) {
        for (BaseEntity entity : entities.values())
            if (entity.getType() == type)
                return entity;
        return null;
    }

    int townHallLevel() {
        List<BaseEntity> list = ofRole("townHall");
        return list.isEmpty() ? 1 : Math.max(1, list.get(0).getLevel());
    }

    int count(int type) {
        int n = 0;
        for (BaseEntity entity : entities.values())
            if (entity.getType() == type)
                n++;
        return n;
    }

    int effect(BaseEntity entity, String effect) {
        return catalog.effect(entity.getType(), entity.getAttribute(), effect);
    }

    // ---------------------------------------------------------------- resources

    int get(String resource) {
        return get(resources, resource);
    }

    static int get(Resources resources, String resource) {
        Integer value;
        switch (resource) {
            case "food": value = resources.getCurval_food(); break;
            case "wood": value = resources.getCurval_wood(); break;
            case "stone": value = resources.getCurval_stone(); break;
            case "iron": value = resources.getCurval_iron(); break;
            case "elixir": case "exir": value = resources.getCurval_exir(); break;
            case "gold": value = resources.getGold(); break;
            case "wool": value = resources.getWool(); break;
            case "skin": value = resources.getSkin(); break;
            case "salt": value = resources.getSalt(); break;
            case "diamond": value = resources.getDiamond(); break;
            default: throw ServerError.invalid(ServerError.NOT_ALLOWED, "no resource " + resource);
        }
        return value == null ? 0 : value;
    }

    void put(String resource, int value) {
        put(resources, resource, value);
    }

    static void put(Resources resources, String resource, int value) {
        switch (resource) {
            case "food": resources.setCurval_food(value); break;
            case "wood": resources.setCurval_wood(value); break;
            case "stone": resources.setCurval_stone(value); break;
            case "iron": resources.setCurval_iron(value); break;
            case "elixir": case "exir": resources.setCurval_exir(value); break;
            case "gold": resources.setGold(value); break;
            case "wool": resources.setWool(value); break;
            case "skin": resources.setSkin(value); break;
            case "salt": resources.setSalt(value); break;
            case "diamond": resources.setDiamond(value); break;
            default: throw ServerError.invalid(ServerError.NOT_ALLOWED, "no resource " + resource);
        }
    }

    // storage room: the town hall's capacity plus that of the storages of this resource; null = not limited
    Integer capacity(String resource) {
        if (resource.equals("exir"))
            resource = "elixir";
        boolean stored = false;
        for (String name : STORED)
            stored |= name.equals(resource);
        if (!stored)
            return null;
        int capacity = 0;
        for (BaseEntity entity : entities.values())
            if (entity.getLevel() > 0 && (catalog.is(entity.getType(), "townHall") || catalog.is(entity.getType(), "storage." + resource)))
                capacity += effect(entity, "capacity");
        return capacity;
    }

    // what a maker holds at time "at": speed per hour since its last release, up to its capacity
    int made(BaseEntity maker, long at) {
        long since = maker.getReleaseDate() == null ? at : GameServer.time(maker.getReleaseDate());
        return (int) Math.max(0, Math.min(effect(maker, "capacity"), (at - since) * effect(maker, "speed") / 3600000L));
    }

    void refreshCapacity() {
        resources.setCapacity_food(capacity("food"));
        resources.setCapacity_wood(capacity("wood"));
        resources.setCapacity_stone(capacity("stone"));
        resources.setCapacity_iron(capacity("iron"));
        resources.setCapacity_exir(capacity("elixir"));
    }

    // adds what fits, returns what was added
    int gain(String resource, long amount) {
        Integer capacity = capacity(resource);
        long value = get(resource) + amount;
        if (capacity != null && amount > 0)
            value = Math.min(value, Math.max(capacity, get(resource)));
        value = Math.max(0, Math.min(Integer.MAX_VALUE, value));
        int added = (int) value - get(resource);
        put(resource, (int) value);
        return added;
    }

    static Cost cost(UpgradeInfo info) {
        return new Cost(info.getFood(), info.getWood(), info.getStone(), info.getIron(), info.getElixir(), info.getSkin(),
                info.getWool(), info.getDiamond(), info.getSalt(), info.getGold(), info.getTimeInMill());
    }

    static int[] amounts(Cost cost) {
        return new int[]{cost.getFood(), cost.getWood(), cost.getStone(), cost.getIron(), cost.getElixir(), cost.getGold(),
                cost.getWool(), cost.getSkin(), cost.getSalt(), cost.getDiamond()};
    }

    static final String[] COST_ORDER = {"food", "wood", "stone", "iron", "elixir", "gold", "wool", "skin", "salt", "diamond"};

    void pay(Cost cost) {
        int[] amounts = amounts(cost);
        for (int i = 0; i < amounts.length; i++)
            if (amounts[i] > get(COST_ORDER[i]))
                throw ServerError.sync(ServerError.NOT_ENOUGH, "not enough " + COST_ORDER[i] + ": " + get(COST_ORDER[i]) + " < " + amounts[i]);
        for (int i = 0; i < amounts.length; i++)
            put(COST_ORDER[i], get(COST_ORDER[i]) - amounts[i]);
    }

    // gives back a part of a cost (cancelled work), as far as the storages hold it
    void refund(Cost cost, double part) {
        int[] amounts = amounts(cost);
        for (int i = 0; i < amounts.length; i++)
            gain(COST_ORDER[i], (long) Math.ceil(amounts[i] * part));
    }

    // ---------------------------------------------------------------- work in progress

    int workers() {
        int workers = 0;
        for (BaseEntity entity : ofRole("workerHome"))
            if (entity.getLevel() > 0)
                workers++;
        return workers;
    }

    int busyWorkers() {
        int busy = 0;
        for (InProgressEntity item : work)
            if (item.getInProgressType() != RECOVER && entities.containsKey(item.getId())
                    && !catalog.is(entities.get(item.getId()).getType(), "troop"))
                busy++;
        return busy;
    }

    InProgressEntity workOn(long id) {
        for (InProgressEntity item : work)
            if (item.getId() == id)
                return item;
        return null;
    }

    // starts timed work on an entity, or finishes it at once when it takes no time
    InProgressEntity start(BaseEntity entity, int kind, String attribute, long millis) {
        if (workOn(entity.getId()) != null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "entity " + entity.getId() + " is already busy");
        InProgressEntity item = new InProgressEntity();
        item.setId(entity.getId());
        item.setInProgressType(kind);
        item.setAttribute(attribute);
        long now = GameServer.now();
        item.setStartDate(GameServer.date(now));
        item.setEndDate(GameServer.date(now + millis));
        if (millis <= 0) {
            finish(item);
            return item;
        }
        if (kind != RECOVER && !catalog.is(entity.getType(), "troop") && busyWorkers() >= workers())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no free worker");
        work.add(item);
        return item;
    }

    // applies what is due: finished work and trained troops
    void settle(long now) {
        for (InProgressEntity item : new ArrayList<>(work))
            if (GameServer.time(item.getEndDate()) <= now)
                finish(item);
        for (Iterator<InProgressSoldier> it = training.iterator(); it.hasNext(); ) {
            InProgressSoldier queue = it.next();
            long start = GameServer.time(queue.getStartDate());
            while (queue.getSoldier().size > 0 && start + queue.getSoldier().first().getTime() * 1000 <= now) {
                InQueueTroop troop = queue.getSoldier().removeIndex(0);
                start += troop.getTime() * 1000;
                addTroops(troop.getType(), 1);
            }
            queue.setStartDate(GameServer.date(start));
            if (queue.getSoldier().size == 0)
                it.remove();
        }
    }

    void finish(InProgressEntity item) {
        work.remove(item);
        BaseEntity entity = entities.get(item.getId());
        if (entity == null)
            return;
        switch (item.getInProgressType()) {
            case REMOVE_PRIZE:
                entities.remove(entity.getId());
                if (entity.getPrizeWorse() != null) {
                    gain("wool", entity.getPrizeWorse().getWool());
                    gain("skin", entity.getPrizeWorse().getSkin());
                    gain("salt", entity.getPrizeWorse().getSalt());
                    gain("diamond", entity.getPrizeWorse().getDiamond());
                    gain("gold", entity.getPrizeWorse().getGold());
                }
                achieve("remove", "removeCount", 1);
                xp(entity.getType(), "total", 1);
                break;
            case BUILD:
                entity.getAttribute().clear();
                entity.getAttribute().put("total", 1);
                entity.setLevel(1);
                info.setBuyCount(info.getBuyCount() + 1);
                achieve("buy" + entity.getType(), "access", 1);
                xp(entity.getType(), "total", 1);
                leveledUp(entity);
                break;
            case UPGRADE:
                upgraded(entity, item.getAttribute());
                break;
            case RECOVER:
                entity.setStrengthPercent(100);
                break;
        }
        refreshCapacity();
    }

    // one more upgrade of an attribute; a level step when the upgrade count reaches one
    void upgraded(BaseEntity entity, String attribute) {
        Integer current = entity.getAttribute().get(attribute);
        int next = (current == null ? 0 : current) + 1;
        entity.getAttribute().put(attribute, next);
        int total = 0;
        for (Integer count : entity.getAttribute().values())
            total += count;
        Integer level = catalog.levelAt(entity.getType(), total);
        if (catalog.is(entity.getType(), "card"))
            level = next;
        if (level != null && level > entity.getLevel()) {
            entity.setLevel(level);
            achieve("upgrade" + entity.getType(), "levelup", 1);
            leveledUp(entity);
        }
        info.setUpgradeCount(info.getUpgradeCount() + 1);
        xp(entity.getType(), attribute, next);
        refreshCapacity();
    }

    // troops a troop maker makes available at this level join the village with count 0
    private void leveledUp(BaseEntity entity) {
        if (catalog.role(entity.getType()).startsWith("maker.") && entity.getReleaseDate() == null)
            entity.setReleaseDate(GameServer.date(GameServer.now()));
        for (EntityLvlReqs reqs : catalog.dependants(entity.getType(), entity.getLevel()))
            if (catalog.is(reqs.getEntityType(), "troop") && ofType(reqs.getEntityType()) == null)
                addEntity(reqs.getEntityType(), new Position(), reqs.getEntityLvl()).setCount(0);
    }

    BaseEntity addEntity(int type, Position position, int level) {
        BaseEntity entity = new BaseEntity();
        entity.setId(newId(type));
        entity.setType(type);
        entity.setLevel(level);
        entity.setPosition(position);
        if (level > 0)
            entity.getAttribute().put("total", level);
        entities.put(entity.getId(), entity);
        return entity;
    }

    void addTroops(int type, int count) {
        BaseEntity troop = ofType(type);
        if (troop == null)
            troop = addEntity(type, new Position(), 1);
        troop.setCount(Math.max(0, (troop.getCount() == null ? 0 : troop.getCount()) + count));
    }

    // camp defenders are some of the troops: no more of a type than there are
    void keepDefenders(int type) {
        int defending = 0;
        for (CampDefence campDefence : defence)
            if (campDefence.getSoldier() == type)
                defending += campDefence.getCount();
        for (CampDefence campDefence : defence)
            if (campDefence.getSoldier() == type && defending > troops(type)) {
                int fewer = Math.min(campDefence.getCount(), defending - troops(type));
                campDefence.setCount(campDefence.getCount() - fewer);
                defending -= fewer;
            }
    }

    int troops(int type) {
        BaseEntity troop = ofType(type);
        return troop == null || troop.getCount() == null ? 0 : troop.getCount();
    }

    // ---------------------------------------------------------------- progress counters

    private void xp(int type, String attribute, int upgrade) {
        UpgradeInfo upgradeInfo = catalog.upgrade(type, attribute, upgrade);
        if (upgradeInfo != null && upgradeInfo.getXp() != null)
            info.setRankProgress(info.getRankProgress() + upgradeInfo.getXp());
    }

    void achieve(String where, String key, long amount) {
        for (AchievementToCheckData check : catalog.achievementsAt(where)) {
            UserAchievement achievement = achievements.get(check.getAchievementId());
            if (achievement != null && check.getValueHolderKey() != null && check.getValueHolderKey().name().equals(key))
                achievement.setValue(achievement.getValue() + amount);
        }
    }

    private static int zero(Integer value) {
        return value == null ? 0 : value;
    }

    // ---------------------------------------------------------------- what gam.get sends

    // an opponent's map (with its attack id) also tells what each maker and storage holds
    UserGameData view(Clan clan, Long attackId) {
        UserGameData data = new UserGameData();
        Array<BaseEntity> list = new Array<>();
        for (BaseEntity entity : entities.values())
            list.add(entity);
        data.setEntites(list);
        data.setUserInfo(info);
        data.setResources(resources);
        data.setInProgressEntity(new Array<>(work.toArray(new InProgressEntity[0])));
        data.setInProgressSoldier(new Array<>(training.toArray(new InProgressSoldier[0])));
        data.setAchievement(new Array<>(achievements.values().toArray(new UserAchievement[0])));
        data.setDefenceCampSoldier(defence);
        data.setClanSoldier(clanTroops);
        data.setClanInfo(clan);
        data.setAttackId(attackId);
        return attackId == null ? data : withStores(data);
    }

    // a copy in which a maker holds what it made and a storage its share (by capacity) of what is stored; the client
    // adds these to the map's resources, which keep the rest: the town hall's share
    private UserGameData withStores(UserGameData view) {
        UserGameData map = GameServer.json().fromJson(UserGameData.class, GameServer.json().toJson(view));
        for (BaseEntity entity : map.getEntites()) {
            String resource = catalog.resourceOf(entity.getType());
            boolean storage = catalog.is(entity.getType(), "storage." + resource);
            if (!storage && !catalog.is(entity.getType(), "maker." + resource))
                continue;
            int held = entity.getLevel() == 0 ? 0 : storage
                    ? (int) ((long) get(resource) * effect(entity, "capacity") / Math.max(1, capacity(resource)))
                    : made(entity, GameServer.now());
            entity.setCurval(held);
            if (storage)
                put(map.getResources(), resource, get(map.getResources(), resource) - held);
        }
        return map;
    }
}
