/*
 * Defends by spawning troops instead of firing projectiles. sDeposit counts soldiers ready to
 * release, and sList holds the ones already spawned. While an enemy is set, each fire-speed period
 * releases the whole deposit, 0.1 s apart, alternating between ShamshirzanActor and ArcherActor.
 * When a message with code 112 names a soldier in sList, that soldier is dropped and a repeating
 * timer adds one soldier back to the deposit every speed seconds while deposit plus live soldiers
 * stay below capacity. onDead and remove both cancel that timer.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArcherActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ShamshirzanActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SoldierTower extends TowerBuildingActor implements Movable, OutVillage {

    public Integer sDeposit;
    protected List<BaseTroop> sList = new ArrayList<>();
    /**
     * Refill interval in seconds for fillCapTask. For example, an attack speed of 10 gives 15 s.
     */
    int speed = 0;
    boolean flag = true;
    /**
     * Each tick adds at most one soldier and only below capacity. For example, with capacity 5, 3
     * live soldiers and a deposit of 1, the deposit becomes 2. The task keeps running even when
     * full; only cancel() stops it.
     */
    private final Timer.Task fillCapTask = new Timer.Task() {
        @Override
        public void run() {
            if (sDeposit + sList.size() < attackModel.getCapacity())
                sDeposit++;
        }
    };
    long lastShoot = 0;

    public SoldierTower(Model tower) {
        super(tower);
        speed = 25 - attackModel.getSpeed();
        damageType = DamageTypeEnum.troop;
        init();
        // The tower starts with a full deposit, set after init().
        sDeposit = attackModel.getCapacity();
    }


    @Override
    protected void onDead() {
        fillCapTask.cancel();
        super.onDead();
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // a soldier of this tower died: free its place and refill over time
        if (msg.message == 112) {
            // Only soldiers this tower spawned are handled. The isScheduled check stops extra
            // refill schedules from stacking up.
            if (sList.indexOf(msg.extraInfo) > -1) {
                sList.remove(msg.extraInfo);
                if (!fillCapTask.isScheduled()) Timer.schedule(fillCapTask, speed, speed);
            }
        }
        return super.handleMessage(msg);
    }

    public void createSoldier() {
        WorldScreen instance = WorldScreen.instance;
        Random random = instance.gamePlayStage.random;
        float xO = instance.gamePlayStage.xO;
        float xOT = instance.gamePlayStage.xOT;
        float xO1 = instance.gamePlayStage.yO;
        float yO = instance.gamePlayStage.yOT;

        Troop t = instance.gameInfo.findTroop(11);
        // flag picks both the troop id looked up and the actor class built.
        if (!flag) t = instance.gameInfo.findTroop(12);

        // If no troop is found, nothing is spawned, flag does not flip and sList is unchanged.
        if (t != null) {
            CellInfo cellInfo = WorldIsometricUtil.toCellInfo(getModel().getPosition());
            BaseTroop baseCharacter;
            if (flag) {
                // The soldier spawns at the tower's cell with a random offset in [-xOT, xO - xOT)
                // horizontally. For example, xO 20 and xOT 10 give an offset in [-10, 10).
                baseCharacter = new ShamshirzanActor(new Vector2(cellInfo.x, cellInfo.y), t, this,
                        random.nextFloat() * xO - xOT,
                        random.nextFloat() * xO1 - yO);
            } else {
                baseCharacter = new ArcherActor(new Vector2(cellInfo.x, cellInfo.y), t, this,
                        random.nextFloat() * instance.gamePlayStage.xO - xOT,
                        random.nextFloat() * xO1 - yO);
            }
            // The flip happens only after a spawn succeeds, so the soldier types alternate.
            flag = !flag;
            baseCharacter.gotoDefenceMode();
            baseCharacter.gotoIdleAct();

            instance.gamePlayStage.addActor(baseCharacter);

            //gotoAttack
            ShabikhonAI.getInstance().findAggressorAttackToTarget(baseCharacter);

            sList.add(baseCharacter);
        }
    }

    @Override
    public boolean remove() {
        if (fillCapTask != null) {
            // This cancel stops the refill timer from ticking for a tower that is off the stage.
            fillCapTask.cancel();
        }
        return super.remove();
    }

    @Override
    protected void enemyMoveToArrayAct(BaseCharacter att) {
        enemySet.add(att);
        if (enemy == null) {
            enemy = att;
            runAttackAction();
        }
    }

    @Override
    protected void enemySelectedMoveOutArray() {
        // The next enemy is the first one the set iterates. If the set is empty, defence stops.
        enemySet.remove(enemy);
        if (enemySet.size() > 0) {
            for (CharacterSupport characterSupport : enemySet) {
                enemy = characterSupport;
                break;
            }
        } else {
            super.stopDefence();
        }
    }

    @Override
    protected void runAttackAction() {
        // Clearing actions first means a restart replaces the previous loop instead of running
        // beside it.
        clearActions();
        // The first wave waits out what is left of the fire speed since the last release. For
        // example, with a fire speed of 3 s and a last release 1.2 s ago, the wait is 1.8 s. The
        // wait is never negative.
        float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
        if (enemy != null) {
            addAction(delay(remainingTimeToNextShoot,
                    repeat(RepeatAction.FOREVER, parallel(
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    if (enemy != null) {
                                        // lastShoot is recorded only when there are soldiers to
                                        // release.
                                        if (sDeposit > 0) {
                                            lastShoot = TimeUtil.currentTimeMillis();
                                        }
                                        // The repeat count is read from sDeposit now, and then the
                                        // deposit is zeroed. For example, a deposit of 3 spawns
                                        // soldiers at 0, 0.1 and 0.2 s.
                                        addAction(repeat(sDeposit,
                                                sequence(
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                createSoldier();
                                                            }
                                                        }),
                                                        delay(0.1f)
                                                )
                                        ));
                                        sDeposit = 0;
                                    }
                                }
                            }),
                            delay(attackModel.getFireSpeed()))
                    ))
            );
        }
    }
}
