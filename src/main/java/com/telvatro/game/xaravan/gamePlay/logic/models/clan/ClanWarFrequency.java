/*
 * Clan war frequencies. getLocalizeTitle lowercases the name to build the bundle key, so
 * TWICE_A_WEEK reads clan.warFrequency.twice_a_week.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public enum ClanWarFrequency {
    ALWAYS,
    TWICE_A_WEEK,
    ONCE_A_WEEK,
    RARELY;

    public String getLocalizeTitle() {
        return UIAssetManager.resourceBundle.get("clan.warFrequency." + this.name().toLowerCase());
    }
}
