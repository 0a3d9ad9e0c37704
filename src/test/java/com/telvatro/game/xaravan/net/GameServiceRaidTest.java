/*
 * Plays one raid end to end through the client calls: a match, a start, a progress event, and a
 * final event whose result moves loot and cups. The attack id handed out by the match ties the
 * steps together, and every later request carries it. The defender's food is read before and after
 * through the same visit request, so the exact 10 taken can be checked.
 */
package com.telvatro.game.xaravan.net;

import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackStartRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.server.TestServer;
import org.junit.Test;

import static com.telvatro.game.xaravan.net.GameServiceVillageTest.village;
import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GameServiceRaidTest {

    // a raid finds another village, starts, sends its events, and its end moves the loot and the cups
    @Test
    public void raidTakesLootFromTheDefender() throws Exception {
        LoginResponse player = TestServer.signup();
        String session = player.getSessionId();
        UserGameData opponent = call(callback -> GameService.getMatch(new SessionRequest(session), callback));
        // Without an attack id, the match could not be started or reported on.
        assertNotNull(opponent.getAttackId());
        long defender = opponent.getUserInfo().getUserId();
        // The match must pick a player other than the attacker.
        assertNotEquals((long) player.getUserId(), defender);
        UserDataRequest visit = new UserDataRequest();
        visit.setSessionId(session);
        visit.setUserId(defender);
        UserGameData before = call(callback -> GameService.getUserData(visit, callback));
        int defenderFood = before.getResources().getCurval_food();

        AttackStartRequest start = new AttackStartRequest();
        start.setSessionId(session);
        start.setAttackId(opponent.getAttackId());
        assertTrue(call(callback -> GameService.attackStart(start, callback)));

        AttackEventRequest event = new AttackEventRequest();
        event.setSessionId(session);
        event.setAttackId(opponent.getAttackId());
        event.setTime(5000);
        event.setPercent(20);
        // isEnd 0 marks a progress report, so the raid stays open.
        event.setIsEnd(0);
        assertTrue(call(callback -> GameService.sendAttackEvents(event, callback)));

        AttackEventRequest end = new AttackEventRequest();
        end.setSessionId(session);
        end.setAttackId(opponent.getAttackId());
        end.setTime(30000);
        end.setPercent(30);
        // The end event reports the town hall destroyed at 30 percent, with a time of 30000.
        end.setDestroyTownHall(1);
        end.setIsEnd(1);
        LootData loot = new LootData();
        loot.setFood(10);
        end.setLoot(loot);
        // The same 10 food is given both as loot and as loot taken from storage.
        end.setLootStorage(loot);
        AttackResultInfoResponse result = call(callback -> GameService.getAttackResultInfo(end, callback));
        assertTrue(result.getGainCup() > 0);

        UserGameData attacker = village(session);
        // The attacker's food is checked against 1000, the amount a new village starts with.
        assertEquals(1000, (int) attacker.getResources().getCurval_food());
        // A new player's cup count equals this raid's gain only because it started from zero.
        assertEquals(result.getGainCup(), (int) attacker.getUserInfo().getCup());
        UserGameData defended = call(callback -> GameService.getUserData(visit, callback));
        // Defender food trace: if the defender had 1000 before the raid, it must have 990 after.
        assertEquals(defenderFood - 10, (int) defended.getResources().getCurval_food());
    }
}
