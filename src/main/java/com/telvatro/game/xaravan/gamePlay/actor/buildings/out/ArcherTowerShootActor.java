/*
 * Fires one homing arrow from an archer tower to an enemy and hands the hit to a subclass through
 * onArrowHitTarget. Four actions run in parallel: a fade-in, a ground move that re-reads the
 * enemy's position each frame, a straight height change and an arc offset. Together they write the
 * actor's x/y and the two height fields. Each act() rebuilds a 3D point from those values,
 * projects it through the 40-degree camera tilt, and sets the sprite's screen position,
 * foreshortened length and rotation. After the flight an optional particle effect starts, the hit
 * callback runs, and the actor removes itself 0.8 seconds later.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

public abstract class ArcherTowerShootActor extends Actor {
	/**
	 * Height of an air target's hit point, used as the end height of the flight.
	 */
	private static float airTargetHeight = ((WorldIsometricUtil.isoBound.gridVatar * 3));
	private static final float groundTargetHeight = ((WorldIsometricUtil.isoBound.gridVatar * 1));
	/**
	 * Launch height. ChangeHeightToAction always starts here.
	 */
	private static final float towerArcherHeight =  ((WorldIsometricUtil.isoBound.gridVatar * 3));
	private static final float arrowLen = ((WorldIsometricUtil.isoBound.gridVatar * 0.7f));
	/**
	 * Previous frame's 3D point. act() uses it to get the direction of travel.
	 */
	Vector3 arrowOldPos;

	private MyParticleEffect changeLifeParticle;
	/**
	 * Arc offset written by ProjectileMotionAction; act() adds it to arrowYOffset to get the 3D
	 * height.
	 */
	float projectileYMotionOffset = 0;
	/**
	 * Straight-line height written by ChangeHeightToAction, going from towerArcherHeight to the
	 * target height.
	 */
	float arrowYOffset = 0;
	private BaseCharacter enemy;
	public Vector2 towerPos;
	private Vector3 towerPos3;
	public Vector2 targetPos;
	private Vector3 targetPos3;
	private Vector2 position;
	private Vector3 position3;

	Sprite currentFrame;

	public ArcherTowerShootActor(ArcherTower objectActor, BaseCharacter enemy) {
		this.enemy = enemy;
		EntityAttackType type = GameCatalog.getInstance().getEntityType()
				.get(enemy.getModel().getType()).getEntType();
		float targetHeight;
		if (type == EntityAttackType.AIR) {
			targetHeight = airTargetHeight;
		} else {
			targetHeight = groundTargetHeight;
			airTargetHeight = (WorldIsometricUtil.isoBound.gridVatar * 2);
		}

		towerPos = new Vector2(objectActor.pixelCenter.x, objectActor.pixelCenter.y);
		// The screen y is divided by sin40 to undo the camera tilt, giving a ground-plane depth; z
		// holds the height separately.
		towerPos3 = new Vector3(towerPos.x, towerPos.y / com.telvatro.game.xaravan.util.constants.Constants.sin40, towerArcherHeight	);
		targetPos = new Vector2(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
		targetPos3 = new Vector3(targetPos.x, targetPos.y / com.telvatro.game.xaravan.util.constants.Constants.sin40, targetHeight);

		position = towerPos.cpy();
		position3 = towerPos3.cpy();
		setPosition(towerPos.x, towerPos.y);
		// Starts invisible; the fire action fades it in over 0.2 seconds.
		this.getColor().a = 0;

		float flyDuration = 0.4f;
		currentFrame = DynamicAsset.getInstance().getSprite(10, 1, "shot");
		fixOrigin(currentFrame);
		addAction(makeFireAction(flyDuration, targetHeight));
	}

	private Action makeFireAction(final float flyDuration, float targetHeight) {
		ParallelAction parallelAction = new ParallelAction();
		parallelAction.addAction(Actions.alpha(1, 0.2f));

		// Passes the towerPos object itself, not a copy, so every frame interpolates from the
		// tower center held in that field.
		parallelAction.addAction(new MoveToEnemyAction(flyDuration, enemy, towerPos));
		parallelAction.addAction(new ChangeHeightToAction(flyDuration, targetHeight));
		parallelAction.addAction(new ProjectileMotionAction(flyDuration));

		// Times the hit to flyDuration, so it fires when the move and height actions reach percent
		// 1.
		DelayAction delayAction = new DelayAction();
		delayAction.setDuration(flyDuration);
		delayAction.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (UserData.getEnableEffect()) {
					changeLifeParticle = new MyParticleEffect();
					changeLifeParticle.load("particles/fireAtt", (TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"));
					changeLifeParticle.scaleEffect(0.07f * com.telvatro.game.xaravan.util.constants.Constants.r);
					changeLifeParticle.start();
					changeLifeParticle.setPosition(position.x, position.y);
				}

				onArrowHitTarget(enemy);
				// Waits 0.8 seconds before removal so the hit particle still has time to draw.
				addAction(Actions.delay(0.8f, Actions.removeActor()));
			}
		}));

		parallelAction.addAction(delayAction);

		return parallelAction;
	}

	protected abstract void onArrowHitTarget(BaseCharacter enemy);

	private void fixOrigin(Sprite arrow) {
		// Scales the sprite to arrowLen wide and keeps its aspect ratio.
		arrow.setSize(arrowLen, arrowLen * arrow.getHeight() / arrow.getWidth());
		float leftOffset = arrow.getWidth() * 0.95f;
		float bottomOffset = arrow.getHeight() / 2.0f;
		// Puts the origin near the right end, halfway up, so rotation and placement pivot on that
		// point.
		arrow.setOrigin(leftOffset, bottomOffset);
	}

	private void placeArrowTipOn(Sprite arrow, Vector2 position) {
		// Shifts the sprite by its origin so the origin point sits exactly on the given position.
		arrow.setPosition(position.x - arrow.getOriginX(), position.y - arrow.getOriginY());
	}


	@Override
	public void act(float delta) {
		// Runs the actions first so getX/getY and the height fields hold this frame's values.
		super.act(delta);

		arrowOldPos = position3.cpy();
		position3.x = getX();
		position3.y = getY() / com.telvatro.game.xaravan.util.constants.Constants.sin40;
		position3.z = projectileYMotionOffset + arrowYOffset;
		// 3D displacement since the last frame, set to arrow length so only its direction matters.
		Vector3 move = new Vector3(position3).sub(arrowOldPos);
		move.setLength(arrowLen);

		// Projects the displacement's depth and height onto the screen's vertical axis with the
		// 40-degree tilt.
		float arrowCameraZlen = move.y * com.telvatro.game.xaravan.util.constants.Constants.sin40 + move.z * com.telvatro.game.xaravan.util.constants.Constants.cos40;
		float len = Vector2.len(move.x, arrowCameraZlen);
		// Stretches only along x, so an arrow flying toward or away from the camera looks shorter.
		currentFrame.setScale(len / currentFrame.getWidth(), 1);

		Vector2 oldPos = position.cpy();
		position.x = position3.x;
		// Screen y combines depth times sin40 with height times cos40, the same projection used
		// for the displacement.
		position.y = position3.y * com.telvatro.game.xaravan.util.constants.Constants.sin40 + position3.z * com.telvatro.game.xaravan.util.constants.Constants.cos40;
		placeArrowTipOn(currentFrame, position);
		// Rotation follows the on-screen movement since the last frame, so the arrow points along
		// the visible arc.
		currentFrame.setRotation(new Vector2(position).sub(oldPos).angle());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		currentFrame.draw(batch, this.getColor().a * parentAlpha);
		if (changeLifeParticle != null) {
			// Advances the particle by the frame delta while drawing, since the actor does not
			// update it in act().
			changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
		}
	}

	/**
	 * Adds a parabolic bump that is zero at launch and at arrival and peaks at the midpoint.
	 */
	static class ProjectileMotionAction extends TemporalAction {
		private float maxHeight = (WorldIsometricUtil.isoBound.gridVatar);

		public ProjectileMotionAction(float duration) {
			super(duration);
		}

		@Override
		protected void update(float percent) {
			float t = percent * getDuration();
			float L = getDuration() / 2f;
			// v runs from -1 to 1. With duration 0.4 and percent 0.25, t=0.1, L=0.2, v=-0.5, so
			// the offset is 0.75 times maxHeight.
			float v = (t / L) - 1;
			((ArcherTowerShootActor) target).projectileYMotionOffset = maxHeight * (1 - (v * v));
		}
	}

	/**
	 * Inner (non-static) class so it can follow a live enemy. The end point is re-read every
	 * update, so the arrow homes onto a moving target.
	 */
	public class MoveToEnemyAction extends TemporalAction {
		private BaseCharacter enemy;
		private Vector2 startPosition;

		public MoveToEnemyAction(float duration, BaseCharacter enemy, Vector2 startPosition) {
			super(duration);
			this.enemy = enemy;
			this.startPosition = startPosition;
		}

		@Override
		protected void update(float percent) {
			float endX = enemy.getX() + enemy.getOriginX();
			float endY = enemy.getY() + enemy.getOriginY();
			// Linear interpolation. At percent 0.5 from x 100 toward an enemy at x 300, the actor
			// sits at x 200.
			target.setPosition(startPosition.x + (endX - startPosition.x) * percent,
					startPosition.y + (endY - startPosition.y) * percent);
		}
	}

	static class ChangeHeightToAction extends TemporalAction {
		private float startHeight;
		private float endHeight;

		public ChangeHeightToAction(float duration, float endHeight) {
			super(duration);
			this.endHeight = endHeight;
		}

		@Override
		protected void begin() {
			startHeight = towerArcherHeight;
		}

		@Override
		protected void update(float percent) {
			((ArcherTowerShootActor) target).arrowYOffset = startHeight + (endHeight - startHeight) * percent;
		}

		public float getEndHeight() {
			return endHeight;
		}

		public void setEndHeight(float endHeight) {
			this.endHeight = endHeight;
		}
	}

}
