/*
 * Turns a dropped card into a live troop at the drop point. run retypes the model as type 23 and
 * copies that catalog model's favorite and target settings onto it. It then spawns a WildCowActor
 * with a small random offset on the gameplay stage. For an attacker it prepares the attacker maps
 * and records a DropTroopDetail. For a defender it switches the troop into defence mode and has
 * ShabikhonAI pick a target. The effect actor then removes itself.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WildCowActor;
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

public class BollDroppableEffect extends CartDroppableEffect {

    public BollDroppableEffect() {
    }

    @Override
    public void run(NormalModeShabikhon normalModeShabikhon, float x, float y, final Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);

        // Offsets are v times range minus half range, with v from nextFloat. With cellHalfWidth
        // 48, xRange is 16 and xHalfRange is 8, so v = 0 gives -8 and v near 1 gives nearly 8.
        float xRange = WorldIsometricUtil.isoBound.cellHalfWidth / 3f;
        float yRange = WorldIsometricUtil.isoBound.cellHalfHeight / 3f;

        float xHalfRange = WorldIsometricUtil.isoBound.cellHalfWidth / 6f;
        float yHalfRange = WorldIsometricUtil.isoBound.cellHalfHeight / 6f;

        // The type must change before the favorite and target maps are read below, since both
        // lookups key on model.getType().
        model.getEntity().setType(23);
        Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(23);
        // Copies the targeting settings from the catalog's type 23 model so the troop picks
        // targets the way that type does.
        model.setFavorite(tempModel.getFavorite());
        model.setFavoriteList(tempModel.getFavoriteList());
        model.setTarget(tempModel.getTarget());

        AttackResultInfo attackResultInfo = normalModeShabikhon.shabikhonScreen.attackResultInfo;

        BaseTroop baseTroop = new WildCowActor(new Vector2(x, y),
                model,
                null,
                CommonUtil.randomSafe.nextFloat() * xRange - xHalfRange,
                CommonUtil.randomSafe.nextFloat() * yRange - yHalfRange);

        WorldScreen.instance.gamePlayStage.addActor(baseTroop);

        baseTroop.place = getPlace();

        if (isAttacker()) {

            List<CharacterSupport> characterFavorite = normalModeShabikhon.shabikhonScreen.attackerModel.attackerFavoriteMap.get(model.getType());
            List<CharacterSupport> characterTarget = normalModeShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(model.getType());
            // The attacker maps for this type are initialised only when missing, so later drops of
            // the same type reuse them.
            if (characterFavorite == null) {
                normalModeShabikhon.initAttackerFavoriteTroop(model);
            }
            if (characterTarget == null) {
                normalModeShabikhon.initAttackerTargetTroop(model);
            }

            // Runs before the drop record is built, and uses the same attackResultInfo.
            normalModeShabikhon.initForOutRelease(attackResultInfo, model, baseTroop);

            DropTroopDetail dropTroopOutDetail = new DropTroopDetail();
            dropTroopOutDetail.id = baseTroop.sequenceId;
            // Time is stored as milliseconds elapsed since the attack started, not as a wall-clock
            // value.
            dropTroopOutDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
            dropTroopOutDetail.c = baseTroop.troopModel.getType();
            Vector2 vector2 = WorldIsometricUtil.toCellPathIndex(new Vector2(x, y));
            dropTroopOutDetail.pi = vector2.x;
            dropTroopOutDetail.pj = vector2.y;
            // Offsets are stored as fractions of a cell; an xOffset of 8 with cellWidth 96 is
            // saved as about 0.083.
            dropTroopOutDetail.ox = baseTroop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
            dropTroopOutDetail.oy = baseTroop.yOffset / WorldIsometricUtil.isoBound.cellHeight;

            // Keyed by sequenceId, so a second record with the same id would replace the first.
            attackResultInfo.getIdToDropTroopOut().put(baseTroop.sequenceId, dropTroopOutDetail);
        } else {
            // Defender-side troops skip all recording and go straight into defence mode with an
            // AI-chosen target.
            baseTroop.gotoDefenceMode();
            ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
        }

        // The troop already lives on gamePlayStage, so removing this effect actor leaves it
        // running.
        remove();
    }
}
