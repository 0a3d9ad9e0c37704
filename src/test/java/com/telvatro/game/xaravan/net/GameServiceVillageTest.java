/*
 * Covers buying, upgrading, force-finishing and releasing through the client calls, and holds the
 * helpers that the army and raid tests import. Each test signs up a player, changes the village
 * through one or more calls, then reads the whole village back with village() and compares
 * resources, entity levels and in-progress work. The tests build entity ids by hand as the user id
 * with a six-digit suffix appended.
 */
package com.telvatro.game.xaravan.net;

import com.telvatro.game.xaravan.gamePlay.logic.models.BuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.server.TestServer;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameServiceVillageTest {

    /**
     * Fetches the full village for a session, the state that every test asserts against after its
     * calls.
     */
    static UserGameData village(String sessionId) throws Exception {
        return call(callback -> GameService.getAllUserData(new SessionRequest(sessionId), null, callback));
    }

    /**
     * A linear search by id that returns null when nothing matches, so a caller that reads a field
     * of the result fails with a NullPointerException on an unknown id.
     */
    static BaseEntity entity(UserGameData village, long id) {
        for (BaseEntity entity : village.getEntites())
            if (entity.getId() == id)
                return entity;
        return null;
    }

    /**
     * type goes into the request's entity id field and (i, j) into its position, and the server
     * answers with the id of the newly placed entity.
     */
    static long buy(String sessionId, int type, int i, int j) throws Exception {
        BuyRequest buy = new BuyRequest();
        buy.setSessionId(sessionId);
        buy.setEntityId(type);
        buy.setPosition(new Position(i, j));
        return call(callback -> GameService.buy(buy, callback));
    }

    // GameService.forceFinish needs a building actor of the village screen; this is its call without the waiting rule
    static GoldResponse forceFinish(String sessionId, long id) throws Exception {
        // Runs on the shared HttpServiceQueue like every other call, so the pumping in
        // TestServer.call drives it, and the response carries the gold spent.
        return call(callback -> GameService.getHttpServiceQueue().execute(ServiceName.forceFinish.getValue(),
                new EntityIdRequest(id, sessionId), callback, GoldResponse.class, false));
    }

    // a buy places the entity (being built) and takes its catalog cost: a wood maker costs 100 food
    @Test
    public void buyPlacesTheEntityAndTakesItsCost() throws Exception {
        LoginResponse player = TestServer.signup();
        long id = buy(player.getSessionId(), 4, 20, 10);
        // For a user id of 1234, the expected id is 1234004001.
        assertEquals(Long.parseLong(player.getUserId() + "004001"), id);

        UserGameData village = village(player.getSessionId());
        assertEquals(0, (int) entity(village, id).getLevel());
        // 1000 starting food, less the wood maker's 100.
        assertEquals(900, (int) village.getResources().getCurval_food());
        InProgressEntity work = village.getInProgressEntity().first();
        assertEquals(id, (long) work.getId());
        // A fresh purchase shows in-progress type 2, while the upgrade in the next test shows 3.
        assertEquals(2, work.getInProgressType());
    }

    // an upgrade starts timed work; a force-finish ends it for gold
    @Test
    public void upgradeStartsAndForceFinishEndsIt() throws Exception {
        LoginResponse player = TestServer.signup();
        long townHall = Long.parseLong(player.getUserId() + "001001");
        UpgradeRequest upgrade = new UpgradeRequest();
        upgrade.setSessionId(player.getSessionId());
        upgrade.setEntityId(townHall);
        upgrade.setAttribute("total");
        // The first argument is null, and the answer is the work's end time as text, which must
        // not be empty.
        String end = call(callback -> GameService.upgrade(null, upgrade, callback));
        assertTrue(end, end.length() > 0);
        UserGameData started = village(player.getSessionId());
        // The upgrade's cost brought wood down to 500.
        assertEquals(500, (int) started.getResources().getCurval_wood());
        assertEquals(3, started.getInProgressEntity().first().getInProgressType());

        GoldResponse gold = forceFinish(player.getSessionId(), townHall);
        assertTrue(gold.getGold() > 0);
        UserGameData finished = village(player.getSessionId());
        assertEquals(2, (int) entity(finished, townHall).getLevel());
        assertEquals(0, finished.getInProgressEntity().size);
        // Gold trace: the village had 250 and force-finishing cost gold.getGold(), so a cost of
        // 30, for example, leaves 220.
        assertEquals(250 - gold.getGold(), (int) finished.getResources().getGold());
        // Reaching level 2 raises the food capacity to 2000.
        assertEquals(2000, (int) finished.getResources().getCapacity_food());
    }

    // a release pays out what a maker made since its last release: 200 food an hour, a quarter of an hour here
    @Test
    public void releasePaysOutWhatTheMakerMade() throws Exception {
        LoginResponse player = TestServer.signup();
        long woodMaker = buy(player.getSessionId(), 4, 20, 10);
        forceFinish(player.getSessionId(), woodMaker);
        long foodMaker = buy(player.getSessionId(), 2, 10, 10);
        forceFinish(player.getSessionId(), foodMaker);
        // The food maker's last release is moved back 15 minutes rather than waited for.
        TestServer.age(player.getUserId(), foodMaker, 15 * 60_000L);

        ReleaseRequest release = new ReleaseRequest();
        release.setSessionId(player.getSessionId());
        release.setEntityId(foodMaker);
        // The release date is the current time in the server's date format, in UTC.
        SimpleDateFormat format = new SimpleDateFormat(TimeUtil.SERVER_DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        release.setReleaseDate(format.format(new Date()));
        ReleaseResponse released = call(callback -> GameService.releaseResource(release, callback));
        // 200 food an hour for a quarter of an hour gives 50.
        assertEquals(50, (int) released.getReleaseValue());
        // 1000 starting food, less the wood maker's 100, plus the 50 released, gives 950.
        assertEquals(950, (int) village(player.getSessionId()).getResources().getCurval_food());
    }
}
