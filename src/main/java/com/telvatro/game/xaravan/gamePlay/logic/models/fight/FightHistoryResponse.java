/*
 * Wraps the fight-history entries in a list. The list starts as an empty ArrayList, so callers can
 * iterate it before setFightHistory is called.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.fight;

import java.util.ArrayList;
import java.util.List;

public class FightHistoryResponse {

    private List<FightHistoryModel> fightHistory = new ArrayList<FightHistoryModel>();

    public List<FightHistoryModel> getFightHistory() {
        return fightHistory;
    }

    public void setFightHistory(List<FightHistoryModel> fightHistory) {
        this.fightHistory = fightHistory;
    }
}
