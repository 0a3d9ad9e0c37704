/*
 * An abstract scene2d actor for a glowing shot that an ElderActor fires at a CharacterSupport
 * target. The constructor takes its start point from the elder's origin and its landing point from
 * the target's origin plus a random offset of up to about half a cell. It then queues one action
 * chain: a wait scaled by the elder's speed, then scale-in, fade-in, a move to the landing point,
 * a height change and a fade-out, all in parallel. At arrival the chain starts a particle effect,
 * calls onArrowHitTarget, and later removes the actor. Each act() keeps a 3D position, projects it
 * to the screen and turns the animated sprite along its path.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

public abstract class ElderShotActor extends Actor {
    /**
     * Height where the shot ends when the target's catalog type attacks as AIR; for other targets
     * the shot ends at height 0.
     */
    private static final float airTargetHeight = 3 * WorldIsometricUtil.isoBound.gridVatar;

    /**
     * Launch height above the ground; ChangeHeightToAction always starts interpolating from here.
     */
    private static final float elderHeight = 1.45f * WorldIsometricUtil.isoBound.gridVatar;

    /**
     * Extra arc height written by ProjectileMotionAction; act() adds it to arrowYOffset to form
     * the z coordinate.
     */
    float projectileYMotionOffset = 0;


    /**
     * Straight-line height written by ChangeHeightToAction on every update.
     */
    float arrowYOffset = 0;

    /**
     * Sums the frame deltas and picks the looping animation frame.
     */
    float elapsedTime = 0;
    /**
     * Drawn width of each frame; act() derives the height from the frame's own aspect ratio.
     */
    float shotWidth = WorldIsometricUtil.isoBound.cellDoubleHeight * 1.1f;
    private static final float arrowLen = 0.25f * WorldIsometricUtil.isoBound.gridVatar;
    /**
     * Copy of position3 taken at the start of each act(), before it is overwritten.
     */
    Vector3 arrowOldPos;
    /**
     * Stays null until the shot arrives; draw() checks for null before drawing it.
     */
    private MyParticleEffect changeLifeParticle;
    private CharacterSupport target;
    private ElderActor elderActor;
    protected Vector2 targetPos;
    /**
     * Screen-space point of the sprite's tip, derived from position3 in each act().
     */
    private Vector2 position;

    /**
     * x is screen x, y is ground depth (screen y divided by sin40), z is height.
     */
    private Vector3 position3;

    SpriteAnimation animation;
    Sprite currentFrame;

    /**
     * Example of the landing offset: with a cellWidth of 64 and a cellHalfWidth of 32, nextInt(64)
     * - 32 falls in -32..31.
     */
    public ElderShotActor(ElderActor elderActor, CharacterSupport target) {
        this.target = target;
        this.elderActor = elderActor;
        EntityAttackType enemyType = GameCatalog.getInstance().getEntityType()
                .get(target.getModel().getType()).getEntType();
        float targetHeight = 0;
        if (enemyType == EntityAttackType.AIR) {
            targetHeight = airTargetHeight;
        }

        Vector2 archerPos = new Vector2(elderActor.getX() + elderActor.getOriginX(), (elderActor.getY() + elderActor.getOriginY()));
        // Dividing by sin40 undoes the isometric squash, so y holds ground depth; act() multiplies
        // it back.
        Vector3 archerPos3 = new Vector3(archerPos.x, (archerPos.y) / Constants.sin40, elderHeight);
        this.targetPos = new Vector2(target.getX() + target.getOriginX() + (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellWidth) - WorldIsometricUtil.isoBound.cellHalfWidth)
                , target.getY() + target.getOriginY() + (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellHeight) - WorldIsometricUtil.isoBound.cellHalfHeight));


        position = archerPos.cpy();
        position3 = archerPos3.cpy();
        this.setPosition(archerPos.x, archerPos.y);
        // The shot spawns fully transparent; the fire action fades it in.
        this.getColor().a = 0;
        animation = new SpriteAnimation(0.04f, DynamicAsset.getInstance().getMySprites("35A1Lshot.pack", "Shot"), Animation.PlayMode.LOOP);
        currentFrame = animation.getKeyFrames()[0];
        for (Sprite sprite : animation.getKeyFrames()) {
            sprite.setColor(Color.GREEN.cpy());
        }

        // Sets the first frame's size and origin so that it is usable before the first act()
        // resizes it.
        fixOrigin(currentFrame);
        // Starts at 10% size; the fire action scales it to full size.
        this.setScale(0.1f);
        // moveTo, the height action and the hit callback share this duration, so the height
        // reaches its target exactly when the move ends.
        float flyDuration = 0.48f;
        this.addAction(makeFireAction(flyDuration, targetHeight));
    }

    /**
     * Timing example: with an elder speed of 2 the first wait is 0.18s. After that, scale-in runs
     * over 0.10-0.24s, fade-in over 0.13-0.25s, the hit fires at 0.48s, and fade-out runs over
     * 0.43-0.53s.
     */
    private Action makeFireAction(float flyDuration, float targetHeight) {
        return Actions.sequence(Actions.delay(0.36f / elderActor.speed), Actions.parallel(
                Actions.delay(0.1f, Actions.scaleTo(1, 1, 0.14f)),
                Actions.delay(0.13f, Actions.alpha(1, 0.12f)),
                Actions.moveTo(targetPos.x, targetPos.y, flyDuration),
                new ElderShotActor.ChangeHeightToAction(flyDuration, targetHeight),
                Actions.delay(flyDuration - 0.05f, Actions.alpha(0, 0.1f)),
                Actions.delay(flyDuration, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The attack branch is taken for building targets, or when either side is
                        // in defence; in every other case the heal branch runs. Both branches call
                        // onArrowHitTarget and differ only in the particle and in how long the
                        // actor stays alive.
                        if (target instanceof BaseObjectActor || elderActor.statusEnum == StatusEnum.inDefence ||
                                target.getStatusEnum() == StatusEnum.inDefence) {

                            //Attack
                            changeLifeParticle = new MyParticleEffect();
                            changeLifeParticle.load("particles/kingFire");
                            changeLifeParticle.scaleEffect(Constants.r * 0.14f);
                            changeLifeParticle.start();
                            // Places the effect at the projected tip, where the shot is drawn at
                            // arrival.
                            changeLifeParticle.setPosition(position.x, position.y);

                            onArrowHitTarget(target);
                            // Keeps the actor alive 0.85s so that draw() can keep rendering the
                            // particle.
                            addAction(Actions.delay(0.85f, Actions.removeActor()));

                        } else {
                            //Heal
                            changeLifeParticle = new MyParticleEffect();
                            changeLifeParticle.load("particles/heal");
                            changeLifeParticle.scaleEffect(Constants.r * 0.14f);
                            changeLifeParticle.start();
                            changeLifeParticle.setPosition(position.x, position.y);
                            onArrowHitTarget(target);
                            // The heal particle gets 2.5s before the actor, and the effect it
                            // draws, are removed.
                            addAction(Actions.delay(2.5f, Actions.removeActor()));
                        }
                    }
                }))));
    }

    /**
     * Sets the sprite's length to arrowLen and keeps its aspect ratio; the origin sits at 95% of
     * the width and half the height, so it marks the tip.
     */
    private void fixOrigin(Sprite arrow) {
        arrow.setSize(arrowLen, arrowLen * arrow.getHeight() / arrow.getWidth());
        float x1 = arrow.getWidth() * 0.95f;
        float y1 = arrow.getHeight() / 2;
        arrow.setOrigin(x1, y1);
    }

    // Moves so that the arrow tip is at the given position.
    private void placeArrowTipOn(Sprite arrow, Vector2 position) {
        // The origin marks the tip, so subtracting it puts the tip exactly on the given point.
        arrow.setPosition(position.x - arrow.getOriginX(), position.y - arrow.getOriginY());
    }

    @Override
    public void act(float delta) {
        // Runs the queued actions first, so getX/getY already hold this frame's moveTo progress.
        super.act(delta);
        arrowOldPos = position3.cpy();
        position3.x = getX();
        // Turns the screen y from moveTo back into ground depth.
        position3.y = getY() / Constants.sin40;
        position3.z = projectileYMotionOffset + arrowYOffset;

        Vector3 move = new Vector3(position3).sub(arrowOldPos);
        move.setLength(arrowLen);
        elapsedTime += delta;
        //remove z ordinate
        float f = move.y * Constants.sin40 + move.z * Constants.cos40;
        // The loop uses 0.04s per frame; for example, an elapsedTime of 0.1s gives frame index 2.
        currentFrame = animation.getKeyFrame(elapsedTime);
        currentFrame.setSize(shotWidth, shotWidth * currentFrame.getHeight() / currentFrame.getWidth());
        // Moves the origin to the right edge at half height, replacing the 95% origin that
        // fixOrigin set.
        currentFrame.setOrigin(currentFrame.getWidth(), currentFrame.getHeight() / 2);
        Vector2 oldPos = position.cpy();
        position.x = position3.x;
        // Projection: screen y = depth*sin40 + height*cos40; at height 0 this gives back getY().
        position.y = position3.y * Constants.sin40 + position3.z * Constants.cos40;

        placeArrowTipOn(currentFrame, position);

        // The angle of this frame's screen-space step, in degrees; a zero step, as during the
        // opening wait or after arrival, gives 0.
        currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
        // Copies the actor's scale, so the scale-in action resizes the drawn sprite.
        currentFrame.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        //  Render the arrow.
        currentFrame.draw(batch, getColor().a * parentAlpha);
        if (changeLifeParticle != null) {
            // Each draw advances the particle by the frame's delta time.
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
        }

    }

    /**
     * Called once, at arrival, with the original target; subclasses apply the effect there.
     */
    protected abstract void onArrowHitTarget(CharacterSupport enemy);

    /**
     * Sets the target's arrowYOffset linearly from elderHeight to endHeight; for example, with
     * endHeight 0, halfway gives 0.725 grid units. The target must be an ElderShotActor.
     */
    static class ChangeHeightToAction extends TemporalAction {
        private float startHeight, endHeight;

        public ChangeHeightToAction(float duration, float endHeight) {
            super(duration);
            this.endHeight = endHeight;
        }

        @Override
        protected void begin() {
            // Reset on every start, so a restarted action again begins from the launch height.
            startHeight = elderHeight;
        }

        @Override
        protected void update(float percent) {
            ((ElderShotActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
        }

        public float getEndHeight() {
            return endHeight;
        }

        public void setEndHeight(float endHeight) {
            this.endHeight = endHeight;
        }
    }

    // Changes an actor's projectileYMotionOffset so that it travels in a parabolic arc.
    static class ProjectileMotionAction extends TemporalAction {
        /**
         * Peak arc height, reached halfway through the duration.
         */
        private float maxHeight = 0.2f * WorldIsometricUtil.isoBound.gridVatar;

        public ProjectileMotionAction(float duration) {
            super(duration);
        }

        @Override
        protected void update(float percent) {
            // v runs from -1 to 1 over the duration, so maxHeight*(1 - v*v) is 0 at both ends and
            // at its peak in the middle; for example, at 25% v = -0.5 and the offset is
            // 0.75*maxHeight.
            float t = percent * getDuration();
            float L = getDuration() / 2;
            float v = t / L - 1;
            ((ElderShotActor) target).projectileYMotionOffset = maxHeight * (1 - v * v);
        }
    }

}
