/*
 * Models a flying troop that shoots projectiles at its current target, bobs in a looping hover and
 * keeps a ground shadow under itself. When it dies outside defence status, it drops an egg that
 * bursts into area damage. The constructor builds the fire runnable once and then calls initC,
 * which places the shadow on GroundEffectStage and starts the hover loop after a random delay.
 * When a target exists, the fire runnable first waits out whatever is left of the fire-speed
 * cooldown since the last shot. It then repeats a shot forever, and each shot spawns a
 * MiniBDShotActor. The shadow follows every positionChanged call, and paths come from the air path
 * finder.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashSet;
import java.util.Set;

public class MiniBallDragon extends BaseTroop {

    /**
     * Built once in the constructor and returned by getFireRunnable, so every run shares the same
     * lastShoot timestamp.
     */
    private final Runnable fireRunnable;
    /**
     * This image lives on GroundEffectStage, not under this actor, so it has to be moved and
     * removed by hand (see setShadowPosition and remove).
     */
    private Image shadow = new Image(UIAssetManager.getGameUI().findRegion("shadow"));
    /**
     * Cleared on the first death outside defence status, so the egg sequence in onDead runs at
     * most once.
     */
    boolean deadFlag = true;

    public MiniBallDragon(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 1.18f, 0, xO, yO);
        fireRunnable = makeFireRunnable();
        initC();
    }

    @Override
    public Runnable getFireRunnable() {
        return fireRunnable;
    }

    private Runnable makeFireRunnable() {
        return new Runnable() {
            // Time of the latest shot in milliseconds; 0 means no shot has been fired yet.
            long lastShoot = 0;

            @Override
            public void run() {
                if (target != null) {
                    // Cooldown still left, in seconds. With a fire speed of 2 s and a last shot
                    // 500 ms ago, this gives 2 - 0.5 = 1.5 s. With lastShoot at 0 the elapsed time
                    // is huge, so Math.max clamps the wait to 0 and the first shot fires at once.
                    float remainingTimeToNextShoot = Math.max(0, troopModel.getFireSpeed() - ((TimeUtil.currentTimeMillis() - lastShoot) / 1000f));
                    actArrow = getActArrowByTarget();
                    gotoAttackAct();
                    reInitDelay();
                    // After the first wait, each loop pass runs the shot in parallel with the
                    // `delay` action, so the gap between shots is the length of that delay.
                    setCurrentAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    elapsedTime=0;
                                    long currentTimeMillis = TimeUtil.currentTimeMillis();
                                    lastShoot = currentTimeMillis;
                                    // The target is checked again because it can become null
                                    // during the waits. In that case no shot is made, but the loop
                                    // keeps running.
                                    if (target != null) {
                                        MiniBDShotActor shootActor = makeShootActor();
                                        // The projectile is added to the same parent group as the
                                        // dragon.
                                        getParent().addActor(shootActor);
                                    }
                                }
                            }), delay))));
                    addAction(getCurrentAction());
                }
            }
        };
    }

    private void initC() {
        // The flying height is set to 1.1 cell heights.
        hOffset = WorldIsometricUtil.isoBound.cellHeight * 1.1f;
        // The shadow width is the actor width divided by 1.7, so a width of 100 gives about 58.8;
        // its height is that width scaled by Constants.sin40.
        float shW = getWidth() / 1.7f;
        shadow.setSize(shW, Constants.sin40 * shW);
        GroundEffectStage.instance.addActor(shadow);
        setShadowPosition();

        // nextInt(50) gives 0..49, so the start delay ranges from 0.1 to 5.0 s in steps of 0.1 s,
        // staggering the hover of troops created together.
        float delayTime = (CommonUtil.randomNotSafe.nextInt(50) + 1) / 10f;
        // The two AirMoveActions use opposite amounts of cellHalfHeight / 2.5, taking 0.21 s and
        // 0.58 s, and repeat forever.
        addAction(Actions.sequence(
                        Actions.delay(delayTime),
                        Actions.repeat(RepeatAction.FOREVER,
                                Actions.sequence(
                                        new AirMoveAction(-WorldIsometricUtil.isoBound.cellHalfHeight / 2.5f, 0.21f, Interpolation.pow2),
                                        new AirMoveAction(WorldIsometricUtil.isoBound.cellHalfHeight / 2.5f, 0.58f, Interpolation.pow2)
                                )
                        )
                )
        );

    }

    @Override
    public void attackEffect() {
        super.attackEffect();
    }

    /**
     * The shadow is centred on the actor's origin x with its bottom at the actor's y. shadow is
     * still null if this runs from BaseTroop's constructor, because field initializers run after
     * super().
     */
    void setShadowPosition() {
        if (shadow != null)
            shadow.setPosition(getX() + getOriginX(), getY(),Align.bottom);
    }


    /**
     * Each projectile captures the current target, and on hit it deals power times pow to the
     * target it reports.
     */
    private MiniBDShotActor makeShootActor() {
        return new MiniBDShotActor(this, target) {
            @Override
            protected void onArrowHitTarget(CharacterSupport damagedTarget) {
                damagedTarget.changeLife(troopModel.getPower() * (pow));
            }
        };
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        setShadowPosition();
    }

    /**
     * The shadow sits on another stage, so removing this actor would not take it away.
     */
    @Override
    public boolean remove() {
        if (shadow != null)
            shadow.remove();

        return super.remove();
    }

    @Override
    public void jump() {
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.11f, Animation.PlayMode.LOOP, "");
        initIdleAnimate(0.11f, "");
        initRunAnimate(0.11f, "");
    }

    /**
     * In defence status this is a plain base death. Otherwise, only the first time: clearActions
     * stops firing and hovering, and an egg drops from the dragon by hOffset / 1.4 in 0.2 s. The
     * base death then runs, the egg pulses 8 times (8 × 0.24 s = 1.92 s), grows to 1.35 and fades.
     * After that it applies area damage, particles and sound, and is removed 2 s later, while the
     * shadow shrinks and fades.
     */
    @Override
    protected void onDead() {
        if (statusEnum == StatusEnum.inDefence) {
            super.onDead();
        } else if (deadFlag) {
            clearActions();
            deadFlag = false;

            final Image egg = new Image(new SpriteDrawable(textureAtlas.createSprite("tokhm")));
            egg.setHeight(WorldIsometricUtil.isoBound.cellHalfWidth * 1.2f);
            egg.setWidth(egg.getHeight() / 1.4155844f);
            egg.setPosition(getX(), getY());
            // The bottom origin makes the pulses and the final scale grow upward from the egg's
            // base.
            egg.setOrigin(Align.bottom);
            getStage().addActor(egg);

            egg.addAction(Actions.sequence(Actions.moveBy(0, -(hOffset / 1.4f), 0.2f, Interpolation.linear),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The qualified super call runs the base death as soon as the
                                    // egg lands, while the egg keeps animating on its own stage.
                                    MiniBallDragon.super.onDead();
                                }
                            }),
                            Actions.repeat(8, Actions.sequence(Actions.scaleTo(1, 1.2f, 0.12f), Actions.scaleTo(1, 1, 0.12f))),
                            Actions.scaleTo(1.35f, 1.35f, 0.1f),
                            Actions.fadeOut(0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The blast is centred on the dragon's getX/getY at this
                                    // moment, not on the egg.
                                    onBallHitTarget(getX(), getY());
                                    ParticleActor particleActor = new ParticleActor("particles/bloop");
                                    particleActor.setPosition(egg.getX() + egg.getOriginX(), egg.getY() + egg.getOriginY());
                                    egg.getStage().addActor(particleActor);
                                    GameSoundEffectManager.play("sound/EXPL.mp3");
                                }
                            }),
                            Actions.delay(2, Actions.removeActor())
                    )
            );

            shadow.addAction(
                    Actions.sequence(
                            Actions.delay(0.2f),
                            Actions.parallel(
                                    Actions.scaleTo(0.1f, 0.1f, 0.3f),
                                    Actions.alpha(0, 0.4f)
                            )
                    )
            );
        }
    }

    /**
     * Collects targets, favorites and the values of mapTypes entry 9 into a set, so an actor
     * listed twice is hit once. Each actor within 4 × gridVatar takes power × 15 × pow. When
     * targets is null, nothing happens, including no sound and no camera shake.
     */
    private void onBallHitTarget(float xT, float yT) {
        if (this.targets != null) {
            Set<CharacterSupport> arrayList = new HashSet<>(this.targets);
            arrayList.addAll(getFavorites());
            arrayList.addAll(WorldScreen.instance.gamePlayInfo.mapTypes.get(9).values());

            for (CharacterSupport enemy : arrayList) {
                // Both y values are divided by sin40 before measuring, so the radius is compared
                // on an unflattened ground plane.
                float dst = Vector2.dst(xT, yT / Constants.sin40, enemy.getX() + enemy.getOriginX(), (enemy.getY() + enemy.getOriginY()) / Constants.sin40);
                if (dst <= WorldIsometricUtil.isoBound.gridVatar * 4) {
                    enemy.changeLife(troopModel.getPower() * 15 * pow);
                }
            }
            GameSoundEffectManager.play(attSoundKey());
            WorldScreen.instance.gestureListener.shakeCamera();

        }
    }

    @Override
    public String attSoundKey() {
        if (CommonUtil.randomNotSafe.nextBoolean()) {
        }
        return "sound/food.mp3";
    }

    /**
     * The path is built by the air path finder from the current position, stored with setPath, and
     * returned.
     */
    @Override
    public TiledSmoothableGraphPath<FlatTiledNode> findPathByPosition(Position newPosition) {
        Position position = getPosition();
        setPath(PathUtil.getNewPathAir(position, newPosition));
        return getPath();
    }

}
