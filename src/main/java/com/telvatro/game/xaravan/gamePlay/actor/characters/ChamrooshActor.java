/*
 * A flying troop that bobs in the air, keeps a shadow image on GroundEffectStage under itself, and
 * fires ChamrooshShotActor projectiles at its target on a repeating timer. The constructor builds
 * one fire runnable and starts the bobbing loop. positionChanged keeps the shadow under the actor,
 * and remove takes the shadow off its own stage. Paths come from the air path finder, and the
 * inherited jump is overridden to do nothing.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class ChamrooshActor extends BaseTroop {
    /**
     * It is built once, so every getFireRunnable call returns the same runnable and the same
     * lastShoot value.
     */
    private final Runnable fireRunnable;
    /**
     * The shadow lives on GroundEffectStage rather than this actor's parent, so remove must take
     * it off separately.
     */
    private Image shadow;

    public ChamrooshActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 0.85F,
                0, xO, yO);

        shadow = new Image(UIAssetManager.getGameUI().findRegion("shadow"));
        fireRunnable = makeFireRunnable();
        initC();
    }


    @Override
    public Runnable getFireRunnable() {
        return fireRunnable;
    }


    private Runnable makeFireRunnable() {

        return new Runnable() {
            // Time of the last shot in milliseconds. It persists across fire calls, so retargeting
            // can't skip the remaining cooldown.
            long lastShoot = 0;

            @Override
            public void run() {
                if (target != null) {
                    // The first wait is whatever is left of the fire speed in seconds. With fire
                    // speed 1.5 and the last shot 600 ms ago this gives 0.9. The first shot
                    // (lastShoot 0) or a long gap gives 0.
                    float remainingTimeToNextShoot = Math.max(0, troopModel.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
                    actArrow = getActArrowByTarget();
                    gotoAttackAct();
                    reInitDelay();
                    // After that first wait, each loop spawns a shot and waits delay in parallel,
                    // so shots repeat every delay seconds until the current action is replaced.
                    setCurrentAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            elapsedTime = 0;
                            lastShoot = TimeUtil.currentTimeMillis();
                            // The target is checked again here because it can become null while
                            // the delays run.
                            if (target != null) {
                                ChamrooshShotActor shootActor = makeShootActor();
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
        hOffset = WorldIsometricUtil.isoBound.cellHeight * 1.1F;
        // The shadow is 1/1.7 of the actor's width, and sin40 times that in height to sit flat on
        // the isometric ground. A width of 85 gives 50 by about 32.1.
        float shW = (getWidth() / 1.7F);
        shadow.setSize(shW, Constants.sin40 * shW);
        GroundEffectStage.instance.addActor(shadow);
        setShadowPosition();
        // The random start of 0.1 to 5.0 seconds staggers the loop per actor. Each cycle is then
        // an AirMoveAction of -cellHalfHeight/2.5 over 0.21 s and one of +cellHalfHeight/2.5 over
        // 0.58 s.
        float delayTime = (CommonUtil.randomNotSafe.nextInt(50) + 1) / 10F;
        addAction(Actions.sequence(Actions.delay(delayTime), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                new AirMoveAction(-WorldIsometricUtil.isoBound.cellHalfHeight / 2.5F, 0.21F, Interpolation.pow2),
                new AirMoveAction(WorldIsometricUtil.isoBound.cellHalfHeight / 2.5F, .58F, Interpolation.pow2)))));

    }

    @Override
    public void attackEffect() {
        super.attackEffect();
    }

    void setShadowPosition() {
        // Placement is skipped while shadow is still unassigned.
        if (shadow != null) {
            // The shadow is anchored by its bottom centre at the actor's horizontal origin and
            // bottom y.
            shadow.setPosition(getX() + getOriginX(), getY(), Align.bottom);
        }
    }


    private ChamrooshShotActor makeShootActor() {
        return new ChamrooshShotActor(this, target) {
            @Override
            protected void onArrowHitTarget(CharacterSupport enemy) {
                // Damage is the troop power times pow, applied through changeLife when the shot's
                // flight ends.
                enemy.changeLife(troopModel.getPower() * pow);
            }
        };
    }


    /**
     * Left empty, so this flying actor never performs the inherited jump.
     */
    @Override
    public void jump() {
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        setShadowPosition();
    }


    @Override
    public boolean remove() {
        shadow.remove();
        return super.remove();
    }



    @Override
    protected void initAnimate() {
        // The attack animation loops, matching the endlessly repeating shot action.
        initAttackAnimate(0.11F, Animation.PlayMode.LOOP, "");
        initIdleAnimate(0.11F, "");
        initRunAnimate(0.11F, "");
    }


    @Override
    public String attSoundKey() {
        if (CommonUtil.randomNotSafe.nextBoolean()) {
        }
        return "sound/food.mp3";
    }

    @Override
    public TiledSmoothableGraphPath<FlatTiledNode> findPathByPosition(Position newPosition) {
        // The path is computed with PathUtil.getNewPathAir from the current position, stored with
        // setPath, and returned.
        Position position = getPosition();
        setPath(PathUtil.getNewPathAir(position, newPosition));
        return getPath();
    }
}
