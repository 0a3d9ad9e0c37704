// Stand-in for the Xaravan game server: raids, revenge, their events and results, replays, fight reports and the
// attack energy. A raid picks another player's village (not online, not under attack, no shield); its end takes the
// loot from the defender's storages and makers, gives it and the league bonus to the attacker, spends the dropped
// troops, kills the dead defenders and moves the cups.
package com.telvatro.server;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentMatch;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;

import java.util.*;

public class AttackCalls {
    static final long LOCK_WHILE_SEARCHING = 60_000, LOCK_WHILE_ATTACKING = 240_000;

    static class Attack {
        int id;
        Account attacker, defender;
        boolean tournament;
        long matched, started, ended;
        String opponentMap;
        AttackStartRequest start;
        final List<AttackZippedData> events = new ArrayList<>();
        int percent, townHall;
        AttackResultInfoResponse result;
        TournamentMatch match;
    }

    private final GameServer server;
    private final Catalog catalog;
    private final Random random = new Random();
    private final Map<Integer, Attack> attacks = new LinkedHashMap<>();
    private final Map<Long, List<FightHistoryModel>> attackReports = new HashMap<>();
    private final Map<Long, List<FightHistoryModel>> defenceReports = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    private int nextId = 1;

    AttackCalls(GameServer server) {
        this.server = server;
        this.catalog = server.catalog;
        server.on("gam.findOpponentForRaid", SessionRequest.class, (me, request) -> findOpponent(me));
        server.on("gam.revengenew", RevengeRequest.class, (me, request) -> revenge(me, request.getAttackId()));
        server.on("gam.attackstart", AttackStartRequest.class, (me, request) -> start(me, request, false));
        server.on("gam.attackevent", AttackEventRequest.class, (me, request) -> event(me, request, false));
        server.on("gam.getSuspendAttack", SessionRequest.class, (me, request) -> unfinished(me));
        server.on("gam.GETATTACKREPLYDATA", AttackReplyRequest.class, (me, request) -> replay(me, request.getAttackId()));
        server.on("gam.getattackhistory", SessionRequest.class, (me, request) -> history(attackReports, me));
        server.on("gam.getdefencehistory", SessionRequest.class, (me, request) -> history(defenceReports, me));
        server.on("gam.FORCEFINISHWAIT", EndAttackWaitRequest.class, (me, request) -> finishWaits(me, request.getFinishAll()));
        server.on("attackreport", CheatReportRequest.class, (me, request) -> {
            attack(request.getAttackId());
            reports.add("attack " + request.getAttackId() + " reported by " + me.userId + ": " + request.getDescription());
            return true;
        });
        server.on("userreport", ReportUserRequest.class, (me, request) -> {
            server.accounts.byId(request.getUserId());
            reports.add("user " + request.getUserId() + " reported by " + me.userId + ": " + request.getDescription());
            return true;
        });
    }

    boolean underAttack(Account account) {
        long now = GameServer.now();
        for (Attack attack : attacks.values())
            if (attack.defender == account && attack.ended == 0 && !attack.tournament
                    && (attack.started > 0 ? now - attack.started < LOCK_WHILE_ATTACKING : now - attack.matched < LOCK_WHILE_SEARCHING))
                return true;
        return false;
    }

    boolean hasUnfinished(Account account) {
        for (Attack attack : attacks.values())
            if (attack.attacker == account && attack.started > 0 && attack.ended == 0 && !attack.tournament)
                return true;
        return false;
    }

    private Attack attack(long id) {
        Attack attack = attacks.get((int) id);
        if (attack == null)
            throw ServerError.notFound("attack " + id);
        return attack;
    }

    // a new attack on the defender's village as it is now; the answer is that village with the attack id
    UserGameData open(Account attacker, Account defender, boolean tournament) {
        return map(attack(attacker, defender, tournament));
    }

    UserGameData map(Attack attack) {
        return GameServer.json().fromJson(UserGameData.class, attack.opponentMap);
    }

