// Stand-in for the Xaravan game server: clans (create, search, info, join or ask to join, approve, leave, kick out,
// promote, demote, edit), troop requests and donations into the clan building, and the clan chat dispatch
// (POST /Chat-http: a Java-serialised ChatAction or UpdateAction in, a Java-serialised ChatResult or Throwable out).
package com.telvatro.server;

import com.telvatro.chat.common.*;
import com.telvatro.chat.common.actions.*;
import com.telvatro.chat.common.results.ChatResult;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.*;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;

import java.io.*;
import java.util.*;

public class ClanCalls {
    static final int MAX_MEMBERS = 50;
    static final int LEADER = ClanMemberType.LEADER.getValue(), CO_LEADER = ClanMemberType.CO_LEADER.getValue(),
            ELDER = ClanMemberType.ELDER.getValue(), MEMBER = ClanMemberType.MEMBER.getValue();

    static class ClanState {
        final Clan clan = new Clan();
        final Map<Long, Integer> members = new LinkedHashMap<>();
        final List<ChatMessage> messages = new ArrayList<>();
    }

    // the body of UpdateClanRequest, which has no no-arg constructor for the reader
    static class ClanEdit extends CreateClanRequest {
        Integer id;

        Integer getId() {
            return id;
        }
    }

    static class Request {
        long id;
        int clanId;
        Account user;
        boolean join;
        boolean open = true;
        String message;
        long date;
        int allSpace;
        final List<ClanDonates> donated = new ArrayList<>();
    }

    private final GameServer server;
    private final Map<Integer, ClanState> clans = new LinkedHashMap<>();
    private final Map<Long, Integer> clanOf = new LinkedHashMap<>();
    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private int nextClanId = 1;
    private long nextRequestId = 1, nextMessageId = 1, nextClanTroopId = 1;

    ClanCalls(GameServer server) {
        this.server = server;
        server.on("clan.createclan", CreateClanRequest.class, (me, request) -> create(me, request));
        server.on("clan.editclan", ClanEdit.class, (me, request) -> {
            ClanState state = mine(me);
            if (request.getId() != null && !request.getId().equals(state.clan.getId()) || rank(me) > CO_LEADER)
                throw ServerError.sync(ServerError.NOT_ALLOWED, "user not have permission to edit the clan");
            describe(state.clan, request);
            return true;
        });
        server.on("clan.searchclan", SearchClanRequest.class, (me, request) -> {
            List<Clan> list = new ArrayList<>();
            String name = request.getName() == null ? "" : request.getName().trim().toLowerCase();
            for (ClanState state : clans.values())
                if (list.size() < 50 && state.clan.getName().toLowerCase().contains(name))
                    list.add(summary(state));
            SearchClanResponse response = new SearchClanResponse();
            response.setClans(list);
            return response;
        });
        server.on("clan.getclaninfo", ClanInfoRequest.class, (me, request) -> clanInfo(clan(request.getClanId())));
        server.on("clan.joinclan", JoinClanRequest.class, (me, request) -> join(me, clan(request.getClanId())));
        server.on("clan.leftclan", SessionRequest.class, (me, request) -> leave(me));
        server.on("clan.approve", AcceptClanRequest.class, (me, request) -> approve(me, request.getRequestId()));
        server.on("clan.request", ClanRequest.class, (me, request) -> troopRequest(me, request) != null);
        server.on("clan.requestid", ClanRequest.class, (me, request) -> {
            ClanRequestResponse response = new ClanRequestResponse();
            response.setRequestId(troopRequest(me, request).id);
            return response;
        });
        server.on("clan.getrequest", SessionRequest.class, (me, request) -> joinRequests(me));
        server.on("clan.getdonates", ClanDonatesRequest.class, (me, request) -> {
            ClanDonateResponse response = new ClanDonateResponse();
            response.setDonates(new ArrayList<>(request(request.getRequestId()).donated));
            return response;
        });
        server.on("clan.donate", ClanDonateRequest.class, (me, request) -> donate(me, request.getRequestId() == null ? 0 : request.getRequestId(), request.getSoldier()));
        server.on("clan.killsoldier", KillClanSoldierRequest.class, (me, request) -> {
            for (int i = 0; i < me.village.clanTroops.size; i++) {
                ClanTroop troop = me.village.clanTroops.get(i);
                if (troop.getId() != null && troop.getId() == request.getClanSoldierId()) {
                    if (troop.getCount() > 1)
                        troop.setCount(troop.getCount() - 1);
                    else
                        me.village.clanTroops.removeIndex(i);
                    return true;
                }
            }
            throw ServerError.notFound("clan troop " + request.getClanSoldierId());
        });
        server.on("clan.kickout", ChangeClanMembershipRequest.class, (me, request) -> {
            Account member = member(me, request.getUserId());
            if (rank(me) > ELDER || rank(me) >= rank(member))
                throw ServerError.sync(ServerError.NOT_ALLOWED, "user not have permission to kick out");
            ClanState state = mine(me);
            remove(state, member);
            post(state, me, MessageType.CLAN_KICK_OUT, "", member.userId + "," + member.nikName(), 0);
            return true;
        });
        server.on("clan.promote", ChangeClanMembershipRequest.class, (me, request) -> changeRank(me, request.getUserId(), -1));
        server.on("clan.demote", ChangeClanMembershipRequest.class, (me, request) -> changeRank(me, request.getUserId(), 1));
    }

