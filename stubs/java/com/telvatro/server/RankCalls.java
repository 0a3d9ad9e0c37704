// Stand-in for the Xaravan game server: rankings, computed from the players' counters when asked (top list, the
// player's neighbourhood, the player's league by cups).
package com.telvatro.server;

import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.*;

import java.util.*;

public class RankCalls {
    static final int TOP = 50, AROUND = 5;
    private final GameServer server;

    RankCalls(GameServer server) {
        this.server = server;
        server.on("gam.gettoprank", TopRankRequest.class, (me, request) -> answer(ranked(type(request)), 0, TOP));
        server.on("gam.getuserinrank", TopRankRequest.class, (me, request) -> {
            List<RankMemberInfo> list = ranked(type(request));
            int mine = 0;
            Integer clanId = server.clans.info(me).getId();
            for (int i = 0; i < list.size(); i++)
                if (type(request) == RankType.CLAN ? list.get(i).getClanId().equals(clanId) : list.get(i).getUserId() == me.userId)
                    mine = i;
            return answer(list, Math.max(0, mine - AROUND), mine + AROUND + 1);
        });
        server.on("gam.GETLEAGUE", SessionRequest.class, (me, request) -> {
            int league = server.catalog.league(me.village.info.getCup()).getLeague();
            List<RankMemberInfo> list = new ArrayList<>();
            for (RankMemberInfo info : ranked(RankType.CUP))
                if (server.catalog.league(info.getCup()).getLeague() == league)
                    list.add(info);
            return answer(list, 0, TOP);
        });
    }

    private static RankType type(TopRankRequest request) {
        try {
            return RankType.valueOf(request.getRankType());
        } catch (RuntimeException e) {
            return RankType.CUP;
        }
    }

    private static int value(UserInfo info, RankType type) {
        switch (type) {
            case ATTACK: return info.getRankAttack();
            case SHOP: return info.getRankShop();
            case PROGRESS: return info.getRankProgress();
            case CARD: return info.getRankCard();
            case ALL: return info.getRankAttack() + info.getRankShop() + info.getRankProgress() + info.getRankCard();
            default: return info.getCup();
        }
    }

    private List<RankMemberInfo> ranked(RankType type) {
        List<RankMemberInfo> list = new ArrayList<>();
        if (type == RankType.CLAN) {
            for (ClanCalls.ClanState state : server.clans.all()) {
                RankMemberInfo info = new RankMemberInfo();
                info.setClanId(state.clan.getId());
                info.setClanName(state.clan.getName());
                info.setCup(server.clans.cup(state));
                info.setRank(info.getCup());
                info.setParam1(state.members.size());
                info.setParam2(0);
                info.setParam3(0);
                info.setParam4(0);
                list.add(info);
            }
        } else {
            for (Account account : server.accounts.all()) {
                UserInfo user = account.village.info;
                RankMemberInfo info = new RankMemberInfo();
                info.setUserId(account.userId);
                info.setUserName(account.nikName());
                info.setClanId(server.clans.info(account).getId());
                info.setClanName(server.clans.info(account).getName());
                info.setCup(user.getCup());
                info.setRank(value(user, type));
                info.setParam1(user.getRankProgress());
                info.setParam2(user.getRankAttack());
                info.setParam3(user.getRankShop());
                info.setParam4(user.getRankCard());
                list.add(info);
            }
        }
        list.sort((a, b) -> Integer.compare(b.getRank(), a.getRank()));
        for (int i = 0; i < list.size(); i++)
            list.get(i).setOrder(i + 1);
        return list;
    }

    private static TopRankResponse answer(List<RankMemberInfo> list, int from, int to) {
        TopRankResponse response = new TopRankResponse();
        response.setRank(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(to, list.size()))));
        response.setExpireDate(GameServer.date(GameServer.now() + 3600_000L));
        return response;
    }
}
