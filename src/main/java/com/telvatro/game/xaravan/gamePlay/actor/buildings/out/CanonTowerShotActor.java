/*
 * Cannon ball fired by a CanonTower at one enemy. It fades in and moves in a straight line to
 * where the enemy stood when it was fired, while its drawn height falls from towerHeight to 0; on
 * landing it deals damage and leaves an explosion image. The constructor sets the flight time from
 * the distance and starts makeFireAction, whose parallel steps also trigger the tower's recoil
 * through fireAction. ChangeHeightToAction writes shootYOffset, and act combines it with the actor
 * position to place, size and rotate the current animation frame, which draw then renders.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.DiveSepidActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MiniDiveSepidActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WildCowActor;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class CanonTowerShotActor extends Actor {
	/**
	 * Starting height of the ball above its ground position; ChangeHeightToAction always begins
	 * from it, whatever the current offset.
	 */
	private final static float towerHeight = 0.6f * WorldIsometricUtil.isoBound.gridVatar;
	static class ChangeHeightToAction extends TemporalAction {
		private float startHeight;
		private float endHeight;

		public ChangeHeightToAction(float duration, float endHeight) {
			super(duration);
			this.endHeight = endHeight;
		}

		@Override
		protected void begin() {
			startHeight = towerHeight;
		}

		/**
		 * Casts target, so this action works only on a CanonTowerShotActor; it moves shootYOffset
		 * linearly from towerHeight to endHeight.
		 */
		@Override
		protected void update(float percent) {
			((CanonTowerShotActor) target).shootYOffset= startHeight + (endHeight - startHeight) * percent;
		}

		public float getEndHeight() {
			return endHeight;
		}

		public void setEndHeight(float endHeight) {
			this.endHeight = endHeight;
		}

	}

	/**
	 * Enemy captured at firing; damage goes to it on landing even if it has moved since.
	 */
	private CharacterSupport enemy;
	protected CanonTower objectActor;
	public SpriteAnimation animation;
	Sprite currentFrame;

	private Vector2 towerPos;
	private Vector3 towerPos3;
	private Vector2 targetPos;
	private Vector3 targetPos3;
	private Vector2 position;

	public CanonTowerShotActor(CanonTower objectActor, CharacterSupport enemy) {
		this.enemy = enemy;
		this.objectActor = objectActor;
		animation = new SpriteAnimation(0.2f, DynamicAsset.getInstance().getMySprites("50A1-5Lshot"), Animation.PlayMode.LOOP);
		currentFrame = animation.getKeyFrames()[0];

		towerPos = new Vector2(objectActor.pixelCenter.x, objectActor.pixelCenter.y);
		// Dividing y by Constants.sin40 rescales the vertical axis, so the flight distance is
		// measured on the rescaled plane rather than in raw screen pixels.
		towerPos3 = new Vector3(towerPos.x, towerPos.y / Constants.sin40, 0);

		targetPos = new Vector2(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
		targetPos3 = new Vector3(targetPos.x, targetPos.y / Constants.sin40, 0);

		position = towerPos.cpy();
		setPosition(position.x, position.y);
		// Starts invisible; makeFireAction fades it in.
		getColor().a = 0.0f;
		float flyDuration = 0.65f;
		// Flight time is 0.65 s per pixelArray of distance, so a target three units away takes
		// 1.95 s.
		float zaribHazineyeResidaneTir = Vector2.dst(towerPos3.x, towerPos3.y, targetPos3.x, targetPos3.y) / objectActor.pixelArray;
		addAction(makeFireAction(flyDuration * zaribHazineyeResidaneTir));
	}

	private Action makeFireAction(float flyDuration) {
		// All steps start together: fade-in after 0.07 s over 0.12 s, sound and tower recoil at
		// once, ground move and height drop over flyDuration, and the impact after flyDuration.
		return Actions.parallel(Actions.delay(0.07f, Actions.alpha(1, 0.12f)),Actions.run(new Runnable() {

			@Override
			public void run() {
				GameSoundEffectManager.play("sound/manjanighShot.mp3");
				objectActor.fireAction();
			}
		}), Actions.moveTo(targetPos.x, targetPos.y, flyDuration), new ChangeHeightToAction(flyDuration, 0), Actions.delay(flyDuration, Actions.run(
				new Runnable() {

					@Override
					public void run() {
						onHitTarget(enemy);
						Image image = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCombine("50A1-5Leffect")));
						image.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth *0.64f);
						// The effect sits at the aim point, not at the enemy's current position.
						image.setPosition(targetPos.x, targetPos.y, Align.center);
						image.addAction(Actions.sequence(Actions.delay(0.75f),Actions.alpha(0.0f, 0.25f), Actions.removeActor()));
						GroundEffectStage.instance.addActor(image);
						
						// The ball is hidden at impact and removed one second later rather than at
						// once.
						getColor().a = 0;
						addAction(Actions.delay(1, Actions.removeActor()));
					}
				})));
	}

	private void onHitTarget(CharacterSupport enemy) {
		GameSoundEffectManager.play("sound/EXPL.mp3");
		if (enemy != null) {
			Integer power = objectActor.attackModel.getPower();
			// These three character types take triple damage: power 20 becomes 60 before the
			// tower's pow multiplier is applied.
			if(enemy instanceof DiveSepidActor||enemy instanceof  MiniDiveSepidActor ||enemy instanceof WildCowActor){
				power*=3;
			}
			enemy.changeLife(power * objectActor.pow);
		}
	}

	/**
	 * Drawn position in the previous frame, used to turn the ball along its path.
	 */
	Vector2 ballOldPos;
	/**
	 * Height above the ground position, set each frame by ChangeHeightToAction.
	 */
	float shootYOffset=0;
	float elapsedTime = 0;
	/**
	 * Drawn height of the ball; its width follows the frame's aspect ratio.
	 */
	float shotHeight=WorldIsometricUtil.isoBound.cellHalfHeight*0.65f;
	@Override
	public void act(float delta) {
		super.act(delta);
		this.elapsedTime += delta;
		if (this.animation != null) {
			currentFrame = this.animation.getKeyFrame(this.elapsedTime, true);
			// A 40x20 frame becomes 2·shotHeight wide and shotHeight tall, and putting the origin
			// at the middle of the right edge makes rotation pivot there.
			currentFrame.setSize(shotHeight*currentFrame.getWidth()/currentFrame.getHeight(), shotHeight);
			currentFrame.setOrigin(currentFrame.getWidth(), currentFrame.getHeight()/2);
			
			// Ground position plus the falling offset makes the drawn ball descend toward the
			// target as it moves.
			Vector2 balPosition = new Vector2(getX(),getY()+shootYOffset);
			if(ballOldPos!=null){
				// The heading updates only when the drawn point has moved, so the ball keeps its
				// last angle while still; angle() returns degrees, as setRotation expects.
				if (ballOldPos.dst(balPosition) > 0.0f) {
					currentFrame.setRotation(new Vector2(balPosition).sub(ballOldPos).angle());
					ballOldPos.set(balPosition);
				}
			}else {
				ballOldPos = new Vector2();
			}
			currentFrame.setPosition(balPosition.x, balPosition.y);
			// Copies the actor alpha so the fade-in and hiding steps affect the sprite.
			currentFrame.setAlpha(getColor().a);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Draws the frame that act last prepared; before the first act this is frame 0 at its
		// default bounds.
		currentFrame.draw(batch, parentAlpha);
	}

}
