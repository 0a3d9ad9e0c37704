// Stand-in for the Xaravan game server: the shop and the rest: shield, cards (buy, daily gift, clan award, decks),
// medals, news (server/news.json), the active festival and sponsor-ad plan (server/offers.json), tickets, and in-app
// purchases, which are never paid unless a test marks a token or payload paid (GameServer.markPaid); a festival item
// bought and consumed gives its prizes.
package com.telvatro.server;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.*;
import com.telvatro.game.xaravan.net.gamePlayEntity.*;
import com.telvatro.game.xaravan.remote.card.*;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;

import java.util.*;

public class ShopCalls {
    static final long DAY = 24 * 3600_000L, CARD_GIFT_WAIT = 6 * 3600_000L, FESTIVAL_TIME = 7 * DAY;
    static final int PACKAGE_GOLD = 500;
    static final Map<String, Integer> MEDAL_GOLD = Map.of("gold", 100, "silver", 50, "bronze", 25);
    // the tickets this stand-in knows: code -> item id and label
    static final Map<String, String> TICKETS = Map.of("XARAVAN-WELCOME", "1:100 gold");

    // the body of CMedalRequest, which has no no-arg constructor for the reader
    static class MedalRequest extends SessionRequest {
        String medal;
    }

    static class Offers {
        FestivalResponse festival;
        PlanDetialsResponse ad;
    }

    private final GameServer server;
    private final Random random = new Random();
    private final NewsResponse news = Catalog.read(NewsResponse.class, "news.json");
    private final Offers offers = Catalog.read(Offers.class, "offers.json");
    private final Set<Long> adGiftTaken = new HashSet<>();
    private final Map<String, Integer> registeredItems = new HashMap<>();
    private final Map<Long, Map<String, Integer>> medals = new HashMap<>();
    private final Map<Long, List<TicketRewardModel>> tickets = new HashMap<>();
    private final Map<Long, Long> clanAwards = new HashMap<>();
    private final Map<String, Long> registered = new LinkedHashMap<>();
    private final Set<String> consumed = new HashSet<>();
    private long nextTicketId = 1;

