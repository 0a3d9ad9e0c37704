/*
 * Fires one balloon shot from a balloon actor to a point near a target and tells the subclass when
 * it lands. The constructor fixes a jittered ground point and queues a single timed action.
 * Scene2d actions move the actor's x/y toward that point, while two nested TemporalActions write
 * the height fields `arrowYOffset` and `projectileYMotionOffset`. Each `act` then rebuilds a 3D
 * position from those values and projects it onto the isometric screen plane to place and rotate
 * the sprite. After the flight it runs `onArrowHitTarget`, then fades out and removes itself.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.tool.MyParticleEffect;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.telvatro.game.xaravan.util.constants.Constants.cos40;
import static com.telvatro.game.xaravan.util.constants.Constants.r;
import static com.telvatro.game.xaravan.util.constants.Constants.sin40;
import static com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil.isoBound;

public abstract class BallonShotActor extends Actor {
    /**
     * Air targets are aimed this far above the ground; ground targets use height 0, so the shot
     * drops from `ballonHeight` to the ground.
     */
    private static final float airTargetHeight = 3f * isoBound.gridVatar;
    private static final float ballonHeight = 2.52f * isoBound.gridVatar;
    private static final float arrowLen = 0.23f * isoBound.gridVatar;
    float projectileYMotionOffset = 0;
    float arrowYOffset = 0;
    private MyParticleEffect changeLifeParticle;


    private BalloonActor balloonActor;
    private CharacterSupport target;
    private Vector2 targetPos;
    private Vector2 position;
    private Vector3 position3;
    Sprite currentFrame;
    Vector3 arrowOldPos;

    public BallonShotActor(BalloonActor balloonActor, CharacterSupport target) {
        this.balloonActor = balloonActor;
        this.target = target;
        // The catalog's attack type for the target's model type picks the end height of the
        // flight.
        EntityAttackType enemyType = GameCatalog.getInstance().getEntityType().get(target.getModel().getType()).getEntType();
        float targetHeight = (enemyType == EntityAttackType.AIR) ? airTargetHeight : 0;
        Vector2 ballonPos = new Vector2(balloonActor.getX() + balloonActor.getOriginX(), balloonActor.getY() + balloonActor.getOriginY());
        // Undoes the isometric squash by dividing screen y by sin40, so motion and height live in
        // an unprojected 3D space.
        Vector3 ballonPos3 = new Vector3(ballonPos.x, ballonPos.y / sin40, ballonHeight);
        // Each shot lands at a random offset inside one cell around the target's origin.
        // `nextInt(cellWidth) - cellHalfWidth` gives a value from -cellHalfWidth up to just under
        // +cellHalfWidth.
        targetPos = new Vector2(
                target.getX() + target.getOriginX() + (CommonUtil.randomNotSafe.nextInt((int) isoBound.cellWidth) - isoBound.cellHalfWidth),
                target.getY() + target.getOriginY() + (CommonUtil.randomNotSafe.nextInt((int) isoBound.cellHeight) - isoBound.cellHalfHeight)
        );
        this.position = ballonPos.cpy();
        this.position3 = ballonPos3.cpy();

        setPosition(ballonPos.x, ballonPos.y);
        // The shot starts invisible and fades in through the first branch of `makeFireAction`.
        getColor().a = 0f;
        currentFrame = DynamicAsset.getInstance().getCombineAtlas().createSprite("balonshot");
        fixOrigin(currentFrame);
        float flyDuration = 0.7f;
        addAction(makeFireAction(flyDuration, targetHeight));
    }

    /**
     * All branches of the inner `parallel` start together. The three `balloonActor` sprite swaps
     * at 0.07s, 0.18s and 0.35s animate the balloon's firing pose and hide, then restore, its
     * loaded shot sprite. Movement, height change and arc all share `flyDuration`, so they end on
     * the same frame. The impact branch waits the same duration before it runs.
     */
    private Action makeFireAction(float flyDuration, float targetHeight) {
        return sequence(
                parallel(
                        delay(0.06f, alpha(1f, 0.14f)),
                        delay(0.07f, run(new Runnable() {
                            @Override
                            public void run() {
                                balloonActor.bIdle = DynamicAsset.getInstance().getCombineAtlas().createSprite("balon02");
                                balloonActor.balonshot = null;
                            }
                        })),
                        delay(0.18f, run(new Runnable() {
                            @Override
                            public void run() {
                                balloonActor.bIdle = DynamicAsset.getInstance().getCombineAtlas().createSprite("balon03");
                            }
                        })),
                        delay(0.35f, run(new Runnable() {
                            @Override
                            public void run() {
                                balloonActor.bIdle = DynamicAsset.getInstance().getCombineAtlas().createSprite("balon01");
                                balloonActor.balonshot = DynamicAsset.getInstance().getCombineAtlas().createSprite("balonshot");
                            }
                        })),
                        moveTo(targetPos.x, targetPos.y, flyDuration),
                        new ChangeHeightToAction(flyDuration, targetHeight),
                        new ProjectileMotionAction(flyDuration),
                        delay(flyDuration, parallel(run(new Runnable() {
                            @Override
                            public void run() {
                                if (UserData.getEnableEffect()) {
                                    changeLifeParticle = new MyParticleEffect();
                                    changeLifeParticle.load("particles/fireAtt");
                                    // The effect is positioned at the projected screen position of
                                    // the shot, not at `targetPos`.
                                    changeLifeParticle.scaleEffect(0.18f * r);
                                    changeLifeParticle.start();
                                    changeLifeParticle.setPosition(BallonShotActor.this.position.x, BallonShotActor.this.position.y);
                                }
                                onArrowHitTarget(target);
                                // Removal is delayed 0.9s, presumably so the impact particle can
                                // keep drawing. Meanwhile `fadeOut(0.1f)` hides the shot sprite.
                                addAction(delay(0.9f, removeActor()));
                            }
                        }), fadeOut(0.1f)))
                )
        );
    }

    /**
     * Scales the sprite to `arrowLen` wide and keeps its aspect ratio. The origin sits at 95% of
     * the width and half the height, so rotation pivots around that point.
     */
    private void fixOrigin(Sprite arrow) {
        arrow.setSize(arrowLen, arrowLen * arrow.getHeight() / arrow.getWidth());
        float leftOffset = arrow.getWidth() * 0.95f;
        float bottomOffset = arrow.getHeight() / 2;
        arrow.setOrigin(leftOffset, bottomOffset);
    }

    /**
     * Moves the sprite so that its origin point lands exactly on `position`.
     */
    private void placeArrowTipOn(Sprite arrow, Vector2 position) {
        arrow.setPosition(position.x - arrow.getOriginX(), position.y - arrow.getOriginY());
    }

    @Override
    public void act(float delta) {
        // `super.act` runs the actions first, so x, y and both height offsets are already updated
        // for this frame.
        super.act(delta);
        arrowOldPos = position3.cpy();
        position3.x = getX();
        position3.y = getY() / sin40;
        // Height is the arc bump plus the straight-line height. For example, at the midpoint the
        // arc adds `0.5*gridVatar` on top of halfway between `ballonHeight` and the end height.
        position3.z = projectileYMotionOffset + arrowYOffset;
        Vector3 move = new Vector3(position3).sub(arrowOldPos);
        move.setLength(arrowLen);


        float arrowCameraZlen = move.y * sin40 + move.z * cos40;
        float arrowCameraXlen = Vector2.len(move.x, arrowCameraZlen);
        Vector2 oldPos = position.cpy();
        // project the 3D position back onto the isometric screen plane
        position.x = position3.x;
        position.y = position3.y * sin40 + position3.z * cos40;
        placeArrowTipOn(currentFrame, position);
        // The rotation follows this frame's screen-space displacement, so the sprite points along
        // its curved path.
        currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The actor's fade alpha is applied to the sprite, because the sprite is drawn directly
        // rather than as a child actor.
        currentFrame.draw(batch, getColor().a * parentAlpha);
        if (changeLifeParticle != null)
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
    }

    protected abstract void onArrowHitTarget(CharacterSupport target);

    /**
     * Moves `arrowYOffset` linearly from the fixed balloon height to `endHeight`. The cast of
     * `target` means this action may only be added to a BallonShotActor.
     */
    static class ChangeHeightToAction extends TemporalAction {
        private float startHeight;
        private float endHeight;

        public ChangeHeightToAction(float duration, float endHeight) {
            super(duration);
            this.endHeight = endHeight;
        }

        @Override
        protected void begin() {
            // The start height is always `ballonHeight`, whatever the shot's current height is.
            startHeight = ballonHeight;
        }

        @Override
        protected void update(float percent) {
            ((BallonShotActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
        }

        public float getEndHeight() {
            return endHeight;
        }

        public void setEndHeight(float endHeight) {
            this.endHeight = endHeight;
        }
    }

    /**
     * Adds a parabolic bump that is 0 at the start and end and `maxHeight` at the midpoint.
     */
    static class ProjectileMotionAction extends TemporalAction {
        private float maxHeight = 0.5f * isoBound.gridVatar;

        public ProjectileMotionAction(float duration) {
            super(duration);
        }

        @Override
        protected void update(float percent) {
            float time = percent * getDuration();
            float halfDuration = getDuration() / 2;
            // `offset` runs from -1 to 1 over the action. For example, percent 0.25 gives offset
            // -0.5, and the height is then `maxHeight*(1-0.25)`, which is 0.75*maxHeight.
            float offset = time / halfDuration - 1;
            ((BallonShotActor) target).projectileYMotionOffset = maxHeight * (1 - offset * offset);
        }
    }
}
