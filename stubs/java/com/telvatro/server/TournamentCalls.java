// Stand-in for the Xaravan game server: tournaments. A tournament takes registrations (gold fee and an army taken from
// the camps) until it is full or its registration time ends; with two players or more it plays one round, one group,
// everyone attacking everyone once; when the round ends the players get their army back, the best one the fees
// (and a medal for the first three). One open tournament of the seeded player is there from the start.
package com.telvatro.server;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.*;

import java.util.*;

public class TournamentCalls {
    static final int MAX_JOINED = 3;
    static final long REGISTRATION = 30 * 60_000L;
    static final String[] MEDALS = {"gold", "silver", "bronze"};

    static class Player {
        Account account;
        Array<CampDefence> army;
        final List<TournamentMatch> matches = new ArrayList<>();
        int prize, rank;
        String fetchDate;
    }

    static class Tournament {
        final TournamentModel model = new TournamentModel();
        final Map<Long, Player> players = new LinkedHashMap<>();
        Account creator;
        int groupId;
        long start, end;
    }

    private final GameServer server;
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    private final Map<Long, TournamentMatch> matches = new LinkedHashMap<>();
    private int nextId = 1;
    private long nextMatchId = 1;

    TournamentCalls(GameServer server) {
        this.server = server;
        server.on("TOURNAMENTS.GETTOURNAMENTLIST2", SessionRequest.class, (me, request) -> list(me));
        server.on("TOURNAMENTS.CREATETOURNAMENT", CreateTournamentRequest.class, (me, request) -> {
            for (Tournament tournament : tournaments.values())
                if (tournament.creator == me && tournament.model.getStatus() == TournamentStatusEnum.IN_REG)
                    throw ServerError.invalid(ServerError.NAME_EXISTS_OR_OLD, "your last tournament is still open");
            // limitTH (XLeagueCreatePanel): 0 the creator's town hall level, 1 that and the next, 2 the one before and that
            int townHall = me.village.townHallLevel(), limit = request.getLimitTH();
            Tournament tournament = create(me, request.getName(), request.getDesc(), request.getType(), limit == 2 ? townHall - 1 : townHall,
                    limit == 1 ? townHall + 1 : townHall, request.getJoinCost(), request.getLimitDuration());
            try {
                join(me, tournament, request.getSoldiers());
            } catch (ServerError e) {
                tournaments.remove(tournament.model.getId());
                throw e;
            }
            return true;
        });
        server.on("TOURNAMENTS.JOINTOURNAMENT", JoinTournamentRequest.class, (me, request) -> {
            join(me, tournament(request.getTurId()), request.getSoldiers());
            return true;
        });
        server.on("TOURNAMENTS.GETGROUPDETAIL", GroupDetailsRequest.class, (me, request) -> group(request.getGroupId()));
        server.on("TOURNAMENTS.TUR_GETATTACKMAP", MatchMapRequest.class, (me, request) -> matchMap(me, request.getId()));
        server.on("TOURNAMENTS.TUR_ATTACK_START", AttackStartRequest.class, (me, request) -> server.attacks.start(me, request, true));
        server.on("TOURNAMENTS.TUR_ATTACK_EVENT", AttackEventRequest.class, (me, request) -> server.attacks.event(me, request, true));
        server.on("TOURNAMENTS.GETTOURNAMENTSUMMARY", TournamentRequest.class, (me, request) -> summary(tournament(request.getTurId())));
        server.on("TOURNAMENTS.GETTOURNAMENTPRIZE", TournamentRequest.class, (me, request) -> prize(me, tournament(request.getTurId())));
    }

    void seed() {
        Account seed = server.accounts.byId(Accounts.SEED_USER_ID);
        Tournament tournament = create(seed, "Kaveh's cup", "An open cup for everyone", "9", 1, seed.village.townHallLevel(), 0, 24);
        Array<CampDefence> army = new Array<>();
        CampDefence troops = new CampDefence();
        troops.setSoldier(11);
        troops.setCount(3);
        army.add(troops);
        join(seed, tournament, army);
        // the seeded cup is the server's, so that it does not keep Kaveh from creating his own
        tournament.creator = null;
    }