    // what gam.get sends as clanInfo: an empty clan (id null) when the player has none
    Clan info(Account account) {
        Integer id = clanOf.get(account.userId);
        if (id == null)
            return new Clan();
        Clan clan = summary(clans.get(id));
        clan.setMemberType(rank(account));
        Request last = null;
        for (Request request : requests.values())
            if (!request.join && request.user == account)
                last = request;
        clan.setLastRequestDate(last == null ? null : GameServer.date(last.date));
        return clan;
    }

    Iterable<ClanState> all() {
        return clans.values();
    }

    private Clan summary(ClanState state) {
        Clan clan = new Clan();
        Clan source = state.clan;
        clan.setId(source.getId());
        clan.setName(source.getName());
        clan.setBadge(source.getBadge());
        clan.setType(source.getType());
        clan.setDescription(source.getDescription());
        clan.setLocation(source.getLocation());
        clan.setMinimumCup(source.getMinimumCup());
        clan.setWarFrequency(source.getWarFrequency());
        clan.setMemberCount(state.members.size());
        clan.setCup(cup(state));
        return clan;
    }

    int cup(ClanState state) {
        int cup = 0;
        for (Long userId : state.members.keySet())
            cup += server.accounts.byId(userId).village.info.getCup();
        return cup;
    }

    private ClanState clan(Integer id) {
        ClanState state = id == null ? null : clans.get(id);
        if (state == null)
            throw ServerError.notFound("clan " + id);
        return state;
    }

