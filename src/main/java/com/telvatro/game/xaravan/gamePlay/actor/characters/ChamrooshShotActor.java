/*
 * A short-lived projectile that flies from a ChamrooshActor to a jittered point near its target.
 * It is simulated in a 3D space where y is ground depth and z is height. moveTo drives ground x
 * and y, ChangeHeightToAction blends z from the launch height to the target height, and
 * ProjectileMotionAction adds an arc on top. Each act rebuilds the 3D point, projects it to screen
 * with sin40 and cos40, and turns the sprite along its screen motion. When the flight ends it
 * calls the subclass's onArrowHitTarget, shows an optional particle effect, and removes itself.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

public abstract  class ChamrooshShotActor extends Actor {

    /**
     * End height for AIR targets; any other target ends at height 0.
     */
    private  static final  float airTargetHeight = 3F * WorldIsometricUtil.isoBound.gridVatar;
    /**
     * Launch height, read by ChangeHeightToAction in begin.
     */
    private static final float dragonHeight = 2.52F * WorldIsometricUtil.isoBound.gridVatar;
    /**
     * Drawn sprite width; fixOrigin scales the height to keep the aspect ratio.
     */
    private static final float arrowLen = WorldIsometricUtil.isoBound.gridVatar * 0.23F;


    /**
     * Arc term written by ProjectileMotionAction; act adds it to arrowYOffset to get z.
     */
    float projectileYMotionOffset = 0;
    float arrowYOffset = 0;
    private ChamrooshActor miniBallDragon;

    private CharacterSupport target;
    private Vector3 position3;
    private Vector2 position;
    private Vector2 targetPos;
    Vector3 arrowOldPos;

    private MyParticleEffect changeLifeParticle;
    Sprite currentFrame;

    public ChamrooshShotActor(ChamrooshActor ballDragon, CharacterSupport target) {
        miniBallDragon = ballDragon;
        this.target = target;

        // The target model's type is looked up in the catalog to decide whether the end point is
        // raised to airTargetHeight.
        EntityAttackType enemyType = GameCatalog.getInstance().getEntityType().get(target.getModel().getType()).getEntType();

        float targetHeight = 0;
        if (enemyType == EntityAttackType.AIR) {
            targetHeight = airTargetHeight;
        }
        Vector2 dragonPos = new Vector2(ballDragon.getX() + ballDragon.getOriginX(), ballDragon.getY() + ballDragon.getOriginY());
        // Screen y divided by sin40 gives ground depth, the inverse of the projection in act.
        Vector3 dragonPos3 = new Vector3(dragonPos.x, dragonPos.y / Constants.sin40, dragonHeight);

        // The aim point is jittered within about a cell. With cellWidth 64 and cellHalfWidth 32
        // the x offset is -32 to 31, and y works the same way with the cell height.
        targetPos = new Vector2(target.getX() + target.getOriginX() + (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellWidth) - WorldIsometricUtil.isoBound.cellHalfWidth),
                target.getY() + target.getOriginY() + (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellHeight) - WorldIsometricUtil.isoBound.cellHalfHeight));

        position = dragonPos.cpy();
        position3 = dragonPos3.cpy();
        setPosition(dragonPos.x, dragonPos.y);

        // The shot starts invisible; the fire action fades it in after 0.06 s over 0.14 s.
        getColor().a = 0f;

        currentFrame = DynamicAsset.getInstance().getCombineAtlas().createSprite("16A1-6Lshot");
        currentFrame.setColor(Color.SKY.cpy());
        fixOrigin(currentFrame);

        // The ground move, the height blend and the arc all share this 0.7 s, so they finish
        // together.
        float flyDuration = 0.7F;
        addAction(makeFireAction(flyDuration, targetHeight));
    }

    private Action makeFireAction(float flyDuration, float targetHeight) {

        // At flyDuration the hit runnable and a 0.1 s fade start together. The actor is removed
        // 0.9 s later, which gives the particle effect time to draw.
        return Actions.sequence(Actions.parallel(Actions.delay(0.06F, Actions.alpha(1, 0.14F)), Actions.moveTo(targetPos.x, targetPos.y, flyDuration), new ChangeHeightToAction(flyDuration, targetHeight), new ProjectileMotionAction(flyDuration), Actions.delay(flyDuration, Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Without effects changeLifeParticle stays null, and draw checks for that.
                if (UserData.getEnableEffect()) {
                    changeLifeParticle = new MyParticleEffect();
                    changeLifeParticle.load("particles/fireAtt");
                    changeLifeParticle.scaleEffect(0.18F * Constants.r);
                    changeLifeParticle.start();
                    // The particle is placed at the last projected screen point, not at the
                    // target.
                    changeLifeParticle.setPosition(position.x, position.y);
                }


                onArrowHitTarget(target);
                addAction(Actions.delay(0.9F, Actions.removeActor()));
            }
        }), Actions.fadeOut(0.1F))))

        );

    }


    private void fixOrigin(Sprite arrow) {
        // The sprite is scaled to arrowLen wide with its aspect ratio kept. A 40 by 10 region with
        // arrowLen 23 becomes 23 by 5.75.
        arrow.setSize(arrowLen, arrowLen * arrow.getHeight() / arrow.getWidth());
        // The origin at 95% of the width and half the height is both the rotation pivot and the
        // point placed on the flight position.
        float leftOffset = arrow.getWidth() * 0.95F;
        float bottomOffset = arrow.getHeight() / 2;
        arrow.setOrigin(leftOffset, bottomOffset);
    }

    private void placeArrowTipOn(Sprite arrow, Vector2 position) {
        // Subtracting the origin puts the origin point, not the sprite's corner, on position.
        arrow.setPosition(position.x - arrow.getOriginX(), position.y - arrow.getOriginY());
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // The previous 3D point is saved before it is overwritten.
        arrowOldPos = position3.cpy();
        position3.x = getX();
        position3.y = getY() / Constants.sin40;
        // Height is the arc term plus the blended height from ChangeHeightToAction.
        position3.z = projectileYMotionOffset + arrowYOffset;

        Vector3 move = new Vector3(position3).sub(arrowOldPos);
        move.setLength(arrowLen);

        float arrowCameraZlen = move.y * Constants.sin40 + move.z * Constants.cos40;
        Vector2.len(move.x, arrowCameraZlen);

        Vector2 oldPos = position.cpy();
        position.x = position3.x;
        // Projection to screen y is depth times sin40 plus height times cos40. Depth 100 and
        // height 50 give about 64.3 + 38.3 = 102.6.
        position.y = position3.y * Constants.sin40 + position3.z * Constants.cos40;

        placeArrowTipOn(currentFrame, position);
        // The rotation follows the screen-space motion since the last act, so the sprite points
        // along its arc.
        currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The sprite alpha follows the actor's color alpha, so the fade-in and fade-out actions
        // show on it.
        currentFrame.draw(batch, getColor().a * parentAlpha);
        if (changeLifeParticle != null) {
            // The particle effect is drawn and advanced with the frame delta inside draw.
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }

    protected abstract void onArrowHitTarget(CharacterSupport enemy);

    /**
     * Linearly moves arrowYOffset from dragonHeight to endHeight; the action's target must be a
     * ChamrooshShotActor.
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
            // The start height is set in begin, so a restarted action begins again from
            // dragonHeight.
            startHeight = dragonHeight;
        }

        @Override
        protected void update(float percent) {
            ((ChamrooshShotActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
        }

        public float getEndHeight() {
            return endHeight;
        }

        public void setEndHeight(float endHeight) {
            this.endHeight = endHeight;
        }
    }



    /**
     * Adds a parabolic arc that is 0 at both ends and maxHeight, half a grid unit, at mid flight.
     */
    static class ProjectileMotionAction extends TemporalAction {
        private float maxHeight;

        public ProjectileMotionAction(float duration) {
            super(duration);
            maxHeight =  0.5F * WorldIsometricUtil.isoBound.gridVatar;
        }

        @Override
        protected void update(float percent) {
            float t = percent * getDuration();
            float L = getDuration() / 2;
            // v runs from -1 to 1, so 1 - v*v goes 0 to 1 to 0. With 0.7 s, t = 0.175 gives v =
            // -0.5 and an offset of 0.75 times maxHeight.
            float v = t / L - 1;
            ((ChamrooshShotActor) target).projectileYMotionOffset = maxHeight * (1 - v * v);
        }
    }
}
