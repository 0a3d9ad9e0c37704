/*
 * Animates one mini dragon shot as a scene2d actor that travels from the dragon's centre to a
 * point jittered within one cell around the target. On landing it optionally shows a fire particle
 * and hands the hit to the subclass through onArrowHitTarget. The actor's x/y is moved across the
 * ground by moveTo. ChangeHeightToAction lowers the height from dragon altitude to the target's
 * height, and ProjectileMotionAction adds a parabolic arc on top. act() sums these into a 3D
 * point, projects it with sin40/cos40, and rotates the static sprite along its screen motion.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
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

public abstract class MiniBDShotActor extends Actor {
	private static final float airTargetHeight = 3f * WorldIsometricUtil.isoBound.gridVatar;
	/**
	 * Shots start this high above the ground, and the flight then interpolates toward 0 for ground
	 * targets or airTargetHeight for AIR ones.
	 */
	private static final float dragonHeight = 2.52f * WorldIsometricUtil.isoBound.gridVatar;
	private static final float arrowLen = WorldIsometricUtil.isoBound.gridVatar * 0.36f;
	Vector3 arrowOldPos;
	private MyParticleEffect changeLifeParticle;

	float projectileYMotionOffset = 0f;
	float arrowYOffset = 0f;

	private MiniBallDragon miniBallDragon;
	private CharacterSupport target;

	private Vector2 targetPos;
	private Vector2 position;

	private Vector3 position3;

	Sprite currentFrame;

	public MiniBDShotActor(MiniBallDragon ballDragon, CharacterSupport target) {
		this.miniBallDragon = ballDragon;
		this.target = target;

		float targetHeight;
		EntityAttackType enemyType = GameCatalog.getInstance().getEntityType()
				.get(target.getModel().getType()).getEntType();
		if (enemyType == EntityAttackType.AIR)
			targetHeight = airTargetHeight;
		else
			targetHeight = 0f;

		Vector2 dragonPos = new Vector2(ballDragon.getX() + ballDragon.getOriginX(),
				ballDragon.getY() + ballDragon.getOriginY());
		// Dividing by sin40 turns the projected screen y back into a ground depth coordinate,
		// which act() projects again.
		Vector3 dragonPos3 = new Vector3(dragonPos.x, dragonPos.y / Constants.sin40, dragonHeight);
		targetPos = new Vector2(target.getX() + target.getOriginX() + (CommonUtil.randomNotSafe
				.nextInt((int) WorldIsometricUtil.isoBound.cellWidth)
				- WorldIsometricUtil.isoBound.cellHalfWidth),
				target.getY() + target.getOriginY()
						+ (CommonUtil.randomNotSafe.nextInt((int) WorldIsometricUtil.isoBound.cellHeight)
								- WorldIsometricUtil.isoBound.cellHalfHeight));
		position = dragonPos.cpy();
		position3 = dragonPos3.cpy();
		this.setPosition(dragonPos.x, dragonPos.y);
		// The shot starts invisible and fades in through the alpha action.
		this.getColor().a = 0f;

		// A single static sprite is used, so there is no per-frame animation here.
		currentFrame = DynamicAsset.getInstance().getCombineAtlas().createSprite("16A1-6Lshot");
		fixOrigin(currentFrame);
		float flyDuration = 0.7f;
		// The flight lasts 0.7 s with no start delay.
		this.addAction(makeFireAction(flyDuration, targetHeight));

	}

	private Action makeFireAction(float flyDuration, float targetHeight) {
		// The fade-in starts at 0.06 s and lasts 0.14 s. The move, the height interpolation and
		// the arc all run for flyDuration. At flyDuration, the hit runnable and a 0.1 s fade-out
		// start together.
		return Actions.sequence(Actions.parallel(Actions.delay(0.06f, Actions.alpha(1, 0.14f)),
				Actions.moveTo(targetPos.x, targetPos.y, flyDuration),
				new ChangeHeightToAction(flyDuration, targetHeight), new ProjectileMotionAction(flyDuration),
				Actions.delay(flyDuration, Actions.parallel(Actions.run(new Runnable() {

					@Override
					public void run() {
						// show some particle
						if (UserData.getEnableEffect()) {
							changeLifeParticle = new MyParticleEffect();
							changeLifeParticle.load("particles/fireAtt");
							changeLifeParticle.scaleEffect(0.18f * Constants.r);
							changeLifeParticle.start();
							changeLifeParticle.setPosition(position.x, position.y);
						}
						onArrowHitTarget(target);
						// The actor stays on stage for 0.9 s after the hit so the particle can
						// keep drawing.
						addAction(Actions.delay(0.9f, Actions.removeActor()));
					}
				}), Actions.fadeOut(0.1f)))));
	}

	private void fixOrigin(Sprite arrow) {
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
		position3.y = this.getY() / Constants.sin40;
		// The height is the arc plus the interpolated height. For example, at mid-flight toward a
		// ground target it is 0.5 × 2.52 g = 1.26 g plus the full 0.5 g arc, giving 1.76 g, where
		// g is gridVatar.
		position3.z = projectileYMotionOffset + arrowYOffset;
		Vector3 move = new Vector3(position3).sub(arrowOldPos);
		move.setLength(arrowLen);
		float arrowCameraZlen = move.y * Constants.sin40 + move.z * Constants.cos40;
		float arrowProjection = Vector2.len(move.x, arrowCameraZlen);

		Vector2 oldPos = position.cpy();
		position.x = position3.x;
		// The screen y is depth × sin40 + height × cos40, so the arc shows up as upward screen
		// motion.
		position.y = position3.y * Constants.sin40 + position3.z * Constants.cos40;
		placeArrowTipOn(currentFrame, position);

		// The sprite is rotated toward this frame's screen displacement, so it tilts up, then
		// down, as it follows the arc.
		currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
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
			// The start height is always the fixed dragon height, whatever arrowYOffset held
			// before.
			startHeight = dragonHeight;
		}

		@Override
		protected void update(float percent) {
			((MiniBDShotActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
		}

		public float getEndHeight() {
			return endHeight;
		}

		public void setEndHeight(float endHeight) {
			this.endHeight = endHeight;
		}
	}

	static class ProjectileMotionAction extends TemporalAction {
		private float maxHeight = 0.5f * WorldIsometricUtil.isoBound.gridVatar;

		public ProjectileMotionAction(float duration) {
			super(duration);
		}

		@Override
		protected void update(float percent) {
			float t = percent * getDuration();
			float L = getDuration() / 2f;
			// v goes from −1 to 1, so the arc offset rises from 0 to maxHeight at the midpoint and
			// then falls back to 0. For example, percent 0.75 gives v = 0.5 and 0.75 × maxHeight.
			float v = t / L - 1;
			((MiniBDShotActor) target).projectileYMotionOffset = maxHeight * (1f - v * v);
		}
	}

	protected abstract void onArrowHitTarget(CharacterSupport target);
}
