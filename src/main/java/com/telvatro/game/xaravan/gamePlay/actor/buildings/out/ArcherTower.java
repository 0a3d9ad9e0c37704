/*
 * Defensive tower that puts one archer actor on its roof, or two once its level is above 3, and
 * ties them to the tower's lifetime, position and state. While attacking, a repeating action
 * creates an ArcherTowerShootActor per cooldown, plays the attack sound and turns the archers
 * toward the target. The shot's hit callback applies damage, doubled against CataferacketActor.
 * The archers are added to the stage rather than to the tower, so initMakeSprite, positionChanged,
 * stopDefence, onDead and remove each update them by hand.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArcherActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CataferacketActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

import java.util.Random;

public class ArcherTower extends TowerBuildingActor implements Movable, OutVillage {
    ArcherActor archerActor;
    ArcherActor archerActor2;
    /**
     * Time of the last shot in milliseconds, kept so a restarted attack waits out the remaining
     * cooldown.
     */
    long lastShoot = 0;

    public ArcherTower(Model tower) {
        super(tower);
        damageType = DamageTypeEnum.single;
        initT();
    }

    private void initT() {
        showGrass = true;
        // initCharacter runs after init and reads the tower's position, width and level to place
        // the archers.
        init();
        initCharacter();
    }

    @Override
    public void initMakeSprite() {
        // While the tower is under construction, the archers are taken off the stage root (matched
        // by identity) before the sprite is rebuilt.
        if (statusEnum == StatusEnum.inBuilding) {
            WorldScreen.instance.gamePlayStage.getRoot().getChildren().removeValue(archerActor, true);
            if (archerActor2 != null)
                WorldScreen.instance.gamePlayStage.getRoot().getChildren().removeValue(archerActor2, true);
        }
        super.initMakeSprite();
    }

    private void initCharacter() {
        Troop troop = (Troop) GameCatalog.getInstance().getModelInstance(12);
        Random random = WorldScreen.instance.gamePlayStage.random;
        float xO = WorldScreen.instance.gamePlayStage.xO;
        float xOT = WorldScreen.instance.gamePlayStage.xOT;
        float yO = WorldScreen.instance.gamePlayStage.yO;
        float yOT = WorldScreen.instance.gamePlayStage.yOT;

        // Each archer gets random offsets drawn from the stage's xO/xOT and yO/yOT values.
        archerActor = new ArcherActor(new Vector2(0, 0), troop, this, random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
        archerActor.setOriginY(-getWidth());
        archerActor.yOffset = 0;
        archerActor.xOffset = 0;
        Vector2 archerTowerCenter = getCenterVector();
        archerActor.setPosition(archerTowerCenter.x - archerActor.getOriginX(), archerTowerCenter.y);
        WorldScreen.instance.gamePlayStage.addActor(archerActor);
        archerActor.gotoOnTowerAction();
        // Above level 3 the first archer shifts left by 1.4 times its origin x, and a second
        // archer is placed left by origin x / 2.8; both get the 1.004 factor on y. E.g. origin x
        // 20 puts them 28 and about 7.1 pixels left of center.
        if (model.getLevel() > 3) {
            archerActor.setPosition(archerTowerCenter.x - archerActor.getOriginX() * 1.4f, archerTowerCenter.y * 1.004f);
            archerActor2 = new ArcherActor(new Vector2(0, 0), troop, this, random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
            archerActor2.setOriginY(-getWidth());
            archerActor2.yOffset = 0;
            archerActor2.xOffset = 0;
            archerTowerCenter = getCenterVector();
            archerActor2.setPosition(archerTowerCenter.x - archerActor2.getOriginX() / 2.8f, archerTowerCenter.y * 1.004f);
            WorldScreen.instance.gamePlayStage.addActor(archerActor2);
            archerActor2.gotoOnTowerAction();
        }

    }

    @Override
    protected void runAttackAction() {
        // Seconds left in the cooldown, floored at zero; e.g. fireSpeed 1.5 with the last shot 1 s
        // ago waits 0.5 s.
        float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
        // Each repeat fires at once, then the parallel delay holds the loop for fireSpeed seconds.
        addAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting elapsedTime restarts the archers' animations for this shot.
                        archerActor.elapsedTime = 0;
                        if (archerActor2 != null)
                            archerActor2.elapsedTime = 0;
                        ArcherTowerShootActor shootActor = makeShootActor();
                        getParent().addActor(shootActor);
                        lastShoot = TimeUtil.currentTimeMillis();
                        GameSoundEffectManager.play(archerActor.attSoundKey());
                        if (archerActor != null) {
                            // Each archer's arrow direction comes from the cell positions of the
                            // shot's target and tower; statusEnum is set to inTower after
                            // gotoAttackAct.
                            archerActor.actArrow = archerActor.getActArrow(WorldIsometricUtil.toCellPosition(shootActor.targetPos), WorldIsometricUtil.toCellPosition(shootActor.towerPos));
                            archerActor.gotoAttackAct();
                            archerActor.statusEnum = StatusEnum.inTower;
                        }
                        if (archerActor2 != null) {
                            archerActor2.actArrow = archerActor2.getActArrow(WorldIsometricUtil.toCellPosition(shootActor.targetPos), WorldIsometricUtil.toCellPosition(shootActor.towerPos));
                            archerActor2.gotoAttackAct();
                            archerActor2.statusEnum = StatusEnum.inTower;
                        }
                    }
                }), Actions.delay(model.getFireSpeed())))));


    }

    private ArcherTowerShootActor makeShootActor() {
        return new ArcherTowerShootActor(this, (BaseCharacter) enemy) {
            @Override
            protected void onArrowHitTarget(BaseCharacter enemy) {
                // Damage is power times pow, doubled for CataferacketActor; e.g. power 10 and pow
                // 1.5 give 15, or 30.
                if (enemy instanceof CataferacketActor) {
                    enemy.changeLife(attackModel.getPower() * 2 * pow);
                } else {
                    enemy.changeLife(attackModel.getPower() * pow);
                }
            }
        };
    }


    @Override
    protected void onDead() {
        // The archers sit on the stage, so they are removed here before the tower's own death
        // handling.
        if (archerActor != null)
            archerActor.remove();
        if (archerActor2 != null)
            archerActor2.remove();
        super.onDead();
    }

    @Override
    protected void stopDefence() {
        // The archers return to idle when the tower stops defending.
        if (archerActor2 != null)
            archerActor2.gotoIdleAct();
        if (archerActor != null)
            archerActor.gotoIdleAct();
        super.stopDefence();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Keeps the archers on the roof whenever the tower moves. With two archers, the first is
        // placed again with an offset of one origin x and the 1.004 y factor.
        if (archerActor != null) {
            Vector2 vector = getCenterVector();
            archerActor.setPosition(vector.x - archerActor.getOriginX(), vector.y);
        }
        if (archerActor2 != null) {
            Vector2 vector = getCenterVector();
            archerActor.setPosition(vector.x - archerActor.getOriginX() * 1, vector.y * 1.004f);
            archerActor2.setPosition(vector.x - archerActor2.getOriginX() / 2.8f, vector.y * 1.004f);
        }
    }

    @Override
    public boolean remove() {
        // Clearing the fields makes the later null checks in onDead, stopDefence and
        // positionChanged skip archers that are already gone.
        if (archerActor != null) {
            archerActor.remove();
            archerActor = null;
        }
        if (archerActor2 != null) {
            archerActor2.remove();
            archerActor2 = null;
        }
        return super.remove();
    }

    public Vector2 getCenterVector() {
        // Roof height grows with level in cellHeight units, and any level other than 1, 2 or 3
        // uses 3.17. E.g. cellHeight 32 at level 2 gives y + 94.08.
        if (model.getLevel() == 1)
            return new Vector2(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHeight * 2.84f);
        else if (model.getLevel() == 2)
            return new Vector2(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHeight * 2.94f);
        else if (model.getLevel() == 3)
            return new Vector2(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHeight * 3.16f);
        else {

            return new Vector2(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHeight * 3.17f);
        }
    }

    @Override
    public void newObjectCreateOnBuy() {
        super.newObjectCreateOnBuy();
        // Adds the archers back to the stage after a purchase; the second is added only above
        // level 3.
        WorldScreen.instance.gamePlayStage.addActor(archerActor);
        if (model.getLevel() > 3)
            WorldScreen.instance.gamePlayStage.addActor(archerActor2);
    }
}