    ShopCalls(GameServer server) {
        this.server = server;
        for (FestivalModel festival : offers.festival.getResults()) {
            festival.setEnd(GameServer.date(GameServer.now() + FESTIVAL_TIME));
            festival.setImgurl(absolute(festival.getImgurl()));
            for (FItemModel item : festival.getItems()) {
                item.setImgurl(absolute(item.getImgurl()));
                item.setPrizeImage(absolute(item.getPrizeImage()));
            }
        }
        offers.ad.setLink(absolute(offers.ad.getLink()));
        server.on("SHIELD.BUY", ShieldRequest.class, (me, request) -> {
            int seconds = request.getTime() == null ? 0 : request.getTime();
            int gold = server.catalog.gold("shield", seconds);
            me.village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
            shield(me.village, seconds);
            ShieldResponse response = new ShieldResponse();
            response.setGold(gold);
            response.setShield(me.village.info.getShield());
            return response;
        });
        server.on("CARD.BUY", BuyCardRequest.class, (me, request) -> {
            int count = request.getCount() == null ? 0 : request.getCount();
            if (count <= 0)
                throw ServerError.sync(ServerError.NOT_ALLOWED, "no cards to buy");
            int gold = server.catalog.gold("card", count);
            me.village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, gold, 0));
            me.village.info.setRankShop(me.village.info.getRankShop() + gold);
            return draw(me, count);
        });
        // lastGiftReceived holds the next gift's time, as the client reads and sets it
        server.on("CARD.GET_GIFT", SessionRequest.class, (me, request) -> {
            String next = me.village.info.getLastGiftReceived();
            if (next != null && GameServer.now() < GameServer.time(next))
                throw ServerError.invalid(ServerError.CARD_NOT_IN_POOL, "the daily card was taken");
            me.village.info.setLastGiftReceived(GameServer.date(GameServer.now() + CARD_GIFT_WAIT));
            return draw(me, 1);
        });
        server.on("CARD.CLAN_STAR_CHALLENGE_AWARD", ClanStarChallengeRequest.class, (me, request) -> {
            Integer clanId = server.clans.info(me).getId();
            if (clanId == null || clanId != request.getClanId())
                throw ServerError.sync(ServerError.NOT_ALLOWED, "not your clan");
            Long last = clanAwards.get(me.userId);
            if (last != null && GameServer.now() - last < DAY)
                throw ServerError.invalid(ServerError.CARD_NOT_IN_POOL, "the clan award was taken");
            clanAwards.put(me.userId, GameServer.now());
            return draw(me, 1);
        });
        server.on("CARD.PLACE_CARD", PlaceCardRequest.class, (me, request) -> {
            BaseEntity card = me.village.ofType(request.getCardCode());
            if (card == null || !server.catalog.is(card.getType(), "card"))
                throw ServerError.notFound("card " + request.getCardCode());
            card.setContainer(request.getPlaceToAdd());
            return true;
        });
        server.on("gam.getmedal", SessionRequest.class, (me, request) -> {
            MedalResponse response = new MedalResponse();
            for (Map.Entry<String, Integer> entry : medals(me).entrySet()) {
                MedalModel medal = new MedalModel();
                medal.setMedal(entry.getKey());
                medal.setCount(entry.getValue());
                medal.setWorse(MEDAL_GOLD.getOrDefault(entry.getKey(), 10));
                response.getMedals().add(medal);
            }
            return response;
        });
        server.on("gam.consiummedal", MedalRequest.class, (me, request) -> {
            Integer count = medals(me).get(request.medal);
            if (count == null || count <= 0)
                throw ServerError.sync(ServerError.NOT_ENOUGH, "no medal " + request.medal);
            medals(me).put(request.medal, count - 1);
            int gold = MEDAL_GOLD.getOrDefault(request.medal, 10);
            me.village.gain("gold", gold);
            return gold;
        });
        server.on("getnews", NewsRequest.class, (me, request) -> {
            NewsResponse response = new NewsResponse();
            response.setNews(new Array<>());
            for (int i = Math.max(0, request.getOffset() - 1); i < news.getNews().size && response.getNews().size < Math.max(1, request.getCount()); i++)
                response.getNews().add(news.getNews().get(i));
            return response;
        });
        server.on("getactivefestivals", SessionRequest.class, (me, request) -> offers.festival);
        server.on("ads.GETACTIVEPLAN", SessionRequest.class, (me, request) -> {
            PlanModel plan = new PlanModel();
            plan.setId(offers.ad.getId());
            plan.setType(offers.ad.getType());
            plan.setStatus(adGiftTaken.contains(me.userId) ? AdUserStatus.use : AdUserStatus.unuse);
            PlanResponse response = new PlanResponse();
            response.setPlans(new Array<>(new PlanModel[]{plan}));
            return response;
        });
        server.on("ads.getplandetail", PlanAdeRequest.class, (me, request) -> ad(request.getPlanId()));
        server.on("ads.consiumadsgift", PlanAdeRequest.class, (me, request) -> {
            ad(request.getPlanId());
            if (!adGiftTaken.add(me.userId))
                throw ServerError.sync(ServerError.NOT_ALLOWED, "the ad's gift was taken");
            return me.village.gain("gold", offers.ad.getNip());
        });

        server.on("market.REGISTERPAYMENT", RegisterItemRequest.class, (me, request) -> {
            String payload = "u" + me.userId + "item" + request.getToBuyItem() + "n" + (registered.size() + 1);
            registered.put(payload, me.userId);
            registeredItems.put(payload, request.getToBuyItem());
            return payload;
        });
        server.on("market.BUY_CHECK", ItemCheckPaymentRequest.class, (me, request) -> server.isPaid(request.getToken(), request.getPayload()));
        server.on("market.CONSUME_CHECKING", ItemCheckPaymentRequest.class, (me, request) -> {
            consume(request.getToken(), request.getPayload());
            AppliedItemResponse response = new AppliedItemResponse();
            response.setCards(new Array<>());
            FItemModel item = festivalItem(registeredItems.get(request.getPayload()));
            for (FIPrizeModel prize : item == null ? new Array<FIPrizeModel>() : item.getPrizes()) {
                int value = Integer.parseInt(prize.getValue());
                switch (prize.getType()) {
                    case "GOLD": me.village.gain("gold", value); break;
                    case "SHIELD": shield(me.village, value); break;
                    case "CARD": response.getCards().addAll(draw(me, value).getCards()); break;
                    default: throw ServerError.invalid(ServerError.NOT_ALLOWED, "no prize of type " + prize.getType());
                }
            }
            return response;
        });
        server.on("market.FINISHED_CHECK", SessionRequest.class, (me, request) -> {
            for (Map.Entry<String, Long> entry : registered.entrySet())
                if (entry.getValue() == me.userId && server.isPaid(entry.getKey()) && !consumed.contains(entry.getKey()))
                    return true;
            return false;
        });
        server.on("gam.buyInApp", TransactionVerifyRequest.class, (me, request) -> server.isPaid(request.getToken(), request.getTransactionPayload()));
        server.on("gam.IranAppsBuyInApp", TransactionVerifyRequest.class, (me, request) -> server.isPaid(request.getToken(), request.getTransactionPayload()));
        server.on("gam.consumInApp", ApplyPackageRequest.class, (me, request) -> applyPackage(me, request));
        server.on("gam.IranAppsConsumInApp", ApplyPackageRequest.class, (me, request) -> applyPackage(me, request));

        server.on("market.GETUSERTICKETS", SessionRequest.class, (me, request) -> {
            UserTicketResponse response = new UserTicketResponse();
            response.setItems(new Array<>(tickets(me).toArray(new TicketRewardModel[0])));
            return response;
        });
        server.on("market.ADD_TICKET", AddTicketRequest.class, (me, request) -> {
            String code = Accounts.require(request.getTicket(), "ticket");
            String item = TICKETS.get(code.toUpperCase());
            for (Account account : server.accounts.all())
                for (TicketRewardModel ticket : tickets(account))
                    if (item != null && ticket.getCode().equalsIgnoreCase(code))
                        item = null;
            TicketRewardModel ticket = new TicketRewardModel();
            ticket.setId(nextTicketId++);
            ticket.setCode(code);
            ticket.setStatus(item == null ? TicketStatus.INVALID : TicketStatus.VALID);
            ticket.setItemId(item == null ? 0 : Integer.parseInt(item.split(":")[0]));
            ticket.setItemLabel(item == null ? "" : item.split(":")[1]);
            ticket.setSaveDate(GameServer.date(GameServer.now()));
            ticket.setExpireDate(GameServer.date(GameServer.now() + 30 * DAY));
            tickets(me).add(ticket);
            return ticket;
        });
        server.on("market.REMOVE_TICKET", RemoveTicketRequest.class, (me, request) ->
                tickets(me).removeIf(ticket -> ticket.getId().equals(request.getTicketID())));
    }

    // a path of this server as an address the client can fetch
    private static String absolute(String path) {
        return java.net.URI.create(ServiceConstant.serverUri).resolve(path).toString();
    }

    private PlanDetialsResponse ad(Long planId) {
        if (planId == null || !planId.equals(offers.ad.getId()))
            throw ServerError.notFound("ad plan " + planId);
        return offers.ad;
    }

    private FItemModel festivalItem(Integer id) {
        for (FestivalModel festival : offers.festival.getResults())
            for (FItemModel item : festival.getItems())
                if (id != null && item.getId() == id)
                    return item;
        return null;
    }

    private static void shield(Village village, int seconds) {
        String shield = village.info.getShield();
        long from = shield == null ? GameServer.now() : Math.max(GameServer.now(), GameServer.time(shield));
        village.info.setShield(GameServer.date(from + seconds * 1000L));
    }

    int newsMaxId() {
        int max = 0;
        for (NewsModel model : news.getNews())
            max = Math.max(max, model.getId());
        return max;
    }

    void award(Account account, String medal) {
        medals(account).merge(medal, 1, Integer::sum);
    }

    private Map<String, Integer> medals(Account account) {
        return medals.computeIfAbsent(account.userId, id -> new LinkedHashMap<>());
    }

    private List<TicketRewardModel> tickets(Account account) {
        return tickets.computeIfAbsent(account.userId, id -> new ArrayList<>());
    }

    private void consume(String... tokens) {
        if (!server.isPaid(tokens))
            throw ServerError.invalid(ServerError.NOT_PAID, "the purchase is not paid");
        for (String token : tokens)
            if (token != null && !consumed.add(token))
                throw ServerError.invalid(ServerError.NOT_PAID, "the purchase was used");
    }

    private int applyPackage(Account me, ApplyPackageRequest request) {
        consume(request.getToken(), request.getTransactionPayload());
        me.village.gain("gold", PACKAGE_GOLD);
        me.village.info.setRankShop(me.village.info.getRankShop() + PACKAGE_GOLD);
        return PACKAGE_GOLD;
    }

    // random cards of the catalog join the player's cards
    private DrawCardResponse draw(Account me, int count) {
        List<Integer> codes = server.catalog.codes("card");
        Map<Integer, Integer> drawn = new LinkedHashMap<>();
        for (int i = 0; i < count && !codes.isEmpty(); i++)
            drawn.merge(codes.get(random.nextInt(codes.size())), 1, Integer::sum);
        Array<CardCodeCount> cards = new Array<>();
        for (Map.Entry<Integer, Integer> entry : drawn.entrySet()) {
            BaseEntity card = me.village.ofType(entry.getKey());
            if (card == null) {
                card = me.village.addEntity(entry.getKey(), new Position(), 1);
                card.setCount(0);
            }
            card.setCount(card.getCount() + entry.getValue());
            me.village.info.setRankCard(me.village.info.getRankCard() + entry.getValue());
            cards.add(GameServer.json().fromJson(CardCodeCount.class, "{\"code\":" + entry.getKey() + ",\"count\":" + entry.getValue() + "}"));
        }
        DrawCardResponse response = new DrawCardResponse();
        response.setCards(cards);
        return response;
    }
}
