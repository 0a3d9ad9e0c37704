/*
 * Exercises the clan, ranking, tournament and news calls, each with a freshly signed-up player,
 * through the real client transport to the test server. Each test sends one request built from the
 * player's session id and asserts on the typed response. Some tests also read the player's village
 * back to see the server's side effect. The ranking, tournament and news checks depend on data the
 * server holds before any test runs: an account with id 1000, an open tournament and two news
 * items.
 */
package com.telvatro.game.xaravan.net;

import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.RankMemberInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentListResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentStatusEnum;
import com.telvatro.server.TestServer;
import org.junit.Test;

import static com.telvatro.game.xaravan.net.GameServiceVillageTest.village;
import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameServiceCommunityTest {

    // a new clan has its creator as leader
    @Test
    public void createClanMakesTheCreatorItsLeader() throws Exception {
        LoginResponse player = TestServer.signup();
        CreateClanRequest create = new CreateClanRequest();
        create.setSessionId(player.getSessionId());
        // Putting the user id in the name keeps clan names apart across players created in the
        // same run.
        create.setName("Clan " + player.getUserId());
        create.setType(ClanType.OPEN);
        create.setBadge("badge_hakha");
        CreateClanResponse created = call(callback -> GameService.createClan(create, callback));

        UserGameData village = village(player.getSessionId());
        assertEquals(created.getClanId(), village.getClanInfo().getId());
        // The creator's member type must come back as 1, the value this test takes to mean leader.
        assertEquals(1, (int) village.getClanInfo().getMemberType());
        assertEquals(create.getName(), village.getClanInfo().getName());
    }

    // the cup ranking lists the players, most cups first
    @Test
    public void topRankListsPlayersByCups() throws Exception {
        LoginResponse player = TestServer.signup();
        TopRankRequest request = new TopRankRequest();
        request.setSessionId(player.getSessionId());
        request.setRankType("CUP");
        TopRankResponse top = call(callback -> GameService.getTopRank(request, callback));
        // The first entry must carry order 1; after that, each neighbouring pair is checked so
        // that cups never rise further down the list.
        assertEquals(1, (int) top.getRank().get(0).getOrder());
        for (int i = 1; i < top.getRank().size(); i++)
            assertTrue(top.getRank().get(i - 1).getCup() >= top.getRank().get(i).getCup());
        boolean seeded = false;
        for (RankMemberInfo info : top.getRank())
            seeded |= info.getUserId() == 1000L;
        assertTrue(seeded);
    }

    // the seeded tournament takes registrations
    @Test
    public void tournamentListShowsTheOpenTournament() throws Exception {
        LoginResponse player = TestServer.signup();
        TournamentListResponse list = call(callback -> GameService.getTournamentList(new SessionRequest(player.getSessionId()), callback));
        // The first ready tournament must be open for registration, with two rounds and at least
        // one registered user.
        TournamentModel open = list.getReadyList().get(0);
        assertEquals(TournamentStatusEnum.IN_REG, open.getStatus());
        assertEquals(2, open.getRoundList().size());
        assertTrue(open.getUserCount() >= 1);
        // A player made a moment ago has joined no tournament.
        assertTrue(list.getUserTournaments().isEmpty());
    }

    // the news, newest first, a page at a time
    @Test
    public void newsComesNewestFirst() throws Exception {
        LoginResponse player = TestServer.signup();
        NewsRequest request = new NewsRequest();
        request.setSessionId(player.getSessionId());
        // Offset 0 with count 10 asks for the first page of up to ten items.
        request.setOffset(0);
        request.setCount(10);
        NewsResponse news = call(callback -> GameService.getNews(request, callback));
        assertEquals(2, news.getNews().size);
        // With two items and the newest first, the first id is 2, and the same id must show up as
        // the village's newsMaxId.
        assertEquals(2, news.getNews().first().getId());
        assertEquals(news.getNews().first().getId(), (int) village(player.getSessionId()).getUserInfo().getNewsMaxId());
    }
}
