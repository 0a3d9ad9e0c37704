/*
 * Clan join modes whose titles come from bundle keys built from the lowercased name, for example
 * clan.type.invite.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public enum ClanType {
    OPEN,
    INVITE;

    public String getLocalizeTitle() {
        return UIAssetManager.resourceBundle.get("clan.type." + this.name().toLowerCase());
    }
}
