/*
 * Drives the army calls through the real client transport against the test server, and checks the
 * village the server hands back afterwards, plus one client-side check of how login replays a
 * troop queue. The first test chains the helpers imported from the village test: buy a maker,
 * force-finish its building, send a make request, read the village, force-finish again so the
 * troops leave the queue, then read again. The second test runs on the headless game's thread,
 * hands a hand-built login state to GamePlayStage.prepareInProgresses and inspects the same object
 * it changed.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SolderMakeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.TroopReq;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.stage.GamePlayStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.server.TestServer;
import org.junit.Test;

import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static com.telvatro.game.xaravan.net.GameServiceVillageTest.buy;
import static com.telvatro.game.xaravan.net.GameServiceVillageTest.forceFinish;
import static com.telvatro.game.xaravan.net.GameServiceVillageTest.village;
import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameServiceArmyTest {

    // a troop maker trains troops (25 food each) that join the camps when their time is up
    @Test
    public void makeSoldierQueuesTroopsThatJoinTheCamps() throws Exception {
        LoginResponse player = TestServer.signup();
        long maker = buy(player.getSessionId(), 6, 8, 70);
        // The maker's building is ended at once so that it can take a make request without waiting
        // for construction.
        forceFinish(player.getSessionId(), maker);

        SolderMakeRequest make = new SolderMakeRequest();
        make.setSessionId(player.getSessionId());
        make.setEntityId(maker);
        // Two troop requests of the same type, with ids 1 and 2, go into one request, so a single
        // queue holding both is expected back.
        for (long id = 1; id <= 2; id++) {
            TroopReq troop = new TroopReq();
            troop.setId(id);
            troop.setType(11);
            make.getTroops().add(troop);
        }
        assertTrue(call(callback -> GameService.makeSoldier(make, callback)));

        UserGameData training = village(player.getSessionId());
        // Food trace: a new village starts with 1000, the maker took 200 and each of the two
        // troops 25, so 1000 - 200 - 50 = 750.
        assertEquals(1000 - 200 - 2 * 25, (int) training.getResources().getCurval_food());
        InProgressSoldier queue = training.getInProgressSoldier().first();
        assertEquals(maker, queue.getSoldierMaker());
        assertEquals(2, queue.getSoldier().size);

        // Force-finishing the maker a second time ends its troop queue, which moves the trained
        // troops into the village's entities.
        forceFinish(player.getSessionId(), maker);
        int troops = 0;
        // The count is read from the entity of type 11; if several such entities existed, the last
        // one seen would win.
        for (BaseEntity entity : village(player.getSessionId()).getEntites())
            if (entity.getType() == 11)
                troops = entity.getCount();
        assertEquals(2, troops);
    }

    // at login the queue finishes in order as the server does: a short troop queued after a long, unfinished one waits
    @Test
    public void loginKeepsALaterShortTroopQueuedBehindALongOne() throws Exception {
        HeadlessGame.village();
        GameInfo login = onGame(() -> {
            GameInfo gameInfo = new GameInfo();
            InProgressSoldier queue = new InProgressSoldier();
            queue.setSoldier(new Array<>());
            for (int type = 11; type <= 12; type++) {
                BaseEntity entity = new BaseEntity();
                entity.setType(type);
                entity.setLevel(1);
                entity.setCount(0);
                gameInfo.troops.put(type, new Troop(entity));
                InQueueTroop troop = new InQueueTroop();
                troop.setType(type);
                // The first troop gets a time of 600 and the second 20; the queue started 25
                // seconds ago, so the second would be done if timed on its own, but it stands
                // behind the first, which is not.
                troop.setTime(type == 11 ? 600 : 20);
                queue.getSoldier().add(troop);
            }
            // The start date is written in the server's date format, as a login response would
            // carry it.
            queue.setStartDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis() - 25 * 1000));
            gameInfo.inProgressTroops = new Array<>();
            gameInfo.inProgressTroops.add(queue);

            GamePlayStage.prepareInProgresses(gameInfo);
            return gameInfo;
        });
        // Type 12 must still have no finished troops, and both troops must remain in the queue.
        assertEquals(0, (int) login.troops.get(12).getEntity().getCount());
        assertEquals(2, login.inProgressTroops.first().getSoldier().size);
    }
}
