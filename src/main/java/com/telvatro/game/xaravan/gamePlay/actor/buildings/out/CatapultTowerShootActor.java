/*
 * Animates one catapult shot as a scene2d actor. The constructor queues a single parallel action.
 * On its first step, that action aims the tower at its current enemy, puts the ball at the tower
 * centre and times every part from the flight distance. In act(), a ground-level move, a falling
 * launch offset and a parabolic arc offset combine into the drawn ball position, which is rotated
 * along its path. Near landing the ball fades; then an impact image and a fire particle appear,
 * enemies near the landing point take damage, and the actor removes itself 0.8 seconds later.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;

public class CatapultTowerShootActor extends Actor {
	public SpriteAnimation animation;
	protected CatapultTower objectActor;
	/**
	 * Accumulated act() time, used only to pick the looping ball animation frame.
	 */
	float elapsedTime = 0f;
	/**
	 * Ball position from the previous act() call; its difference to the new position gives the
	 * frame rotation.
	 */
	Vector2 ballOldPos;
	Sprite currentFrame;

	/**
	 * Landing point in stage coordinates: the enemy's origin point, read when the shot is
	 * configured.
	 */
	float xT;
	float yT;
	/**
	 * Enemy given at construction; on impact it is added to the splash list, though it must still
	 * be inside the splash radius to take damage.
	 */
	private CharacterSupport enemy;
	private Sprite shadow;
	/**
	 * Launch height above the ground position; ChangeOffsetToAction lowers it to zero over the
	 * flight.
	 */
	float ballYOffset;
	/**
	 * Extra arc height written by ProjectileMotionAction; zero at both ends of the flight.
	 */
	float ballProjectileMotionOffset;
	ProjectileMotionAction projectileMotionAction;
	ChangeOffsetToAction changeOffsetToAction;
	private MyParticleEffect changeLifeParticle;
	public CatapultTowerShootActor(CatapultTower objectActor_, CharacterSupport e) {
		objectActor = objectActor_;
		enemy = e;
		animation = new SpriteAnimation(
				0.2f,
				DynamicAsset.getInstance().getMySprites("50A1-5Lshot")
				, Animation.PlayMode.LOOP
		);
		shadow = new Sprite(
				UIAssetManager.getGameUI().findRegion("shadow")
		);
		shadow.setSize(WorldIsometricUtil.isoBound.cellHalfWidth, WorldIsometricUtil.isoBound.cellHalfHeight);
		// The first key frame is taken so draw() has a sprite before the first act() call.
		currentFrame = animation.getKeyFrames()[0];

		addAction(getAction());
	}
	/**
	 * The run block is the first member of the parallel action, so it sets the durations and
	 * target of the reused temporal actions before they take their first step.
	 */
	public Action getAction() {
		ballYOffset = objectActor.getHeight()* 7/8;

		changeOffsetToAction = new ChangeOffsetToAction();
		changeOffsetToAction.setEndHeight(0f);
		projectileMotionAction = new ProjectileMotionAction();
		final DelayAction hideDelayAction = new DelayAction();
		final DelayAction delayToNextShotAction = new DelayAction();
		final MoveToAction moveToAction = new MoveToAction();
		moveToAction.setPosition(xT, yT);
		Action shotAction = Actions.parallel(

				Actions.run(new Runnable() {
					@Override
					public void run() {
						// The shot is aimed and timed only when the tower has a current enemy;
						// otherwise the other actions keep their default settings.
						if (objectActor.enemy!=null) {

							GameSoundEffectManager.play("sound/manjanighShot.mp3");
							// Subtracting originY makes the offset relative to the tower origin,
							// which is where initBallPos places the ball.
							ballYOffset = objectActor.getHeight() * 7 / 8 - objectActor.getOriginY();
							getColor().a = 1;//ball image should be shown when catapult change it's direction
							initTargetPosAndUpdateTower();
							initBallPos();

							final float timeInWorld = 1.5f;
							// calculate ball fly time base on it's fly distance
							float scaler = Vector2.dst(getX(), getY(), xT, yT) / objectActor.pixelArray;
							final float ballFlyTime = timeInWorld * scaler;

							// restart() resets each reused action so its new duration runs from
							// the start.
							changeOffsetToAction.restart();
							changeOffsetToAction.setDuration(ballFlyTime);

							projectileMotionAction.restart();
							projectileMotionAction.setMaxHeight(objectActor.pixelArray * scaler * .7f * MathUtils.cosDeg(40));// the farther the target, the higher
							projectileMotionAction.setDuration(ballFlyTime);

							moveToAction.restart();
							moveToAction.setPosition(xT, yT);
							moveToAction.setDuration(ballFlyTime);

							// The fade starts 0.2 s before landing and lasts 0.2 s, so the impact
							// block runs as the ball lands; for a 0.75 s flight the fade runs from
							// 0.55 s to 0.75 s.
							hideDelayAction.setDuration(ballFlyTime - 0.2f);

							// The part of the tower's fire period left after the flight, clamped
							// to zero when the flight is longer.
							delayToNextShotAction.setDuration(Math.max(
									objectActor.attackModel.getFireSpeed() - ballFlyTime
									,
									0f));

						}
					}
				}),

				changeOffsetToAction,//run to a certain height
				projectileMotionAction,// go up and down in the parable movement
				moveToAction,

				Actions.sequence(
						Actions.delay(
								0f,

								Actions.run(new Runnable() {
									@Override
									public void run() {
										// These three steps call placeCurrent with 0.5 at once, 1
										// after 0.1 s, and 0 after a further 0.5 s, regardless of
										// the flight time.
										objectActor.placeCurrent(0.5f);
									}
								})
						),
						Actions.delay(
								0.1f,
								Actions.run(new Runnable() {
									@Override
									public void run() {
										objectActor.placeCurrent(1f);
									}
								})
						),
						Actions.delay(
								0.5f,
								Actions.run(new Runnable() {
									@Override
									public void run() {
										objectActor.placeCurrent(0f);
									}
								})
						)
				),

				Actions.sequence(
						hideDelayAction,
						Actions.alpha(0f, 0.2f),


						Actions.run(new Runnable() {
							@Override
							public void run() {

								{
									// Ground impact image, 1.5 double cells in size; it stays for
									// 1 s, fades over 1 s and removes itself.
									Image image = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCombine("50A1-5Leffect")));
									image.setSize(WorldIsometricUtil.isoBound.cellDoubleWidth * 1.5f, WorldIsometricUtil.isoBound.cellDoubleHeight * 1.5f);
									image.setPosition(xT, yT, Align.center);
									image.addAction(Actions.sequence(Actions.delay(1f), Actions.alpha(0f, 1f), Actions.removeActor()));
									GroundEffectStage.instance.addActor(image);
								}
								{//fire
									// Fire particle at the landing point; draw() keeps drawing it
									// until this actor is removed.
									changeLifeParticle = new MyParticleEffect();
									changeLifeParticle.load("particles/fireAtt");
									changeLifeParticle.scaleEffect(Constants.r*0.22f);

									changeLifeParticle.start();
									changeLifeParticle.setPosition(xT, yT);
								}
								onBallHitTarget(enemy, xT, yT);

								// Removal waits 0.8 s so the fire particle is still drawn after
								// impact.
								addAction(Actions.delay(0.8f, Actions.removeActor()));
							}
						})
				)
		);
		return shotAction;
	}

	private void initTargetPosAndUpdateTower() {
		// Aims at the origin point of the tower's current enemy, which can differ from the enemy
		// passed to the constructor.
		xT = objectActor.enemy.getX()+ objectActor.enemy.getOriginX() + 0f;
		yT = objectActor.enemy.getY()+ objectActor.enemy.getOriginY() + 0f;

		//update tower
		objectActor.rad = objectActor.calcRad(xT, yT);
		objectActor.placeHeadImage();
		objectActor.placeCurrent(0f);
	}

	private void initBallPos() {
		// The ball starts at the tower origin point; act() later recentres the shadow on the
		// ground position.
		float xC = objectActor.getX() + objectActor.getOriginX();
		float yC = objectActor.getY() + objectActor.getOriginY();
		setPosition(
				xC,
				yC
		);

		shadow.setPosition( xC, yC);
	}

	/**
	 * hurt multiple enemy around main enemy
	 */
	private void onBallHitTarget(CharacterSupport target, float targetX, float targetY) {
		//hurt
		if (target != null) {
			// Splash candidates are every enemy queued by the tower plus the hit target; working
			// on a copy leaves enemySet untouched while lives change.
			ArrayList<CharacterSupport> list = new ArrayList<CharacterSupport>(objectActor.enemySet);
			if (!list.contains(target))
				list.add(target);

			for (CharacterSupport enemy : list) {

				// Y values on both sides are divided by Constants.sin40, the same distance measure
				// the tower uses for its range check.
				float distToEnemy = Vector2.dst(
						targetX, targetY / Constants.sin40,
						enemy.getX() + enemy.getOriginX(), (enemy.getY() + enemy.getOriginY()) / Constants.sin40);

				// Every candidate within 1.5 grid units of the landing point takes the tower power
				// truncated to int, times the tower's pow factor.
				if (distToEnemy <= WorldIsometricUtil.isoBound.gridVatar * 1.5f) {
					enemy.changeLife(objectActor.attackModel.getPower().intValue() * objectActor.pow);
				}

			}

			// Sound and camera shake play whenever a target exists, even if no enemy was inside
			// the radius.
			GameSoundEffectManager.play("sound/EXPL.mp3");
			WorldScreen.instance.gestureListener.shakeCamera();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		elapsedTime += delta;
		if (animation != null) {

			currentFrame = animation.getKeyFrame(elapsedTime, true);
			// Frame height is fixed to half a cell height, and the width keeps the sprite's aspect
			// ratio.
			currentFrame.setSize(
					WorldIsometricUtil.isoBound.cellHalfHeight * currentFrame.getWidth() / currentFrame.getHeight(),
					WorldIsometricUtil.isoBound.cellHalfHeight);

			// correct rotation base on draw position
			currentFrame.setOrigin(currentFrame.getWidth(), currentFrame.getHeight() / 2);

			// Drawn ball point: the ground position raised by the launch offset plus the arc
			// offset.
			Vector2 balPosition = new Vector2(getX(), getY() + ballYOffset + ballProjectileMotionOffset);
			if (ballOldPos != null) {
				// Rotation follows the direction of travel since the last call and is kept when
				// the ball did not move; the first call only creates ballOldPos.
				if (ballOldPos.dst(balPosition) > 0) {
					currentFrame.setRotation(new Vector2(balPosition).sub(ballOldPos).angle());
					ballOldPos.set(balPosition);

				}
			} else {
				ballOldPos = new Vector2();
			}

			// The shadow stays centred on the ground position, marking the ground point under the
			// ball.
			shadow.setPosition(
					getX() - shadow.getWidth() / 2,
					getY() - shadow.getHeight() / 2
			);
			// The right middle edge of the frame sits on the ball point, matching the origin set
			// above, so rotation pivots there.
			currentFrame.setPosition(
					balPosition.x - currentFrame.getWidth(),
					balPosition.y - currentFrame.getHeight() / 2);

			// Frame alpha follows the actor colour, so the Actions.alpha fade also hides the ball.
			currentFrame.setAlpha(getColor().a);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is drawn after the ball, so it covers the ball where they overlap; the
		// particle is given the frame delta time.
		currentFrame.draw(batch, parentAlpha);
		shadow.draw(batch, parentAlpha);

		if (changeLifeParticle != null) {
			changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
		}
	}


	/**
	 * Arc offset shaped as a parabola over the duration: section runs from -1 to 1, so the offset
	 * is 0 at the start and end and maxHeight at the midpoint; at percent 0.25, section is -0.5
	 * and the offset is 0.75 times maxHeight.
	 */
	static class ProjectileMotionAction extends TemporalAction {
		private float maxHeight;

		@Override
		protected void update(float percent) {
			float timeInAction = percent * getDuration();
			float middle = getDuration() / 2;
			float section = timeInAction / middle - 1; // [-1, 1]

			((CatapultTowerShootActor) target).ballProjectileMotionOffset = maxHeight * (1 - section * section);
		}

		public float getMaxHeight() {
			return maxHeight;
		}

		public void setMaxHeight(float maxHeight) {
			this.maxHeight = maxHeight;
		}
	}

	/**
	 * Moves ballYOffset linearly from its value at begin() to endHeight; reading the start in
	 * begin() lets a restart pick up the offset set just before it.
	 */
	static class ChangeOffsetToAction extends TemporalAction {
		private float endHeight, startHeight;

		@Override
		protected void begin() {
			startHeight = ((CatapultTowerShootActor) target).ballYOffset;
		}

		@Override
		protected void update(float percent) {
			((CatapultTowerShootActor) target).ballYOffset = startHeight + (endHeight - startHeight) * percent;
		}

		public float getEndHeight() {
			return endHeight;
		}

		public void setEndHeight(float endHeight) {
			this.endHeight = endHeight;
		}
	}
}
