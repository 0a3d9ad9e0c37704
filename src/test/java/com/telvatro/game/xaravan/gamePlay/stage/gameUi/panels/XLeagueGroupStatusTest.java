package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

// the standings of a tournament group
public class XLeagueGroupStatusTest {

    // in a group of sixteen, seven wins rank above six
    @Test
    public void moreWinsRankHigherInALargeGroup() {
        assertTrue(XLeagueGroupStatus.calcUserScoreInGroup(16, 7, 14, 700, 50, 7)
                > XLeagueGroupStatus.calcUserScoreInGroup(16, 6, 18, 600, 50, 7));
    }
}
