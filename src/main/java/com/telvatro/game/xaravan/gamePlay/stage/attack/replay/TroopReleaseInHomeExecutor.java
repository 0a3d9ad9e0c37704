/*
 * Replays a recorded drop inside the home area: init looks up the troop by its recorded type in
 * the factory's map, and execute selects it on the active attack mode and releases it at the pixel
 * position of the recorded cell.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack.replay;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.Map;

public class TroopReleaseInHomeExecutor implements IExecuteReplay {

    private DropTroopDetail dropTroopDetail;
    private Troop troop;

    @Override
    public void execute() {
        NormalModeShabikhon normalModeShabikhon = UIStageAttackShabikhon.instance.normalModeShabikhon;
        Vector2 vector2 = WorldIsometricUtil.toPixelPositionFromIndex(new Vector2(dropTroopDetail.pi, dropTroopDetail.pj));
        // Set before the release call, which receives only coordinates, so the troop reaches it
        // through troopSelect.
        normalModeShabikhon.troopSelect = troop;
        normalModeShabikhon.releaseTroopInHome(vector2.x, vector2.y);
    }


    public void setDropTroopDetail(DropTroopDetail dropTroopDetail) {
        this.dropTroopDetail = dropTroopDetail;
    }

    public DropTroopDetail getDropTroopDetail() {
        return dropTroopDetail;
    }


    public void init(DropTroopDetail data, Map<Integer, Troop> troops) {
        setDropTroopDetail(data);
        // Null when no attacker of this type was in the map; execute then selects null.
        troop = troops.get(data.c);
    }
}
