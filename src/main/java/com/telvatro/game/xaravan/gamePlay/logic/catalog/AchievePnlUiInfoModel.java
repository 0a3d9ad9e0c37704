/*
 * Holds two maps: lists of achievement models grouped by AchievementGroup, and user achievements
 * keyed by achievement id. Both fields start as empty maps, so their getters return non-null until
 * a setter is given null. Each setter replaces the whole map with the reference passed in rather
 * than merging into it. Each getter returns the live map, so entries added through it stay in this
 * model.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.AchievementGroup;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievePnlUiInfoModel {
    private Map<AchievementGroup, List<AchievementModel>> allAchievementMap = new HashMap<AchievementGroup, List<AchievementModel>>();
    /**
     * IntMap keys are primitive ints, so ids are not boxed, and get on an absent id returns null.
     */
    private IntMap<UserAchievement> achieveIdToUserModelMap = new IntMap<UserAchievement>();

    public void setAllAchievementMap(Map<AchievementGroup, List<AchievementModel>> achievementMap) {
        this.allAchievementMap = achievementMap;
    }

    public Map<AchievementGroup, List<AchievementModel>> getAllAchievementMap() {
        return allAchievementMap;
    }

    public IntMap<UserAchievement> getAchieveIdToUserModelMap() {
        return achieveIdToUserModelMap;
    }

    public void setAchieveIdToUserModelMap(IntMap<UserAchievement> achieveIdToUserModelMap) {
        this.achieveIdToUserModelMap = achieveIdToUserModelMap;
    }
}
