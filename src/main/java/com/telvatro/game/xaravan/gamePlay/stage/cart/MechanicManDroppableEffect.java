/*
 * Drops a small squad of MechanicMan troops: a Timer task fires immediately and then twice more at
 * 0.2 s intervals, for three troops over 0.4 s. On every firing, the shared model is forced to
 * catalog type 21 and takes that entry's favorite and target settings. The troop is then placed on
 * the game-play stage with a small random offset. From there it either joins the attacker flow,
 * with a replay record, or switches to defence mode and seeks an aggressor. The effect removes
 * itself straight after scheduling.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MechanicMan;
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

public class MechanicManDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon, final float x, final float y, Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);

        // The random offset spans one sixth of a half cell on each side of the drop point. For
        // example, with cellHalfHeight 30 the range is 10 and the shift is 5, so y falls in [-5,
        // 5).
        final float xOffsetRange = WorldIsometricUtil.isoBound.cellHalfWidth / 3,
                yOffsetRange = WorldIsometricUtil.isoBound.cellHalfHeight / 3,
                xOffsetShift = WorldIsometricUtil.isoBound.cellHalfWidth / 6,
                yOffsetShift = WorldIsometricUtil.isoBound.cellHalfHeight / 6;

        // repeatCount 2 means one immediate run plus two repeats.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AttackResultInfo attackResultInfo = normalModeShabikhon.shabikhonScreen.attackResultInfo;

                // Setting the type and copying favorite, favorite list and target from the catalog
                // makes the troop behave as type 21, regardless of what the cart model carried.
                model.getEntity().setType(21);
                Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(21);
                model.setFavorite(tempModel.getFavorite());
                model.setFavoriteList(tempModel.getFavoriteList());
                model.setTarget(tempModel.getTarget());

                BaseTroop baseTroop = new MechanicMan(new Vector2(x, y), model, null,
                        CommonUtil.randomSafe.nextFloat() * xOffsetRange - xOffsetShift, CommonUtil.randomSafe.nextFloat() * yOffsetRange - yOffsetShift);
                WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                baseTroop.place = getPlace();

                // The attacker favorite and target maps are filled for this type only on first
                // use, and left alone when an entry already exists.
                if (isAttacker()) {
                    List<CharacterSupport> characterFavorite = normalModeShabikhon.shabikhonScreen.attackerModel.attackerFavoriteMap.get(model.getType());
                    List<CharacterSupport> characterTarget = normalModeShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(model.getType());
                    if (characterFavorite == null) {
                        normalModeShabikhon.initAttackerFavoriteTroop(model);
                    }
                    if (characterTarget == null) {
                        normalModeShabikhon.initAttackerTargetTroop(model);
                    }

                    // initForOutRelease receives the attack result, the model and the new troop.
                    normalModeShabikhon.initForOutRelease(attackResultInfo, model, baseTroop);

                    // The replay record stores the time since the attack start in milliseconds,
                    // the troop type, the drop cell's path index and the offset scaled to cell
                    // size. It is keyed by the troop's sequenceId.
                    DropTroopDetail dropTroopDetail = new DropTroopDetail();
                    dropTroopDetail.id = baseTroop.sequenceId;
                    dropTroopDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
                    dropTroopDetail.c = baseTroop.troopModel.getType();
                    Vector2 cellPathIndex = WorldIsometricUtil.toCellPathIndex(new Vector2(x, y));
                    dropTroopDetail.pi = cellPathIndex.x;
                    dropTroopDetail.pj = cellPathIndex.y;
                    dropTroopDetail.ox = baseTroop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
                    dropTroopDetail.oy = baseTroop.yOffset / WorldIsometricUtil.isoBound.cellHeight;
                    attackResultInfo.getIdToDropTroopOut().put(baseTroop.sequenceId, dropTroopDetail);
                } else {
                    // On the defending side nothing is logged for replay.
                    baseTroop.gotoDefenceMode();
                    ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                }
            }
        }, 0, .2f, 2);

        // Removing the effect does not cancel the Timer task.
        remove();
    }

}
