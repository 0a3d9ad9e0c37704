/*
 * Turns a drop into one live troop of catalog type 85 at the drop cell, nudged by a small random
 * pixel offset. The model prepared by the parent run takes the catalog entry's favorite and target
 * settings, and the actor is then built from it and placed on the game stage. After that the
 * dropping side decides the rest: an attacker's troop is registered for the raid and its drop is
 * logged in the attack result, while a defender's troop goes into defence mode and is handed to
 * the AI.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.DiveSepidActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.List;

public class DivDroppableEffect extends CartDroppableEffect {


    @Override
    public void run(NormalModeShabikhon nmShabikhon, final float sx, final float sy, Vector2 realXY) {
        super.run(nmShabikhon, sx, sy, realXY);

        // random offset within a third of a half cell, centered on the drop point
        final float dx = CommonUtil.randomSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfWidth / 3) - WorldIsometricUtil.isoBound.cellHalfWidth / 6;
        // nextFloat lies in [0, 1), so with cellHalfHeight 30 the first term spans [0, 10) and dy
        // ends up in [-5, 5); dx works the same way on the width.
        final float dy = CommonUtil.randomSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfHeight / 3) - WorldIsometricUtil.isoBound.cellHalfHeight / 6;


        int divId = 85;

        model.getEntity().setType(85);
        // The catalog instance is read only for its favorite, favorite list and target, which
        // decide what the new troop goes after.
        Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(divId);

        model.setFavorite(tempModel.getFavorite());
        model.setFavoriteList(tempModel.getFavoriteList());
        model.setTarget(tempModel.getTarget());
        AttackResultInfo attackResultInfo = nmShabikhon.shabikhonScreen.attackResultInfo;

        final BaseTroop troop = new DiveSepidActor(new Vector2(sx, sy), model, null, dx, dy);
        WorldScreen.instance.gamePlayStage.addActor(troop);
        troop.place = getPlace();
        if (isAttacker()) {
            // These per-type lists are filled only when missing, so later drops of the same type
            // reuse what the first drop set up.
            List<CharacterSupport> favList = nmShabikhon.shabikhonScreen.attackerModel.attackerFavoriteMap.get(model.getType());
            List<CharacterSupport> targetList = nmShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(model.getType());

            if (favList == null) {
                nmShabikhon.initAttackerFavoriteTroop(model);
            }
            if (targetList == null) {
                nmShabikhon.initAttackerTargetTroop(model);
            }
            nmShabikhon.initForOutRelease(attackResultInfo, model, troop);

            DropTroopDetail dropTroopDetail = new DropTroopDetail();
            dropTroopDetail.id = troop.sequenceId;
            // t is milliseconds since the attack began, and pi/pj is the drop cell in path-index
            // form; ox and oy divide the troop's pixel offsets by cell size, so an xOffset of 10
            // on a 120-wide cell is logged as about 0.083.
            dropTroopDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
            dropTroopDetail.c = troop.troopModel.getType();
            Vector2 t = WorldIsometricUtil.toCellPathIndex(new Vector2(sx, sy));
            dropTroopDetail.pi = t.x;
            dropTroopDetail.pj = t.y;
            dropTroopDetail.ox = troop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
            dropTroopDetail.oy = troop.yOffset / WorldIsometricUtil.isoBound.cellHeight;

            attackResultInfo.getIdToDropTroopOut().put(troop.sequenceId, dropTroopDetail);
        } else {
            troop.gotoDefenceMode();
            ShabikhonAI.getInstance().findAggressorAttackToTarget(troop);
        }
        remove();

    }
}