    private Tournament create(Account creator, String name, String desc, String type, int minTownHall, int maxTownHall, int cost, int hours) {
        int size;
        try {
            size = Integer.parseInt(type);
        } catch (RuntimeException e) {
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "bad tournament size " + type);
        }
        if (size < 2)
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "bad tournament size " + type);
        Tournament tournament = new Tournament();
        TournamentModel model = tournament.model;
        model.setId(nextId++);
        model.setName(Accounts.require(name, "tournament name"));
        model.setDesc(desc);
        model.setCreatorNikeName(creator.nikName());
        model.setType(String.valueOf(size));
        model.setRegCost(Math.max(0, cost));
        model.setMinTH(Math.max(1, minTownHall));
        model.setMaxTH(Math.max(1, maxTownHall));
        model.setRegisterLimitDate(GameServer.date(GameServer.now() + REGISTRATION));
        model.setStatus(TournamentStatusEnum.IN_REG);
        tournament.groupId = model.getId() * 10;
        for (int roundNum = 1; roundNum <= 2; roundNum++) {
            TournamentRound round = new TournamentRound();
            round.setId(model.getId() * 10 + roundNum);
            round.setRoundNum(roundNum);
            round.setLimitDuration(Math.max(1, hours));
            round.setStartDate(model.getRegisterLimitDate());
            model.getRoundList().add(round);
        }
        tournament.creator = creator;
        tournaments.put(model.getId(), tournament);
        return tournament;
    }

    private Tournament tournament(int id) {
        Tournament tournament = tournaments.get(id);
        if (tournament == null)
            throw ServerError.notFound("tournament " + id);
        tick(tournament);
        return tournament;
    }

    private void join(Account me, Tournament tournament, Array<CampDefence> army) {
        tick(tournament);
        TournamentModel model = tournament.model;
        if (model.getStatus() != TournamentStatusEnum.IN_REG || tournament.players.containsKey(me.userId))
            throw ServerError.sync(ServerError.NOT_ALLOWED, "you cannot join tournament " + model.getId());
        if (!fits(me, model))
            throw ServerError.sync(ServerError.NOT_ALLOWED, "town hall level " + model.getMinTH() + " to " + model.getMaxTH() + " needed");
        int joined = 0;
        for (Tournament other : tournaments.values())
            if (other.players.containsKey(me.userId) && (other.model.getStatus() == TournamentStatusEnum.IN_REG
                    || other.model.getStatus() == TournamentStatusEnum.START))
                joined++;
        if (joined >= MAX_JOINED)
            throw ServerError.invalid(ServerError.MAX_TOURNAMENTS, "too many tournaments");
        int troops = 0;
        Map<Integer, Integer> wanted = new LinkedHashMap<>();
        for (CampDefence item : army == null ? new Array<CampDefence>() : army) {
            troops += item.getCount();
            wanted.merge(item.getSoldier(), item.getCount(), Integer::sum);
        }
        if (troops <= 0)
            throw ServerError.invalid(ServerError.ZERO_TROOPS, "no troops for the tournament");
        for (Map.Entry<Integer, Integer> entry : wanted.entrySet())
            if (me.village.troops(entry.getKey()) < entry.getValue())
                throw ServerError.sync(ServerError.NOT_ENOUGH, "not enough troops of type " + entry.getKey());
        if (me.village.get("gold") < model.getRegCost())
            throw ServerError.invalid(ServerError.HAS_USER_OR_NO_GOLD, "not enough gold");
        me.village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, model.getRegCost(), 0));
        for (Map.Entry<Integer, Integer> entry : wanted.entrySet()) {
            me.village.addTroops(entry.getKey(), -entry.getValue());
            me.village.keepDefenders(entry.getKey());
        }
        Player player = new Player();
        player.account = me;
        player.army = army;
        tournament.players.put(me.userId, player);
        model.setUserCount(tournament.players.size());
        tick(tournament);
    }

    // registration ends (full, or time up), the round starts, the round ends
    private void tick(Tournament tournament) {
        TournamentModel model = tournament.model;
        long now = GameServer.now();
        if (model.getStatus() == TournamentStatusEnum.IN_REG
                && (tournament.players.size() >= Integer.parseInt(model.getType()) || now >= GameServer.time(model.getRegisterLimitDate()))) {
            if (tournament.players.size() < 2) {
                finish(tournament, true);
                return;
            }
            tournament.start = now;
            tournament.end = now + model.getRoundList().get(0).getLimitDuration() * 3600_000L;
            model.setStatus(TournamentStatusEnum.START);
            TournamentRound first = model.getRoundList().get(0);
            first.setStartDate(GameServer.date(now));
            first.getGroups().add(tournament.groupId);
            model.getRoundList().get(1).setStartDate(GameServer.date(tournament.end));
            for (Player player : tournament.players.values())
                for (Player opponent : tournament.players.values())
                    if (opponent != player) {
                        TournamentMatch match = new TournamentMatch();
                        match.setId(nextMatchId++);
                        match.setUserGroup(tournament.groupId);
                        match.setOpponent(opponent.account.userId);
                        player.matches.add(match);
                        matches.put(match.getId(), match);
                    }
        }
        if (model.getStatus() == TournamentStatusEnum.START) {
            boolean allPlayed = true;
            for (Player player : tournament.players.values())
                for (TournamentMatch match : player.matches)
                    allPlayed &= match.getStar() != null;
            if (allPlayed || now >= tournament.end)
                finish(tournament, false);
        }
    }

    private void finish(Tournament tournament, boolean cancelled) {
        tournament.model.setStatus(cancelled ? TournamentStatusEnum.EXPIRED : TournamentStatusEnum.DONE);
        List<Player> ranked = ranked(tournament);
        int pool = tournament.model.getRegCost() * tournament.players.size();
        for (int i = 0; i < ranked.size(); i++) {
            Player player = ranked.get(i);
            player.rank = i + 1;
            player.prize = cancelled ? tournament.model.getRegCost() : (i == 0 ? pool : 0);
            for (CampDefence item : player.army)
                player.account.village.addTroops(item.getSoldier(), item.getCount());
        }
    }

    private static int stars(Player player) {
        int stars = 0;
        for (TournamentMatch match : player.matches)
            stars += match.getStar() == null ? 0 : match.getStar();
        return stars;
    }

    private static int percent(Player player) {
        int percent = 0;
        for (TournamentMatch match : player.matches)
            percent += match.getPercent() == null ? 0 : match.getPercent();
        return percent;
    }

    // the cup's town hall range holds the player's town hall
    private static boolean fits(Account me, TournamentModel model) {
        return me.village.townHallLevel() >= model.getMinTH() && me.village.townHallLevel() <= model.getMaxTH();
    }

    private static List<Player> ranked(Tournament tournament) {
        List<Player> list = new ArrayList<>(tournament.players.values());
        list.sort((a, b) -> stars(a) != stars(b) ? Integer.compare(stars(b), stars(a)) : Integer.compare(percent(b), percent(a)));
        return list;
    }

    private TournamentListResponse list(Account me) {
        List<TournamentModel> ready = new ArrayList<>(), mine = new ArrayList<>();
        for (Tournament tournament : tournaments.values()) {
            tick(tournament);
            Player player = tournament.players.get(me.userId);
            if (player != null)
                mine.add(view(tournament, player));
            else if (tournament.model.getStatus() == TournamentStatusEnum.IN_REG && fits(me, tournament.model))
                ready.add(view(tournament, null));
        }
        TournamentListResponse response = new TournamentListResponse();
        response.setReadyList(ready);
        response.setUserTournaments(mine);
        return response;
    }

    private TournamentModel view(Tournament tournament, Player player) {
        TournamentModel model = GameServer.json().fromJson(TournamentModel.class, GameServer.json().toJson(tournament.model));
        TournamentUserData data = new TournamentUserData();
        data.setCurrentRound(model.getRoundList().get(0).getId());
        data.setGroups(new ArrayList<>(model.getRoundList().get(0).getGroups()));
        if (player != null) {
            data.setUserGroup(tournament.model.getStatus() == TournamentStatusEnum.IN_REG ? null : tournament.groupId);
            data.setUserTotalMatches(player.matches.size());
            int done = 0;
            for (TournamentMatch match : player.matches)
                if (match.getStar() != null)
                    done++;
            data.setUserDoneMatches(done);
            data.setUserPrize(player.prize);
            data.setFetchDate(player.fetchDate);
        } else {
            data.setUserTotalMatches(0);
            data.setUserDoneMatches(0);
        }
        model.setTournamentUserData(data);
        return model;
    }

    private GroupDetailResponse group(int groupId) {
        GroupDetailResponse response = new GroupDetailResponse();
        for (Tournament tournament : tournaments.values()) {
            if (tournament.groupId != groupId)
                continue;
            tick(tournament);
            for (Player player : ranked(tournament)) {
                UserGroup userGroup = new UserGroup();
                userGroup.setGroupId(groupId);
                userGroup.setUserId(player.account.userId);
                userGroup.setUserNikeName(player.account.nikName());
                userGroup.setMatchList(new ArrayList<>(player.matches));
                response.getUserGroups().add(userGroup);
            }
            return response;
        }
        throw ServerError.notFound("group " + groupId);
    }

    private UserGameData matchMap(Account me, long matchId) {
        TournamentMatch match = matches.get(matchId);
        Player player = null;
        Tournament owner = null;
        for (Tournament tournament : tournaments.values())
            if (tournament.players.containsKey(me.userId) && tournament.players.get(me.userId).matches.contains(match)) {
                owner = tournament;
                player = tournament.players.get(me.userId);
            }
        if (match == null || player == null)
            throw ServerError.notFound("match " + matchId);
        tick(owner);
        if (owner.model.getStatus() != TournamentStatusEnum.START || match.getStar() != null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "match " + matchId + " cannot be played now");
        AttackCalls.Attack attack = server.attacks.attack(me, server.accounts.byId(match.getOpponent()), true);
        attack.match = match;
        match.setAttackId((long) attack.id);
        return server.attacks.map(attack);
    }

    // the end of a tournament attack: the match gets its stars
    void scored(TournamentMatch match, int percent, int stars) {
        if (match == null)
            return;
        match.setPercent(percent);
        match.setStar(stars);
        match.setTroopPercent(100);
        for (Tournament tournament : tournaments.values())
            for (Player player : tournament.players.values())
                if (player.matches.contains(match))
                    tick(tournament);
    }

    private TournamentSummaryResponse summary(Tournament tournament) {
        List<TournamentUserScore> users = new ArrayList<>();
        int rank = 1;
        for (Player player : ranked(tournament)) {
            TournamentUserScore score = new TournamentUserScore();
            score.setUserId(player.account.userId);
            score.setName(player.account.nikName());
            score.setRank(rank++);
            score.setPrize(player.prize);
            users.add(score);
        }
        TournamentSummaryResponse response = new TournamentSummaryResponse();
        response.setUsers(users);
        return response;
    }

    private GoldResponse prize(Account me, Tournament tournament) {
        Player player = tournament.players.get(me.userId);
        TournamentStatusEnum status = tournament.model.getStatus();
        if (player == null || status != TournamentStatusEnum.EXPIRED && status != TournamentStatusEnum.DONE)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "no prize in tournament " + tournament.model.getId());
        if (player.fetchDate != null)
            throw ServerError.invalid(ServerError.NAME_EXISTS_OR_OLD, "the prize was taken");
        player.fetchDate = GameServer.date(GameServer.now());
        me.village.gain("gold", player.prize);
        if (player.rank >= 1 && player.rank <= MEDALS.length && tournament.players.size() > 1 && player.prize >= 0)
            server.shop.award(me, MEDALS[player.rank - 1]);
        GoldResponse response = new GoldResponse();
        response.setGold(player.prize);
        return response;
    }
}
