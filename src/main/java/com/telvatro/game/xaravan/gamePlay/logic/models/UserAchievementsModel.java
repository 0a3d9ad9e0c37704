/*
 * A libGDX AI Telegram carrying an int-keyed IntMap of UserAchievement values; the map starts
 * empty and can only be reached through its getter.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.utils.IntMap;

public class UserAchievementsModel extends Telegram {

    private IntMap<UserAchievement> achievement = new IntMap<UserAchievement>();

    public IntMap<UserAchievement> getAchievement() {
        return achievement;
    }
}
