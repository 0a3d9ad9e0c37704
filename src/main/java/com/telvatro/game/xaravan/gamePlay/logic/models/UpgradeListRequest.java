/*
 * A session request carrying a libGDX Array of UpgradeRequest entries, so several upgrades go out
 * under one session; the list is null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;

public class UpgradeListRequest extends SessionRequest {
    private Array<UpgradeRequest> upgradeList;

    public Array<UpgradeRequest> getUpgradeList() {
        return upgradeList;
    }

    public void setUpgradeList(Array<UpgradeRequest> upgradeList) {
        this.upgradeList = upgradeList;
    }
}