    Attack attack(Account attacker, Account defender, boolean tournament) {
        dropUnstarted(attacker, tournament);
        defender.village.settle(GameServer.now());
        Attack attack = new Attack();
        attack.id = nextId++;
        attack.attacker = attacker;
        attack.defender = defender;
        attack.tournament = tournament;
        attack.matched = GameServer.now();
        UserGameData map = defender.village.view(server.clans.info(defender), (long) attack.id);
        // the map is a copy: its cups are what this match would win at three stars and lose at a defeat
        int attackerCup = attacker.village.info.getCup(), defenderCup = defender.village.info.getCup();
        map.getUserInfo().setGainCup(gainCup(attackerCup, defenderCup, 3));
        map.getUserInfo().setLoseCup(loseCup(attackerCup, defenderCup));
        attack.opponentMap = GameServer.json().toJson(map);
        attacks.put(attack.id, attack);
        return attack;
    }

    // a new search drops the attacker's matches that never started
    private void dropUnstarted(Account attacker, boolean tournament) {
        attacks.values().removeIf(old -> old.attacker == attacker && old.started == 0 && old.tournament == tournament);
    }

    private UserGameData findOpponent(Account me) {
        updateWaits(me.village.info, GameServer.now());
        if (me.village.info.getDuration_1() != null && me.village.info.getDuration_2() != null && me.village.info.getDuration_3() != null)
            throw ServerError.invalid(ServerError.NO_ENERGY, "no energy left");
        int food = me.village.townHallLevel() * me.village.townHallLevel() * 10;
        me.village.pay(new Cost(food, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // my matches that never started hold no one: their opponents may be found again
        dropUnstarted(me, false);
        List<Account> candidates = new ArrayList<>();
        for (Account account : server.accounts.all())
            if (account != me && !account.online() && !underAttack(account) && !shielded(account)
                    && !account.village.ofRole("townHall").isEmpty())
                candidates.add(account);
        if (candidates.isEmpty()) {
            me.village.gain("food", food);
            throw ServerError.invalid(ServerError.NOT_FOUND, "no opponent found");
        }
        return open(me, candidates.get(random.nextInt(candidates.size())), false);
    }

    private boolean shielded(Account account) {
        String shield = account.village.info.getShield();
        return shield != null && GameServer.time(shield) > GameServer.now();
    }

    // attack back the attacker of one of my defences
    private UserGameData revenge(Account me, int attackId) {
        Attack old = attack(attackId);
        if (old.defender != me || old.ended == 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no revenge for attack " + attackId);
        Account target = old.attacker;
        if (target.online())
            throw ServerError.invalid(1001, "the opponent is online");
        if (underAttack(target))
            throw ServerError.invalid(1002, "the opponent is under attack");
        if (shielded(target))
            throw ServerError.invalid(1003, "the opponent has a shield");
        Integer clan = server.clans.info(me).getId();
        if (clan != null && clan.equals(server.clans.info(target).getId()))
            throw ServerError.invalid(6005, "the opponent is in your clan");
        for (FightHistoryModel report : reports(defenceReports, me))
            if (report.getAttackId() == attackId)
                report.setRevenge(0);
        return open(me, target, false);
    }

    Object start(Account me, AttackStartRequest request, boolean tournament) {
        Attack attack = attack(request.getAttackId());
        if (attack.attacker != me || attack.tournament != tournament || attack.ended > 0)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "not your attack " + request.getAttackId());
        if (!tournament) {
            if (attack.defender.online())
                throw ServerError.invalid(ServerError.OPPONENT_ONLINE, "the opponent is online");
            for (Attack other : attacks.values())
                if (other != attack && other.defender == attack.defender && other.started > 0 && other.ended == 0
                        && GameServer.now() - other.started < LOCK_WHILE_ATTACKING)
                    throw ServerError.invalid(ServerError.OPPONENT_UNDER_ATTACK, "the opponent is under attack");
        }
        attack.started = GameServer.now();
        request.setSessionId(null);
        if (request.getTroops() == null)
            request.setTroops(new ArrayList<>());
        attack.start = request;
        me.village.info.setShield(null);
        return true;
    }

    Object event(Account me, AttackEventRequest request, boolean tournament) {
        Attack attack = attack(request.getAttackId());
        if (attack.attacker != me || attack.tournament != tournament)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "not your attack " + request.getAttackId());
        if (attack.result != null)
            return request.getIsEnd() != null && request.getIsEnd() == 1 ? attack.result : (Object) true;
        if (attack.started == 0)
            attack.started = GameServer.now();
        if (request.getZipped() != null && !request.getZipped().isEmpty()) {
            AttackZippedData data = new AttackZippedData();
            data.setTime(request.getTime());
            data.setZipped(request.getZipped());
            attack.events.add(data);
        }
        attack.percent = request.getPercent() == null ? attack.percent : Math.max(0, Math.min(100, request.getPercent()));
        attack.townHall = request.getDestroyTownHall() == null ? attack.townHall : request.getDestroyTownHall();
        if (request.getIsEnd() == null || request.getIsEnd() != 1)
            return true;
        attack.ended = GameServer.now();
        attack.result = tournament ? new AttackResultInfoResponse() : end(attack, request);
        if (tournament) {
            attack.result.setFreeze(0);
            attack.result.setBonus(new LootData());
            server.tournaments.scored(attack.match, attack.percent, stars(attack));
        }
        return attack.result;
    }

    static int stars(Attack attack) {
        return (attack.percent >= 50 ? 1 : 0) + (attack.townHall == 1 ? 1 : 0) + (attack.percent == 100 ? 1 : 0);
    }

    private AttackResultInfoResponse end(Attack attack, AttackEventRequest request) {
        Village attacker = attack.attacker.village, defender = attack.defender.village;
        long now = GameServer.now();
        defender.settle(now);
        int stars = stars(attack);
        boolean won = stars > 0;
        UserInfo attackerInfo = attacker.info, defenderInfo = defender.info;
        int attackerCup = attackerInfo.getCup(), defenderCup = defenderInfo.getCup();

        // troops: the attacker's dead are spent (the report keeps what was dropped), dead defenders leave the defender's camps
        List<Soldier> soldiers = new ArrayList<>();
        if (request.getDeadAttacker() != null)
            for (TroopDeadData dead : request.getDeadAttacker()) {
                attacker.addTroops(dead.getType(), -(dead.getDeadCount() == null ? 0 : dead.getDeadCount()));
                attacker.keepDefenders(dead.getType());
            }
        if (request.getRelease() != null)
            for (TroopReleaseData release : request.getRelease()) {
                int count = release.getRelease() == null ? 0 : release.getRelease();
                Soldier soldier = new Soldier();
                soldier.setType(release.getType());
                BaseEntity troop = attacker.ofType(release.getType());
                soldier.setLevel(troop == null ? 1 : troop.getLevel());
                soldier.setRelease(count);
                soldiers.add(soldier);
            }
        if (request.getAttackerClanSoldierUsed() != null && request.getAttackerClanSoldierUsed() == 1)
            attacker.clanTroops.clear();
        if (request.getDeadDefender() != null)
            for (TroopDeadData dead : request.getDeadDefender()) {
                int count = dead.getDeadCount() == null ? 0 : dead.getDeadCount();
                defender.addTroops(dead.getType(), -count);
                for (CampDefence campDefence : defender.defence)
                    if (campDefence.getSoldier() == dead.getType() && count > 0) {
                        int fewer = Math.min(count, campDefence.getCount());
                        campDefence.setCount(campDefence.getCount() - fewer);
                        count -= fewer;
                    }
            }
        if (request.getDeadClanDefender() != null)
            for (ClanDeadData dead : request.getDeadClanDefender())
                for (int i = defender.clanTroops.size - 1; i >= 0; i--)
                    if (defender.clanTroops.get(i).getId() != null && defender.clanTroops.get(i).getId() == dead.getId()) {
                        int left = defender.clanTroops.get(i).getCount() - (dead.getDeadCount() == null ? 0 : dead.getDeadCount());
                        if (left > 0)
                            defender.clanTroops.get(i).setCount(left);
                        else
                            defender.clanTroops.removeIndex(i);
                    }
        if (request.getRecoverEntity() != null)
            for (EntityStateData state : request.getRecoverEntity())
                if (defender.entities.containsKey(state.getId()))
                    defender.entities.get(state.getId()).setStrengthPercent(state.getPercent());

        // loot: from the storages what they hold, from the makers what they made; what the attacker left in a maker
        // stays there (its release date moves back by that much)
        LootData loot = request.getLoot() == null ? new LootData() : request.getLoot();
        LootData fromStorage = request.getLootStorage() == null ? new LootData() : request.getLootStorage();
        int[] total = {loot.getFood(), loot.getWood(), loot.getStone(), loot.getIron(), loot.getElixir()};
        int[] stored = {fromStorage.getFood(), fromStorage.getWood(), fromStorage.getStone(), fromStorage.getIron(), fromStorage.getElixir()};
        int[] fromMakers = new int[5];
        for (int i = 0; i < 5; i++)
            fromMakers[i] = Math.max(0, total[i] - Math.max(0, stored[i]));
        Resource taken = new Resource();
        int[] gained = new int[5];
        for (BaseEntity maker : defender.entities.values()) {
            int index = index(catalog.resourceOf(maker.getType()));
            if (!catalog.role(maker.getType()).startsWith("maker.") || maker.getLevel() == 0 || index < 0)
                continue;
            int made = server.villages.produced(defender, maker, now);
            int take = Math.min(made, fromMakers[index]);
            fromMakers[index] -= take;
            gained[index] += take;
            maker.setReleaseDate(GameServer.date(now - (made - take) * 3600000L / Math.max(1, defender.effect(maker, "speed"))));
        }
        for (int i = 0; i < 5; i++) {
            String resource = Village.STORED[i];
            int fromStore = Math.max(0, Math.min(stored[i], defender.get(resource)));
            defender.put(resource, defender.get(resource) - fromStore);
            gained[i] += fromStore;
            attacker.gain(resource, gained[i]);
        }
        taken.setFood(gained[0]);
        taken.setWood(gained[1]);
        taken.setStone(gained[2]);
        taken.setIron(gained[3]);
        taken.setElixir(gained[4]);

        Gift gift = new Gift();
        if (request.getTreasure() != null) {
            gift.setWool(attacker.gain("wool", request.getTreasure().getWool()));
            gift.setSkin(attacker.gain("skin", request.getTreasure().getSkin()));
            gift.setSalt(attacker.gain("salt", request.getTreasure().getSalt()));
            gift.setDiamond(attacker.gain("diamond", request.getTreasure().getDiamond()));
        }

        LootData bonus = new LootData();
        if (won) {
            AttackBounceData league = catalog.league(attackerCup);
            bonus.setFood(attacker.gain("food", league.getFood()));
            bonus.setWood(attacker.gain("wood", league.getWood()));
            bonus.setStone(attacker.gain("stone", league.getStone()));
            bonus.setIron(attacker.gain("iron", league.getIron()));
            bonus.setElixir(attacker.gain("elixir", league.getElixir()));
        }

        // cups
        int gainCup = won ? gainCup(attackerCup, defenderCup, stars) : 0;
        int loseCup = won ? 0 : loseCup(attackerCup, defenderCup);
        attackerInfo.setCup(Math.max(0, attackerCup + gainCup - loseCup));
        defenderInfo.setCup(Math.max(0, defenderCup - gainCup + loseCup));
        attackerInfo.setGainCup(attackerInfo.getGainCup() + gainCup);
        attackerInfo.setLoseCup(attackerInfo.getLoseCup() + loseCup);
        defenderInfo.setLoseCup(defenderInfo.getLoseCup() + gainCup);
        defenderInfo.setGainCup(defenderInfo.getGainCup() + loseCup);
        if (won)
            attackerInfo.setAttackWon(attackerInfo.getAttackWon() + 1);
        else
            defenderInfo.setDefenceWon(defenderInfo.getDefenceWon() + 1);
        attackerInfo.setRankAttack(attackerInfo.getRankAttack() + attackXp(catalog.league(attackerCup).getLeague(), gainCup,
                attacker.townHallLevel(), defender.townHallLevel()) * 5);
        // a shield after a heavy defeat; the seeded village takes none, so there is always someone to raid
        if (attack.percent >= 40 && attack.defender.userId != Accounts.SEED_USER_ID)
            defenderInfo.setShield(GameServer.date(now + (attack.percent >= 90 ? 16 : 12) * 3600_000L));
        addWait(attackerInfo, now, waitAfter(defender.townHallLevel(), won, attack.percent));

        String start = attack.start == null ? GameServer.date(attack.started) : attack.start.getStartTime();
        report(attackReports, attack.attacker, attack, attack.defender, start, taken, gift, gainCup, loseCup, soldiers, 0);
        report(defenceReports, attack.defender, attack, attack.attacker, start, taken, gift, loseCup, gainCup, soldiers, 1);

        AttackResultInfoResponse result = new AttackResultInfoResponse();
        result.setGainCup(gainCup);
        result.setLoseCup(loseCup);
        result.setBonus(bonus);
        return result;
    }

    private static int gainCup(int attackerCup, int defenderCup, int stars) {
        return clamp(15 + (defenderCup - attackerCup) / 12, 5, 30) * stars / 3 + 1;
    }

    private static int loseCup(int attackerCup, int defenderCup) {
        return clamp(10 + (attackerCup - defenderCup) / 15, 3, 20);
    }

    private static int index(String resource) {
        for (int i = 0; i < Village.STORED.length; i++)
            if (Village.STORED[i].equals(resource))
                return i;
        return -1;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // AchievementService.calculateAdditionalXp
    private static int attackXp(int league, int gainCup, int attackerTownHall, int defenderTownHall) {
        float add = 0;
        int cup = Math.min(Math.max(gainCup, 12), 22);
        int difference = attackerTownHall - defenderTownHall;
        if (difference == 0)
            add = cup;
        else if (difference == 1)
            add = cup / 2f;
        else if (difference <= -1)
            add = 1.5f * cup;
        float factor = league / 10f;
        return (int) Math.floor(add * (factor == 0 ? 0.5f : factor));
    }

    private void report(Map<Long, List<FightHistoryModel>> reports, Account owner, Attack attack, Account opponent, String start,
                        Resource taken, Gift gift, int gainCup, int loseCup, List<Soldier> soldiers, int revenge) {
        FightHistoryModel model = new FightHistoryModel();
        model.setAttackId(attack.id);
        model.setOpponent(opponent.nikName());
        model.setOpponentId(opponent.userId);
        model.setOpponentCup(opponent.village.info.getCup());
        model.setGainCup(gainCup);
        model.setLoseCup(loseCup);
        model.setOpponentClanId(server.clans.info(opponent).getId());
        model.setOpponentClanName(server.clans.info(opponent).getName());
        model.setStartTime(start);
        model.setEndTime(GameServer.date(attack.ended));
        model.setStars(stars(attack));
        model.setWarResult((stars(attack) > 0) == (owner == attack.attacker) ? 1 : 0); // the owner's side won
        model.setTotalDamage(attack.percent);
        model.setResource(taken);
        model.setGift(gift);
        model.setSoldier(soldiers);
        model.setRevenge(revenge);
        reports(reports, owner).add(0, model);
    }

    private static List<FightHistoryModel> reports(Map<Long, List<FightHistoryModel>> reports, Account account) {
        return reports.computeIfAbsent(account.userId, id -> new ArrayList<>());
    }

    private FightHistoryResponse history(Map<Long, List<FightHistoryModel>> reports, Account me) {
        FightHistoryResponse response = new FightHistoryResponse();
        response.setFightHistory(new ArrayList<>(reports(reports, me)));
        return response;
    }

    private UnfinishedAttacksResponse unfinished(Account me) {
        Array<UnfinishedAttackData> list = new Array<>();
        for (Attack attack : attacks.values()) {
            if (attack.attacker != me || attack.started == 0 || attack.ended > 0 || attack.tournament)
                continue;
            UnfinishedAttackData data = new UnfinishedAttackData();
            data.setAttackId(attack.id);
            data.setPercent(attack.percent);
            data.setDestroyTownhall(attack.townHall);
            data.setGainCup(map(attack).getUserInfo().getGainCup()); // this match's three-star gain, as its map gave it
            data.setAttackerCup(me.village.info.getCup());
            AttackerCapacity capacity = new AttackerCapacity();
            capacity.setCapacityFood(me.village.capacity("food"));
            capacity.setCapacityWood(me.village.capacity("wood"));
            capacity.setCapacityStone(me.village.capacity("stone"));
            capacity.setCapacityIron(me.village.capacity("iron"));
            capacity.setCapacityElixir(me.village.capacity("elixir"));
            data.setCapacity(capacity);
            AttackerTreasure treasure = new AttackerTreasure();
            treasure.setWool(me.village.get("wool"));
            treasure.setSkin(me.village.get("skin"));
            treasure.setSalt(me.village.get("salt"));
            treasure.setDiamond(me.village.get("diamond"));
            data.setTreasure(treasure);
            data.setAttackData(new Array<>(attack.events.toArray(new AttackZippedData[0])));
            list.add(data);
        }
        UnfinishedAttacksResponse response = new UnfinishedAttacksResponse();
        response.setAttacks(list);
        return response;
    }

    private AttackReplyResponse replay(Account me, long attackId) {
        Attack attack = attack(attackId);
        if (attack.attacker != me && attack.defender != me)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "not your attack " + attackId);
        AttackReplyResponse response = new AttackReplyResponse();
        AttackStartRequest start = attack.start;
        if (start == null) {
            start = new AttackStartRequest();
            start.setAttackId(attack.id);
            start.setTroops(new ArrayList<>());
        }
        response.setAttackerSoldier(start);
        response.setOpponentMap(map(attack));
        List<AttackEventData> events = new ArrayList<>();
        for (AttackZippedData data : attack.events) {
            AttackEventData event = new AttackEventData();
            event.setTime(data.getTime());
            event.setEvent(data.getZipped());
            events.add(event);
        }
        response.setAttackData(events);
        response.setEndTime(attack.ended == 0 ? null : attack.ended - attack.started);
        return response;
    }

    // ---------------------------------------------------------------- energy: up to three waits after attacks

    // CatalogUtil.updateEnergyWaitTime: the waits run one after the other from waitStartTime
    static void updateWaits(UserInfo info, long now) {
        List<Long> waits = waits(info);
        if (waits.isEmpty())
            return;
        long start = GameServer.time(info.getWaitStartTime());
        List<Long> left = new ArrayList<>();
        long total = 0;
        for (Long wait : waits) {
            if (now >= start + total + wait)
                start += wait;
            else {
                total += wait;
                left.add(wait);
            }
        }
        setWaits(info, left, left.isEmpty() ? null : GameServer.date(start));
    }

    // AttackUtil.applyWaits
    static void addWait(UserInfo info, long end, long wait) {
        updateWaits(info, end);
        List<Long> waits = new ArrayList<>();
        if (info.getWaitStartTime() != null) {
            if (info.getDuration_1() != null)
                waits.add(info.getDuration_1() - (end - GameServer.time(info.getWaitStartTime())));
            if (info.getDuration_2() != null)
                waits.add(info.getDuration_2());
        }
        waits.add(wait);
        Collections.sort(waits);
        setWaits(info, waits, GameServer.date(end));
    }

    static long waitAfter(int townHallLevel, boolean won, int percent) {
        float factor = townHallLevel / 10f;
        int minutes = won ? (percent == 100 ? 5 : 10) : 50;
        return (long) Math.ceil(minutes * 60 * 1000 * factor);
    }

    private static List<Long> waits(UserInfo info) {
        List<Long> waits = new ArrayList<>();
        for (Long wait : new Long[]{info.getDuration_1(), info.getDuration_2(), info.getDuration_3()})
            if (wait != null)
                waits.add(wait);
        return waits;
    }

    private static void setWaits(UserInfo info, List<Long> waits, String start) {
        info.setDuration_1(waits.size() > 0 ? waits.get(0) : null);
        info.setDuration_2(waits.size() > 1 ? waits.get(1) : null);
        info.setDuration_3(waits.size() > 2 ? waits.get(2) : null);
        info.setWaitStartTime(start);
    }

    private EndAttackWaitResponse finishWaits(Account me, Integer finishAll) {
        UserInfo info = me.village.info;
        long now = GameServer.now();
        updateWaits(info, now);
        List<Long> waits = waits(info);
        int gold = 0;
        if (!waits.isEmpty()) {
            long start = GameServer.time(info.getWaitStartTime());
            int finish = finishAll != null && finishAll == 1 ? waits.size() : 1;
            long end = start;
            for (int i = 0; i < finish; i++)
                end += waits.get(i);
            gold = catalog.gold("time", Math.max(0, (end - now) / 1000));
            me.village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
            List<Long> left = new ArrayList<>(waits.subList(finish, waits.size()));
            setWaits(info, left, left.isEmpty() ? null : GameServer.date(now));
        }
        EndAttackWaitResponse response = new EndAttackWaitResponse();
        response.setGold(gold);
        response.setWaitStartTime(info.getWaitStartTime());
        response.setDuration_1(info.getDuration_1());
        response.setDuration_2(info.getDuration_2());
        response.setDuration_3(info.getDuration_3());
        return response;
    }
}
