/*
 * Turns a dropped cart into a stream of type-12 archer actors driven by a libGDX timer. Each tick
 * retypes the inherited model from the catalog template and spawns an ArcherActor near the drop
 * point. isAttacker() then decides its side: an attacker gets favorite and target setup,
 * out-of-home registration and a replay record, while a defender switches to defence mode and is
 * handed to the AI to find an aggressor.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArcherActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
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

public class ArcherArmyDroppableEffect extends CartDroppableEffect {


    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon, float x, float y, Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);
        // Jitter stays near the drop point: offsets lie in [-cellHalfWidth/6, cellHalfWidth/6),
        // which is [-10, 10) px for a 60 px half width, and the vertical offset works the same
        // way.
        final float xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3;
        final float yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3;
        final float xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6;
        final float yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6;

        // A repeat count of 19 gives twenty runs 0.2 s apart, the first at once, so spawning lasts
        // about 3.8 s.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AttackResultInfo attackResultInfo = normalModeShabikhon.shabikhonScreen.attackResultInfo;
                // Retyping comes before the catalog copy and the construction, so the favorite and
                // target data and the map lookups all use type 12.
                model.getEntity().setType(12);
                Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(12);
                model.setFavorite(tempModel.getFavorite());
                model.setFavoriteList(tempModel.getFavoriteList());
                model.setTarget(tempModel.getTarget());
                BaseTroop baseTroop = new ArcherActor(new Vector2(x, y), model, null, CommonUtil.randomSafe.nextFloat() * xO - xOT,
                        CommonUtil.randomSafe.nextFloat() * yO - yOT);
                WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                baseTroop.place = getPlace();
                // Only attacker-side spawns are registered and recorded for the replay; defender
                // spawns record nothing.
                if (isAttacker()) {
                    List<CharacterSupport> characterFavorite = normalModeShabikhon.shabikhonScreen.attackerModel.attackerFavoriteMap.get(model.getType());
                    List<CharacterSupport> characterTarget = normalModeShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(model.getType());
                    if (characterFavorite == null) {
                        normalModeShabikhon.initAttackerFavoriteTroop(model);
                    }
                    if (characterTarget == null) {
                        normalModeShabikhon.initAttackerTargetTroop(model);
                    }
                    normalModeShabikhon.initForOutRelease(attackResultInfo, model, baseTroop);

                    DropTroopDetail dropTroopDetail = new DropTroopDetail();
                    dropTroopDetail.id = baseTroop.sequenceId;
                    // t is in milliseconds since the attack began, and ox/oy below are the offsets
                    // as fractions of cellWidth and cellHeight.
                    dropTroopDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();

                    dropTroopDetail.c = baseTroop.troopModel.getType();


                    Vector2 vector2 = WorldIsometricUtil.toCellPathIndex(new Vector2(x, y));
                    dropTroopDetail.pi = vector2.x;
                    dropTroopDetail.pj = vector2.y;

                    dropTroopDetail.ox = baseTroop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
                    dropTroopDetail.oy = baseTroop.yOffset / WorldIsometricUtil.isoBound.cellHeight;
                    attackResultInfo.getIdToDropTroopOut().put(baseTroop.sequenceId, dropTroopDetail);
                } else {
                    // Defending archers are not registered with the attack mode; they switch to
                    // defence mode and ask the AI for an aggressor to target.
                    baseTroop.place = getPlace();
                    baseTroop.gotoDefenceMode();
                    ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                }
            }
        }, 0, .2f, 19);

        // Called once scheduling is done, so the cart effect is removed while its archers keep
        // arriving.
        remove();
    }
}
