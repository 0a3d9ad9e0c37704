package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.TreasureLoot;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import org.junit.Test;

import java.util.Random;

import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// a won raid's result, as the attack screen applies it, for the signed-up player of the headless desktop game
public class AttackUtilTest {

    // the cups won raise the cup achievements (98-100) to the new cup count
    @Test
    public void wonRaidRaisesTheCupAchievements() throws Exception {
        // applyCupAndXp works on LoadStage.gameInfo, so the game must be in the village
        HeadlessGame.village();
        // run on the game's thread, as it changes the game's state; e.g. 40 cups become 70, and
        // achievements 98, 99 and 100 must each then hold 70
        int reached = onGame(() -> {
            int cups = LoadStage.gameInfo.userInfo.getCup();
            AttackResultInfo won = new AttackResultInfo(1);
            won.setStarReached(1);
            AttackResultInfoResponse result = new AttackResultInfoResponse();
            result.setGainCup(30);
            AttackUtil.applyCupAndXp(won, result);
            assertEquals(cups + 30, (int) LoadStage.gameInfo.userInfo.getCup());
            return cups + 30;
        });
        // read after the job has returned
        for (int id = 98; id <= 100; id++)
            assertEquals(reached, LoadStage.gameInfo.achievementsModel.getAchievement().get(id).getValue());
    }

    // the treasure looted of each type stays within the defender's stock of it, whatever the random draws
    @Test
    public void treasureLootNeverExceedsTheDefendersStock() {
        // the defender holds only wool and skin, 10 of each, so any salt or diamond looted breaks
        // the rule
        Resources defender = new Resources();
        defender.setWool(10);
        defender.setSkin(10);
        // the shared random is swapped for a seeded one each round and put back even on failure,
        // so other tests see the original
        Random random = CommonUtil.randomNotSafe;
        try {
            // 200 fixed seeds give repeatable draws; a failure names its seed
            for (int seed = 0; seed < 200; seed++) {
                CommonUtil.randomNotSafe = new Random(seed);
                TreasureLoot loot = AttackUtil.calcTreasureLoot(100, false, 0, defender, 15);
                assertTrue("seed " + seed + ": wool " + loot.getWool() + ", skin " + loot.getSkin(),
                        loot.getWool() <= 10 && loot.getSkin() <= 10 && loot.getSalt() == 0 && loot.getDiamond() == 0);
            }
        } finally {
            CommonUtil.randomNotSafe = random;
        }
    }
}
