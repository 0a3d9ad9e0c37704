/*
 * Fires a single arrow sprite from a defence building to a fixed point where the enemy stood at
 * launch. The flight time is scaled by distance over the building's pixelArray range. The
 * constructor writes two static heights by target type. Its nested ProjectileMotionAction reads
 * one of them when created, so these values are shared across instances. Each act() turns the
 * actor position and arc offset into a 3D point, projects it to screen with the 40-degree tilt,
 * and orients the sprite. After the flight the overridable onArrowHitTarget runs and the actor
 * removes itself.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class ArrowTowerShootActor extends Actor {
	/**
	 * Static and rewritten by every constructor; act() uses it as the base height for the current
	 * arrow.
	 */
	private static float towerAirHeight = 1.5f * WorldIsometricUtil.isoBound.gridVatar;
	/**
	 * Static value chosen per target type. ProjectileMotionAction multiplies it by gridVatar to
	 * get the arc height.
	 */
	private static float airTargetHeight = 1.1f;
	private static final float arrowLen = (WorldIsometricUtil.isoBound.gridVatar * 1);
	private static final float cos40 = (float) Math.cos(Math.toRadians(40));
	private Array<Sprite> arrows;
	/**
	 * Previous frame's 3D point, used to get the direction of flight.
	 */
	Vector3 ballOldPos;
	float yOffset;
	float projectileYMotionOffset = 0;
	private BaseCharacter enemy;
	private Vector2 towerPos;
	private Vector3 towerPos3;
	private Vector2 targetPos;
	private Vector3 targetPos3;
	private Vector2 position;
	private Vector3 position3;

	Sprite currentFrame;

	public ArrowTowerShootActor(DefenceBuildingActor objectActor, BaseCharacter enemy) {
		EntityAttackType type = GameCatalog.getInstance().getEntityType()
				.get(enemy.troopModel.getType()).getEntType();
		// Air targets get a higher base and a non-zero arc. Ground targets get a lower base and a
		// zero arc factor, so their flight has no bump.
		if (type == EntityAttackType.AIR) {
			towerAirHeight = 1.5f * WorldIsometricUtil.isoBound.gridVatar;
			airTargetHeight = 0.4f * WorldIsometricUtil.isoBound.gridVatar;
		}else {
			towerAirHeight = 0.9f * WorldIsometricUtil.isoBound.gridVatar;
			airTargetHeight = 0;
		}
		this.enemy = enemy;
		towerPos = new Vector2(objectActor.pixelCenter.x, objectActor.pixelCenter.y);
		towerPos3 = new Vector3(towerPos.x, towerPos.y / Constants.sin40, towerAirHeight);
		targetPos = new Vector2(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
		targetPos3 = new Vector3(targetPos.x, targetPos.y / Constants.sin40, airTargetHeight);

		position = towerPos.cpy();
		position3 = targetPos3.cpy();
		setPosition(position.x, position.y);

		currentFrame = DynamicAsset.getInstance().getSprite(142, 1, "shot");
		this.getColor().a = 0;
		currentFrame.setPosition(position.x, position.y);
		fixOrigin(currentFrame);

		currentFrame.setOrigin(currentFrame.getWidth() * 0.95f, currentFrame.getHeight() / 2.0f);
		float flyDuration = 0.7f;

		// flight time scales with the distance to the target relative to the tower's range
		float zaribHazineyeResidaneTir = Vector2.dst(towerPos3.x, towerPos3.y, targetPos3.x, targetPos3.y) / objectActor.pixelArray;

		// With a target 200 pixels away and pixelArray 400, the flight takes 0.7 * 0.5 = 0.35
		// seconds.
		addAction(makeFireAction(flyDuration * zaribHazineyeResidaneTir));
		this.setSize(5, 1);
	}

	private Action makeFireAction(final float flyDuration) {
		return Actions.parallel(
				Actions.alpha(1, 0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Plays once at launch, at the same time as the fade-in.
						GameSoundEffectManager.play("sound/antiair.mp3");
					}
				}),
				Actions.moveTo(targetPos.x, targetPos.y, flyDuration),
				new ProjectileMotionAction(flyDuration),
				Actions.delay(flyDuration, Actions.run(new Runnable() {
					@Override
					public void run() {
						onArrowHitTarget(enemy);
						// Removes the actor right after the hit callback, in the same frame.
						remove();
					}
				})));
	}

	protected void onArrowHitTarget(BaseCharacter enemy) {
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		ballOldPos = position3.cpy();
		position3.x = getX();
		position3.y = getY() / Constants.sin40;
		position3.z = projectileYMotionOffset + towerAirHeight;
		Vector3 move = new Vector3(position3).sub(ballOldPos);
		move.setLength(arrowLen);
		// Depth component of the tilted displacement. It only feeds the angle passed to
		// findCurrentArrowImg.
		float arrowCameraYlen = move.y * Constants.cos40 - move.z * Constants.sin40;
		float arrowCameraZlen = move.y * Constants.sin40 + move.z * Constants.cos40;

		Vector2 arrowCamera = new Vector2(arrowCameraYlen, arrowCameraZlen);
		// Screen length of the arrow, made from x and the projected vertical part; it sets the
		// horizontal scale below.
		float len = Vector2.len(move.x, arrowCameraZlen);
		currentFrame = findCurrentArrowImg(arrowCameraZlen, arrowCamera.angle());
		// Re-applies size and origin each frame, because the sprite returned just above may need
		// it.
		fixOrigin(currentFrame);
		currentFrame.setScale(len / currentFrame.getWidth(), 1);

		Vector2 oldPos = position.cpy();
		position.x = position3.x;
		position.y = position3.y * Constants.sin40 + position3.z * Constants.cos40;
		// Raises the drawn point by one grid unit of height, projected by cos40.
		position.y += (WorldIsometricUtil.isoBound.gridVatar * 1) * Constants.cos40;
		placeArrowTipOn(currentFrame, position);
		currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
	}

	private Sprite findCurrentArrowImg(float arrowCameraYlen, float angle) {
		return currentFrame;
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
	public void draw(Batch batch, float parentAlpha) {
		// Draws only the sprite, with its alpha taken from the actor's color.
		currentFrame.draw(batch, this.getColor().a * parentAlpha);
	}

	static class ProjectileMotionAction extends TemporalAction {
		/**
		 * Read once when the action is created, which happens after the constructor set
		 * airTargetHeight.
		 */
		private float maxHeight = (airTargetHeight * WorldIsometricUtil.isoBound.gridVatar);

		public ProjectileMotionAction(float duration) {
			super(duration);
		}

		@Override
		protected void update(float percent) {
			float t = percent * getDuration();
			float d = getDuration();
			// v runs from -1 to 0, so the offset rises from 0 at launch to maxHeight at arrival.
			// At percent 0.5, v=-0.5 and the offset is 0.75 times maxHeight.
			float v = (t / d) - 1;
			((ArrowTowerShootActor) target).projectileYMotionOffset = maxHeight * (1 - (v * v));
		}

		public float getMaxHeight() {
			return maxHeight;
		}

		public void setMaxHeight(float maxHeight) {
			this.maxHeight = maxHeight;
		}
	}
}
