/*
 * Maps clan ranks to int codes 1 to 4 and back, and looks up localised titles keyed by the code.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models.clan;

import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public enum ClanMemberType {
    LEADER(1),
    CO_LEADER(2),
    ELDER(3),
    MEMBER(4);

    public int value;

    ClanMemberType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for codes outside 1..4. Otherwise it reads key clan.memberType.N from the
     * shared resource bundle; for example, 2 reads clan.memberType.2.
     */
    public static String getLocalizeValue(int value) {
        if (value != 1 && value != 2 && value != 3 && value != 4) {
            return null;
        }
        return UIAssetManager.resourceBundle.get("clan.memberType." + value);
    }

    /**
     * Any code outside 1..4 falls through to MEMBER, so getByValue(7) returns MEMBER, unlike
     * getLocalizeValue, which returns null.
     */
    public static ClanMemberType getByValue(int value) {
        return value == 1 ? LEADER : value == 2 ? CO_LEADER : value == 3 ? ELDER : value == 4 ? MEMBER : MEMBER;
    }
}
