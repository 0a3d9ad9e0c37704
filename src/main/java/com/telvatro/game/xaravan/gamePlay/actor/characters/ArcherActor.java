/*
 * An archer troop whose fire runnable starts an endless shooting loop at the current target, paced
 * by the delay action and held back until the fire interval since the last shot has passed. Each
 * shot is an ArcherShotActor placed beside the archer that deals power times pow on arrival. In a
 * tower the archer instead idles forever, turning to a random direction and flip after each random
 * delay.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class ArcherActor extends BaseTroop {
    /**
     * Built once so its lastShoot counter survives every restart of the shooting loop.
     */
    private final Runnable fireRunnable;

    public ArcherActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 1.0f, WorldIsometricUtil.isoBound.cellHalfHeight * 0.75f,xO,yO);
        fireRunnable = makeFireRunnable();
    }

    @Override
    public Runnable getFireRunnable() {
        return fireRunnable;
    }

    private Runnable makeFireRunnable() {
        return new Runnable() {
            long lastShoot = 0;

            @Override
            public void run() {
                if (target != null) {
                    // Elapsed millis are divided by 1000 before subtracting from fireSpeed; with
                    // fireSpeed 1.0 and the last shot 400 ms ago the loop waits 0.6, and never
                    // less than 0.
                    float remainingTimeToNextShoot=Math.max(0,troopModel.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot)/1000f);
                    actArrow=getActArrowByTarget();
                    gotoAttackAct();
                    reInitDelay();
                    // Each repeat fires at once and then lasts as long as the delay action, so
                    // delay sets the gap between later shots.
                    setCurrentAction(
                            Actions.delay(remainingTimeToNextShoot,Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    elapsedTime = 0;
                                    long currentTimeMillis = TimeUtil.currentTimeMillis();
                                    // Recording lastShoot here lets the next restart of the loop
                                    // work out how much of the interval is left.
                                    lastShoot = currentTimeMillis;
                                    // A shot is made only if a target is still set when the repeat
                                    // fires.
                                    if (target != null) {
                                        ArcherShotActor shootActor = makeShootActor();
                                        // Added to the archer's parent rather than as a child, so
                                        // the shot uses the same coordinates as the archer.
                                        getParent().addActor(shootActor);
                                    }
                                }
                            }), delay)))
                    );
                    addAction(getCurrentAction());

                }
            }
        };
    }

    private ArcherShotActor makeShootActor() {
        return new ArcherShotActor(this, target) {

            @Override
            protected void onArrowHitTarget(CharacterSupport enemy) {
                // Damage is power times pow, applied to the shot's stored target.
                enemy.changeLife(troopModel.getPower() * pow);
            }

        };
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.10f, Animation.PlayMode.NORMAL, "");
        initIdleAnimate(0.21f, "");
        initRunAnimate(0.07f, "");
    }

    public void gotoOnTowerAction() {
        setCurrentAction(onTowerAction());
        addAction(getCurrentAction());
        statusEnum = StatusEnum.inTower;
    }

    private Action onTowerAction() {
        SequenceAction seq = Actions.sequence();
        // Waits a random time between 6000 and 15000 before each turn.
        seq.addAction(new RandomDelayAction(6000, 15000));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Picks any ArrowEnum direction by a random index into values().
                actArrow.lastArrowEnum = ArrowEnum.values()[CommonUtil.randomNotSafe.nextInt(ArrowEnum.values().length)];
                actArrow.flip = CommonUtil.randomNotSafe.nextBoolean();
                gotoIdleAct();
            }
        }));
        return Actions.repeat(RepeatAction.FOREVER, seq);
    }

    @Override
    public String attSoundKey() {
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/kaman3.mp3" : "sound/kaman2.mp3";
    }

    @Override
    protected void onDead() {
        GameSoundEffectManager.play("sound/zan_die0" + (CommonUtil.randomNotSafe.nextInt(4) + 1) + ".mp3");
        super.onDead();
    }
}