    private ClanState mine(Account me) {
        Integer id = clanOf.get(me.userId);
        if (id == null)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "you are in no clan");
        return clans.get(id);
    }

    int rank(Account account) {
        Integer id = clanOf.get(account.userId);
        return id == null ? MEMBER : clans.get(id).members.get(account.userId);
    }

    private Account member(Account me, Long userId) {
        ClanState state = mine(me);
        if (userId == null || !state.members.containsKey(userId))
            throw ServerError.notFound("clan member " + userId);
        return server.accounts.byId(userId);
    }

    private Request request(long id) {
        Request request = requests.get(id);
        if (request == null)
            throw ServerError.notFound("request " + id);
        return request;
    }

    private static void describe(Clan clan, CreateClanRequest request) {
        clan.setName(Accounts.require(request.getName(), "clan name"));
        clan.setDescription(request.getDescription());
        clan.setBadge(request.getBadge());
        clan.setType((request.getType() == null ? ClanType.OPEN : request.getType()).name());
        clan.setLocation(request.getLocation());
        clan.setMinimumCup(request.getMinimumCup());
        clan.setWarFrequency(request.getWarFrequency() == null ? null : request.getWarFrequency().name());
    }

    private CreateClanResponse create(Account me, CreateClanRequest request) {
        if (clanOf.containsKey(me.userId))
            throw ServerError.invalid(ServerError.ALREADY_IN_CLAN, "you are already in a clan");
        boolean hasBuilding = false;
        for (BaseEntity entity : me.village.ofRole("clan"))
            hasBuilding |= entity.getLevel() > 0;
        if (!hasBuilding)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "a clan needs a clan building");
        for (ClanState other : clans.values())
            if (other.clan.getName().equalsIgnoreCase(request.getName() == null ? "" : request.getName().trim()))
                throw ServerError.invalid(ServerError.NOT_ALLOWED, "a clan of that name exists");
        ClanState state = new ClanState();
        describe(state.clan, request);
        state.clan.setId(nextClanId++);
        clans.put(state.clan.getId(), state);
        enter(state, me, LEADER);
        CreateClanResponse response = new CreateClanResponse();
        response.setClanId(state.clan.getId());
        return response;
    }

    private void enter(ClanState state, Account account, int rank) {
        state.members.put(account.userId, rank);
        clanOf.put(account.userId, state.clan.getId());
        post(state, account, MessageType.CLAN_JOIN, "", String.valueOf(account.userId), 0);
    }

    private void remove(ClanState state, Account account) {
        state.members.remove(account.userId);
        clanOf.remove(account.userId);
        for (Request request : requests.values())
            if (request.user == account)
                request.open = false;
    }

    private ClanInfoResponse clanInfo(ClanState state) {
        ClanInfoResponse response = new ClanInfoResponse();
        response.setClan(summary(state));
        for (Map.Entry<Long, Integer> entry : state.members.entrySet()) {
            Account account = server.accounts.byId(entry.getKey());
            ClanInfoResponse.Member member = new ClanInfoResponse.Member();
            member.setUserId(account.userId);
            member.setNikName(account.nikName());
            member.setMemberType(entry.getValue());
            member.setCup(account.village.info.getCup());
            response.getMembers().add(member);
        }
        response.getMembers().sort((a, b) -> Integer.compare(b.getCup(), a.getCup()));
        return response;
    }

    // true: a member now; false: the clan takes requests and got one
    private boolean join(Account me, ClanState state) {
        if (clanOf.containsKey(me.userId))
            throw ServerError.invalid(ServerError.ALREADY_IN_CLAN, "you are already in a clan");
        if (state.members.size() >= MAX_MEMBERS)
            throw ServerError.invalid(ServerError.CLAN_FULL, "the clan is full");
        if (me.village.info.getCup() < state.clan.getMinimumCup())
            throw ServerError.sync(ServerError.NOT_ALLOWED, "not enough cups for this clan");
        if (ClanType.OPEN.name().equals(state.clan.getType())) {
            enter(state, me, MEMBER);
            return true;
        }
        Request request = new Request();
        request.id = nextRequestId++;
        request.clanId = state.clan.getId();
        request.user = me;
        request.join = true;
        request.date = GameServer.now();
        requests.put(request.id, request);
        ChatMessage message = post(state, me, MessageType.CLAN_JOIN_REQUEST, "", null, 0);
        message.setrId(request.id);
        return false;
    }

    private boolean approve(Account me, long requestId) {
        Request request = request(requestId);
        ClanState state = mine(me);
        if (!request.join || request.clanId != state.clan.getId() || rank(me) > ELDER)
            throw ServerError.invalid(ServerError.NOT_ALLOWED, "user not have permission to approve");
        if (clanOf.containsKey(request.user.userId)) {
            request.open = false;
            throw ServerError.invalid(ServerError.ALREADY_IN_CLAN, "the user already has a clan");
        }
        if (state.members.size() >= MAX_MEMBERS)
            throw ServerError.invalid(ServerError.CLAN_FULL, "the clan is full");
        request.open = false;
        state.members.put(request.user.userId, MEMBER);
        clanOf.put(request.user.userId, state.clan.getId());
        return true;
    }

    private boolean leave(Account me) {
        ClanState state = mine(me);
        boolean leader = rank(me) == LEADER;
        remove(state, me);
        post(state, me, MessageType.CLAN_LEFT, "", String.valueOf(me.userId), 0);
        if (state.members.isEmpty()) {
            clans.remove(state.clan.getId());
        } else if (leader) {
            Long next = null;
            for (Map.Entry<Long, Integer> entry : state.members.entrySet())
                if (next == null || entry.getValue() < state.members.get(next))
                    next = entry.getKey();
            state.members.put(next, LEADER);
            post(state, me, MessageType.CLAN_PROMOTE, "", next + "," + LEADER + "," + server.accounts.byId(next).nikName(), 0);
        }
        return true;
    }

    private boolean changeRank(Account me, Long userId, int step) {
        Account member = member(me, userId);
        int current = rank(member);
        int next = current + step;
        if (rank(me) > CO_LEADER || rank(me) >= current || next < CO_LEADER || next > MEMBER)
            throw ServerError.sync(ServerError.NOT_ALLOWED, "user not have permission to change this member");
        mine(me).members.put(member.userId, next);
        post(mine(me), me, step < 0 ? MessageType.CLAN_PROMOTE : MessageType.CLAN_DEMOTE, "", member.userId + "," + next + "," + member.nikName(), 0);
        return true;
    }

    // join requests the player may answer, and the clan troops in the player's clan building
    private ClanRequestsResponse joinRequests(Account me) {
        List<ClanRequests> list = new ArrayList<>();
        Integer clanId = clanOf.get(me.userId);
        if (clanId != null && rank(me) <= ELDER)
            for (Request request : requests.values())
                if (request.join && request.open && request.clanId == clanId) {
                    ClanRequests item = new ClanRequests();
                    item.setRequestId(request.id);
                    item.setUserId(request.user.userId);
                    item.setUserName(request.user.nikName());
                    list.add(item);
                }
        ClanRequestsResponse response = new ClanRequestsResponse();
        response.setRequests(list);
        response.setClanSoldier(me.village.clanTroops);
        return response;
    }

    private int castleSpace(Account account) {
        int space = 0;
        for (BaseEntity building : account.village.ofRole("clan"))
            if (building.getLevel() > 0)
                space += account.village.effect(building, "capacity");
        return space;
    }

    private int usedSpace(Account account) {
        int used = 0;
        for (ClanTroop troop : account.village.clanTroops)
            used += server.catalog.entity(troop.getSoldierType()).getCellCount() * troop.getCount();
        return used;
    }

    private Request troopRequest(Account me, ClanRequest clanRequest) {
        ClanState state = mine(me);
        for (Request request : requests.values())
            if (!request.join && request.open && request.user == me)
                throw ServerError.invalid(1004, "you have an open request");
        int allSpace = castleSpace(me);
        if (allSpace - usedSpace(me) <= 0)
            throw ServerError.invalid(1011, "the clan building is full");
        Request request = new Request();
        request.id = nextRequestId++;
        request.clanId = state.clan.getId();
        request.user = me;
        request.message = clanRequest.getMessage();
        request.date = GameServer.now();
        request.allSpace = allSpace;
        requests.put(request.id, request);
        return request;
    }

    private boolean donate(Account me, long requestId, int soldierType) {
        Request request = request(requestId);
        if (!request.open)
            throw ServerError.invalid(1707, "the request is finished");
        if (request.join || request.user == me || !Integer.valueOf(request.clanId).equals(clanOf.get(me.userId)))
            throw ServerError.sync(ServerError.NOT_ALLOWED, "you cannot donate to request " + requestId);
        int cells = server.catalog.entity(soldierType).getCellCount();
        if (cells > request.allSpace - usedSpace(request.user))
            throw ServerError.invalid(1011, "no space to donate");
        if (me.village.troops(soldierType) <= 0)
            throw ServerError.sync(ServerError.NOT_ENOUGH, "no troop of type " + soldierType);
        BaseEntity donor = me.village.ofType(soldierType);
        me.village.addTroops(soldierType, -1);
        ClanTroop troop = null;
        for (ClanTroop candidate : request.user.village.clanTroops)
            if (candidate.getSoldierType() == soldierType && candidate.getSoldierLevel() == donor.getLevel())
                troop = candidate;
        if (troop == null) {
            troop = new ClanTroop();
            troop.setId(nextClanTroopId++);
            troop.setSoldierType(soldierType);
            troop.setSoldierLevel(donor.getLevel());
            troop.getAttribute().putAll(donor.getAttribute());
            request.user.village.clanTroops.add(troop);
        }
        troop.setCount(troop.getCount() + 1);
        ClanDonates donated = null;
        for (ClanDonates candidate : request.donated)
            if (candidate.getSoldierType() == soldierType)
                donated = candidate;
        if (donated == null) {
            donated = new ClanDonates();
            donated.setSoldierType(soldierType);
            donated.setSoldierLevel(donor.getLevel());
            request.donated.add(donated);
        }
        donated.setCount(donated.getCount() + 1);
        me.village.info.setRankAttack(me.village.info.getRankAttack() + cells);
        if (request.allSpace - usedSpace(request.user) <= 0)
            request.open = false;
        // the receiver's running game takes its clan troops from this message (ClanActor.telegraphRefreshClanSoldier)
        ClanSoldierResponse received = new ClanSoldierResponse();
        received.setClanSoldier(troops(request.user));
        post(clans.get(request.clanId), me, MessageType.REQUEST_CLAN_SOLDIER, "", GameServer.json().toJson(received), request.user.userId);
        return true;
    }

    // ---------------------------------------------------------------- clan chat

    private ChatMessage post(ClanState state, Account from, MessageType type, String text, String payload, long to) {
        ChatMessage message = new ChatMessage();
        message.setId(nextMessageId++);
        message.setuId(from.userId);
        message.setrId(to);
        message.setUn(from.nikName());
        message.setcId((long) state.clan.getId());
        message.setM(text);
        message.setT(GameServer.now());
        message.setTy(type);
        message.setP(payload);
        message.setMt(state.members.containsKey(from.userId) ? state.members.get(from.userId) : MEMBER);
        state.messages.add(message);
        if (state.messages.size() > 300)
            state.messages.remove(0);
        return message;
    }

    private String requestPayload(Request request) {
        RequestModel model = new RequestModel();
        model.setClanSoldier(troops(request.user));
        if (request.open) {
            model.setAllSpace(request.allSpace);
            model.setFreeSpace(Math.max(0, request.allSpace - usedSpace(request.user)));
        }
        model.setUserType(rank(request.user));
        return GameServer.json().toJson(model);
    }

    private static List<ClanTroop> troops(Account account) {
        List<ClanTroop> troops = new ArrayList<>();
        for (ClanTroop troop : account.village.clanTroops)
            troops.add(troop);
        return troops;
    }

    // POST /Chat-http
    byte[] dispatch(byte[] body) {
        Object answer;
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(body))) {
            input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.telvatro.chat.**;java.lang.*;java.util.*;java.lang.Enum;!*"));
            Object action = input.readObject();
            if (action instanceof UpdateAction)
                answer = update(((UpdateAction) action).getUserId(), ((UpdateAction) action).getClanId(), ((UpdateAction) action).getLastMessageId());
            else if (action instanceof ChatAction)
                answer = chat((ChatAction) action);
            else
                answer = new IllegalArgumentException("unknown action " + action);
        } catch (ServerError e) {
            answer = new IllegalStateException(e.type + ": " + e.getMessage());
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            answer = new IllegalArgumentException("bad chat action: " + e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(answer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // a member's new messages; one who is no longer in the clan his game names (clanId) gets only his kick-out from it
    private ChatResult update(Long userId, Long asked, long lastMessageId) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        Integer clanId = userId == null ? null : clanOf.get(userId);
        boolean kicked = clanId == null && asked != null && clans.containsKey(asked.intValue());
        if (kicked)
            clanId = asked.intValue();
        if (clanId != null) {
            List<ChatMessage> messages = clans.get(clanId).messages;
            int from = 0;
            if (lastMessageId == 0)
                from = Math.max(0, messages.size() - 30);
            for (int i = from; i < messages.size(); i++) {
                ChatMessage message = messages.get(i);
                boolean forOther = (message.getTy() == MessageType.REQUEST_DONATE_RECEIVED || message.getTy() == MessageType.REQUEST_CLAN_SOLDIER)
                        && message.getrId() != userId
                        || kicked && (message.getTy() != MessageType.CLAN_KICK_OUT || !String.valueOf(message.getP()).startsWith(userId + ","));
                if (message.getId() > lastMessageId && !forOther)
                    list.add(message);
            }
        }
        ChatResult result = new ChatResult();
        result.setNewMessages(list);
        return result;
    }

    private ChatResult chat(ChatAction action) {
        Account me = server.accounts.bySession(action.getSessionId());
        ClanState state = mine(me);
        String payload = action.getPayload() == null ? null : String.valueOf(action.getPayload());
        MessageType type = action.getMessageType() == null ? MessageType.CHAT : action.getMessageType();
        switch (type) {
            case REMOVE_CHAT:
                long id = Long.parseLong(payload);
                state.messages.removeIf(message -> message.getId() == id && (message.getuId() == me.userId || rank(me) <= CO_LEADER));
                post(state, me, MessageType.REMOVE_CHAT, "", payload, 0);
                break;
            case REQUEST_START:
            case REQUEST_DONATE: {
                Request request = request(Long.parseLong(payload));
                ChatMessage message = post(state, request.user, request.open ? MessageType.REQUEST : MessageType.REQUEST_FINISH,
                        request.message == null ? "" : request.message, requestPayload(request), 0);
                message.setrId(request.id);
                break;
            }
            case REQUEST_DONATE_RECEIVED:
                post(state, me, MessageType.REQUEST_DONATE_RECEIVED, "", payload, Long.parseLong(action.getMessage().trim()));
                break;
            case CLAN_JOIN_ACCEPT:
                post(state, me, MessageType.CLAN_JOIN_ACCEPT, "", payload, 0);
                break;
            default:
                post(state, me, type, action.getMessage() == null ? "" : action.getMessage(), payload, 0);
        }
        return update(me.userId, null, action.getLastMessageId());
    }
}
