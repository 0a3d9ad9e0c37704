/*
 * Makes a melee troop that, when killed outside defence, splits into three weaker
 * MiniDiveSepidActor copies at its feet. onDead builds one Troop clone with a third of the
 * strength and power and two thirds of the speed, then spawns each copy with a random offset taken
 * from the game-play stage. Copies born inside the home get favourites and targets from the
 * attacker model, drop in with a short bounce and are announced by message 3003. Copies outside
 * are handed to initForOutRelease.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

import java.util.Random;

public class DiveSepidActor extends BaseTroop {

    public DiveSepidActor(final Vector2 positionVector, final Troop troopModel, final CharacterSupport place, final Float xO, final Float yO) {
        super(positionVector, troopModel, place, 1.9f, WorldIsometricUtil.isoBound.cellHeight * 0.9f, xO, yO);
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.11f, "");
        initIdleAnimate(0.1f, "");
        initRunAnimate(0.13f, "");
    }

    @Override
    protected void onDead() {
        // Picks one of three death sounds: nextInt(3) yields 0 to 2, so the file suffix runs from
        // 1 to 3.
        GameSoundEffectManager.play("sound/mard_die0" + (CommonUtil.randomNotSafe.nextInt(3) + 1) + ".mp3");
        // The status is read before super.onDead() runs, so the split check sees the value the
        // actor held while alive, whatever the parent's death handling does to the field.
        final StatusEnum statusEnum = this.statusEnum;
        super.onDead();
        if (statusEnum != StatusEnum.inDefence) {
            // One clone is shared by all three spawns. Integer division truncates: strength 100
            // becomes 33, and speed 100 becomes (int) 66.67 = 66.
            final Troop troopClone = new Troop(this.troopModel.getEntity());
            troopClone.setStrength(troopClone.getStrength() / 3);
            troopClone.setPower(troopClone.getPower() / 3);
            troopClone.setSpeed((int) (troopClone.getSpeed() * 0.6666667f));
            // Each spawn draws its own offsets in [-xOT, xO - xOT) and [-yOT, yO - yOT) from the
            // stage's random, scattering the spawns around the dead actor.
            final Random random = WorldScreen.instance.gamePlayStage.random;
            final float xO = WorldScreen.instance.gamePlayStage.xO;
            final float xOT = WorldScreen.instance.gamePlayStage.xOT;
            final float yO = WorldScreen.instance.gamePlayStage.yO;
            final float yOT = WorldScreen.instance.gamePlayStage.yOT;
            for (int i = 0; i < 3; i++) {
                // Each spawn starts at the dead actor's horizontal centre and foot height, that is
                // y plus zirePaOffset.
                final BaseTroop baseTroop = new MiniDiveSepidActor(new Vector2(
                        this.getX() + this.getWidth() / 2,
                        this.getY() + this.zirePaOffset), troopClone, null,
                        (random.nextFloat() * xO - xOT), (random.nextFloat() * yO - yOT));
                WorldScreen.instance.gamePlayStage.addActor(baseTroop);

                // The cast assumes the attack screen's UI stage is a UIStageAttackShabikhon; any
                // other stage type throws ClassCastException here.
                final NormalModeShabikhon normalModeShabikhon = ((UIStageAttackShabikhon) AttackShabikhonScreen.instance.getUiStage()).normalModeShabikhon;
                if (this.dropInHome) {
                    baseTroop.setPosition(this.getX() - baseTroop.getOriginX() - baseTroop.xOffset, this.getY() - baseTroop.getOriginY() - baseTroop.yOffset);
                    baseTroop.setFavorites(normalModeShabikhon.shabikhonScreen.attackerModel.attackerFavoriteInnerMap.get(baseTroop.troopModel.getType()));
                    baseTroop.setTargets(normalModeShabikhon.shabikhonScreen.attackerModel.attackerTargetMap.get(baseTroop.troopModel.getType()));

                    baseTroop.gotoIdleAct();
                    baseTroop.dropInHome = true;
                    final float dropHeight = WorldIsometricUtil.isoBound.cellHeight;
                    final BaseTroop baseTroops = baseTroop;
                    final SequenceAction sequenceAction = Actions.sequence();
                    // The first moveTo has no duration, so the spawn jumps one cell height up at
                    // once. The second falls back over 0.062 s with swingOut, and only then is a
                    // new target sought.
                    sequenceAction
                            .addAction(Actions.moveTo(baseTroop.getX(), baseTroop.getY() + dropHeight));
                    sequenceAction.addAction(Actions.moveTo(baseTroop.getX(), baseTroop.getY(), 0.062f, Interpolation.swingOut));
                    sequenceAction.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ShabikhonAI.getInstance().findNewTarget(baseTroops);
                        }
                    }));
                    baseTroop.setCurrentAction(sequenceAction);
                    baseTroop.addAction(baseTroop.getCurrentAction());
                    baseTroop.statusEnum = StatusEnum.inAttack;
                    MessageManager.getInstance().dispatchMessage(3003, baseTroop);
                    baseTroop.addListeners();
                    GameSoundEffectManager.play("sound/POP.mp3");
                } else {
                    normalModeShabikhon.initForOutRelease(normalModeShabikhon.shabikhonScreen.attackResultInfo, troopClone, baseTroop);
                    WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                }
            }
        }
    }

    @Override
    public String attSoundKey() {
        // Chooses between two sword sounds with equal chance.
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/sshamshir.mp3" : "sound/sshamshir2.mp3";
    }
}
