/*
 * Animates one royal shot as a scene2d actor that flies from the king's centre to a point jittered
 * within one cell around the target's centre. It then starts a hit particle and hands the hit to
 * the subclass through onArrowHitTarget. The actor's own x/y moves across the ground plane through
 * a moveTo action, while ChangeHeightToAction writes the height into arrowYOffset. act() merges
 * both into a 3D point, projects it to the screen with the 40-degree sin/cos constants, and turns
 * the looping animation frame along its on-screen motion. draw() paints that frame and, once
 * created, the particle.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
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
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

public abstract class KingShotActor extends Actor {
	/**
	 * Shots at AIR targets end this high above the ground; all other targets end at height 0.
	 */
	private static final float airTargetHeight = 3f * WorldIsometricUtil.isoBound.gridVatar;
	private static final float kingHeight = 0.9f * WorldIsometricUtil.isoBound.gridVatar;
	private static final float arrowLen = WorldIsometricUtil.isoBound.gridVatar * 0.7f;
	Vector3 arrowOldPos;
	private MyParticleEffect changeLifeParticle;

	float projectileYMotionOffset = 0f;
	float arrowYOffset = 0f;
	float elapsedTime = 0f;

	float mw = WorldIsometricUtil.isoBound.cellDoubleHeight * 1.1f;

	private CharacterSupport target;
	private KingActor kingActor;

	private Vector2 targetPos;
	private Vector2 position;

	private Vector3 position3;

	SpriteAnimation animation;
	Sprite currentFrame;

	public KingShotActor(KingActor kingActor, CharacterSupport target) {
		this.target = target;
		this.kingActor = kingActor;

		float targetHeight;
		EntityAttackType enemyType = GameCatalog.getInstance().getEntityType()
				.get(target.getModel().getType()).getEntType();
		if (enemyType == EntityAttackType.AIR)
			targetHeight = airTargetHeight;
		else
			targetHeight = 0f;

		Vector2 archerPos = new Vector2(kingActor.getX() + kingActor.getOriginX(),
				kingActor.getY() + kingActor.getOriginY());
		// The screen y is divided by sin40 to turn it back into a ground depth coordinate, so
		// act() can project it again together with a height.
		Vector3 archerPos3 = new Vector3(archerPos.x, archerPos.y / Constants.sin40, kingHeight);
		// nextInt(cellWidth) minus cellHalfWidth gives an offset of roughly plus or minus half a
		// cell, so repeated shots do not land on the exact same pixel.
		targetPos = new Vector2(target.getX() + target.getOriginX() + (CommonUtil.randomNotSafe.nextInt((int)  WorldIsometricUtil.isoBound.cellWidth) - WorldIsometricUtil.isoBound.cellHalfWidth),
				target.getY() + target.getOriginY() + (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellHeight) - WorldIsometricUtil.isoBound.cellHalfHeight));
		position = archerPos.cpy();
		position3 = archerPos3.cpy();
		this.setPosition(archerPos.x, archerPos.y);
		// The shot starts fully transparent and only appears when the alpha action runs.
		this.getColor().a = 0f;

		animation = new SpriteAnimation(0.04f, DynamicAsset.getInstance().getMySprites("35A1Lshot.pack", "Shot"),
				Animation.PlayMode.LOOP);
		currentFrame = animation.getKeyFrames()[0];
		// act() later overwrites this size and origin with mw each frame, so fixOrigin only shapes
		// the frame until the first act.
		fixOrigin(currentFrame);

		this.setScale(0.1f);
		float flyDuration = 0.48f;

		this.addAction(makeFireAction(flyDuration, targetHeight));
	}

	private Action makeFireAction(float flyDuration, float targetHeight) {
		float delay = 0.15f / kingActor.speed;
		// The timeline starts after 0.15 / speed seconds, so a faster king fires sooner. After
		// that, the shot grows from scale 0.1 to 1 starting at 0.051 s, fades in from 0.1 s, and
		// flies for flyDuration. It begins fading out at flyDuration − 0.05, and the hit runnable
		// fires at flyDuration.
		return Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.delay(0.051f, Actions.scaleTo(1, 1, 0.14f)),
				Actions.delay(0.1f, Actions.alpha(1, 0.12f)),
				Actions.moveTo(targetPos.x, targetPos.y, flyDuration),
				new ChangeHeightToAction(flyDuration, targetHeight), Actions.delay(flyDuration - 0.05f, Actions.alpha(0, 0.1f)),
				Actions.delay(flyDuration, Actions.run(new Runnable() {
					
					@Override
					public void run() {
						// show some particle
						changeLifeParticle = new MyParticleEffect();
						changeLifeParticle.load("particles/kingFire");
						changeLifeParticle.scaleEffect(0.15f * Constants.r);
						changeLifeParticle.start();
						changeLifeParticle.setPosition(position.x, position.y);
						
						onArrowHitTarget(target);
						// The actor, and therefore the particle it draws, stays on stage for 0.92
						// s after the hit.
						addAction(Actions.delay(0.92f, Actions.removeActor()));
					}
				}))));
	}

	private void fixOrigin(Sprite arrow) {
		// The sprite is scaled to arrowLen wide with its aspect ratio kept. Its origin is placed
		// at 95% of its width and mid-height, so that point is treated as the tip.
		arrow.setSize(arrowLen, arrowLen * arrow.getHeight() / arrow.getWidth());
		float leftOffset = arrow.getWidth() * 0.95f;
		float bottomOffset = arrow.getHeight() / 2.0f;
		arrow.setOrigin(leftOffset, bottomOffset);
	}

	private void placeArrowTipOn(Sprite arrow, Vector2 position) {
		arrow.setPosition(position.x - arrow.getOriginX(), position.y - arrow.getOriginY());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		arrowOldPos = position3.cpy();
		position3.x = this.getX();
		// The actor's y holds the projected ground y, so dividing by sin40 recovers depth. The
		// height is the sum of the arc offset and the interpolated flight height.
		position3.y = this.getY() / Constants.sin40;
		position3.z = projectileYMotionOffset + arrowYOffset;
		Vector3 move = new Vector3(position3).sub(arrowOldPos);
		move.setLength(arrowLen);
		elapsedTime+=delta;
		float arrowCameraZlen = move.y * Constants.sin40 + move.z * Constants.cos40;
		currentFrame = animation.getKeyFrame(elapsedTime);
		// Each key frame is resized to mw wide, keeping its aspect ratio. Its origin is set to the
		// right edge at mid-height, so placeArrowTipOn puts that edge on the projected point.
		currentFrame.setSize(mw ,mw* currentFrame.getHeight()/ currentFrame.getWidth());
		currentFrame.setOrigin(currentFrame.getWidth(), currentFrame.getHeight()/2);
		Vector2 oldPos = position.cpy();
		position.x = position3.x;
		// The projected screen y is depth × sin40 + height × cos40, which lets a shot gain height
		// and move up the screen even when its ground depth does not change.
		position.y = position3.y * Constants.sin40 + position3.z * Constants.cos40;
		placeArrowTipOn(currentFrame, position);
		// The frame is rotated to the direction of this frame's screen displacement, so it points
		// along its visible path.
		currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
		currentFrame.setScale(getScaleX(), getScaleY());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The actor's alpha, multiplied by the parent alpha, drives the frame's transparency. The
		// particle is advanced by the frame delta inside draw.
		currentFrame.draw(batch, getColor().a * parentAlpha);
		if (changeLifeParticle != null)
			changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
	}

	static class ChangeHeightToAction extends TemporalAction {
		private float startHeight, endHeight;

		public ChangeHeightToAction(float duration, float endHeight) {
			super(duration);
			this.endHeight = endHeight;
		}

		@Override
		protected void begin() {
			// The start height always comes from the constant king height, not from the actor's
			// current value.
			startHeight = kingHeight;
		}

		@Override
		protected void update(float percent) {
			((KingShotActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
		}

		public float getEndHeight() {
			return endHeight;
		}

		public void setEndHeight(float endHeight) {
			this.endHeight = endHeight;
		}
	}

	static class ProjectileMotionAction extends TemporalAction {
		private float maxHeight = 0.2f * WorldIsometricUtil.isoBound.gridVatar;

		public ProjectileMotionAction(float duration) {
			super(duration);
		}

		@Override
		protected void update(float percent) {
			float t = percent * getDuration();
			float L = getDuration() / 2f;
			// v runs from −1 to 1 across the action, so the offset is 0 at both ends and maxHeight
			// at the midpoint. For example, percent 0.25 gives v = −0.5 and an offset of 0.75 ×
			// maxHeight.
			float v = t / L - 1;
			((KingShotActor) target).projectileYMotionOffset = maxHeight * (1f - v * v);
		}
	}

	protected abstract void onArrowHitTarget(CharacterSupport target);
}
