/*
 * Cannon defence tower that draws a rotating head sprite over its base, choosing one frame of a
 * per-level sprite set from the aim angle in rad. While idle, a forever-repeating action turns the
 * head to random angles. runAttackAction replaces that with a firing loop that aims at enemy and
 * adds a CanonTowerShotActor to the parent group once every fireSpeed seconds. The shot calls back
 * into fireAction, which plays a recoil by sliding the head sprite back and then returning it
 * through two ChangeHWToAction steps that share the startT field. positionChanged and
 * placeHeadImage keep the head sprite's bounds on the actor.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class CanonTower extends TowerBuildingActor implements Movable, OutVillage {

	/**
	 * Number of head frames; reassigned to the loaded sprite count for levels below 7.
	 */
	private int totalFrame = 16;
	/**
	 * Angular width of one head frame, 2π/16 with the initial frame count.
	 */
	private float frameRad = (float) Math.PI * 2 / totalFrame;
	Sprite current;
	/**
	 * Time of the last shot in TimeUtil milliseconds; 0 until the first shot, which makes the
	 * first attack wait zero.
	 */
	long lastShot = 0;
	private Array<Sprite> regions;
	/**
	 * Start point read by ChangeHWToAction.begin; fireAction rewrites it between the recoil and
	 * return steps.
	 */
	Vector2 startT;

	public CanonTower(Model model) {
		super(model);
		damageType = DamageTypeEnum.multipleSeq;

		init();
		// Each pair of levels shares one head sprite set; levels of 7 and above load none here.
		if (this.model.getLevel() < 3) {
			regions = DynamicAsset.getInstance().getSprites(
					"52A" + 1 + "-" + 2 + "Lanim");
			totalFrame = regions.size;
		} else if (this.model.getLevel() < 5) {
			regions = DynamicAsset.getInstance().getSprites(
					"52A" + 3 + "-" + 4 + "Lanim");
			totalFrame = regions.size;
		} else if (this.model.getLevel() < 7) {
			regions = DynamicAsset.getInstance().getSprites(
					"52A" + 5 + "-" + 6 + "Lanim");
			totalFrame = regions.size;
		}
		placeHeadImage();

		// Idle behaviour: after a random delay, turn the head to nextInt(624)/100, which uses
		// integer division and so yields a whole number from 0 to 6.
		addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(new RandomDelayAction(
				2000, 10000), Actions.run(new Runnable() {

			@Override
			public void run() {
				rotateHeadTo(CommonUtil.randomNotSafe.nextInt(624) / 100);
			}
		}))));
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		// Guard for position changes that happen before placeHeadImage has picked a sprite.
		if (current != null) {
			current.setBounds(getX(), getY(), getWidth(), getHeight());
		}
	}

	@Override
	public float getFireY() {
		return getWidth() / 1.8f;
	}

	@Override
	public void placeHeadImage() {

		int radianToFrameIndex = radianToFrameIndex(rad);
		if (radianToFrameIndex < 0 || radianToFrameIndex >= totalFrame) {
			current = regions.get(radianToFrameIndex);
		} else {
			// The index is already reduced modulo totalFrame, so normal angles land here and the
			// sprite is aligned with the actor.
			current = regions.get(radianToFrameIndex);
			current.setBounds(getX(), getY(), getWidth(), getHeight());
		}
	}

	private int radianToFrameIndex(float headDirection2) {
		// shift by half a frame so each frame is centered on its angle
		float radianToFrameIndex = (headDirection2 + frameRad / 2) / frameRad;
		// With 16 frames (frameRad ≈ 0.393): rad 0.2 gives (0.2+0.196)/0.393 ≈ 1.01, so frame 1;
		// rad -0.5 gives -0.77, which is lifted to 15.23, so frame 15; rad 2π gives 16.5, and the
		// modulo wraps 16 to 0.
		while (radianToFrameIndex < 0) {
			radianToFrameIndex += totalFrame;
		}
		int index = (int) radianToFrameIndex;
		index = index % (totalFrame);
		return index;
	}

	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		super.additionalDraw(batch, parentAlpha);
		if (current != null) {
			current.draw(batch, parentAlpha);
		}
	}

	@Override
	public Group getImageGroup(float width, float height) {
		Group group = super.getImageGroup(width, height);
		Sprite img;
		// AtlasSprite is copied with its own constructor so the atlas trimming offsets survive,
		// and the copy is set to white so any tint on the live sprite does not carry into the
		// icon.
		if (current instanceof TextureAtlas.AtlasSprite)
			img = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) current);
		else
			img = new Sprite(current);
		img.setColor(Color.WHITE);
		Image image = new Image(new SpriteDrawable(img));
		image.setSize(group.getWidth(), group.getHeight());
		group.addActor(image);
		return group;
	}

	@Override
	protected void runAttackAction() {
		// Drops every running action, including the idle rotation loop and any recoil in progress.
		clearActions();
		// Waits out the rest of the fire interval since the last shot: fireSpeed 2 with a shot 500
		// ms ago gives 1.5 s, and longer gaps clamp to 0.
		float wait = Math.max(
				0,
				model.getFireSpeed()
						- (TimeUtil.currentTimeMillis() - lastShot) / 1000.0f);

		// The parallel ends when its fireSpeed delay does, so each repeat fires once and then
		// waits one full interval.
		addAction(Actions.delay(wait, Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
				Actions.run(new Runnable() {

					@Override
					public void run() {
						if (enemy != null) {
							float r = calcRad(enemy.getX() + enemy.getOriginX(),
									enemy.getY() + enemy.getOriginY());
							addAction(getRotateHeadToAction(r));
						}
						// Recorded before spawning so that a later runAttackAction call resumes
						// the same cadence.
						lastShot = TimeUtil.currentTimeMillis();
						CanonTowerShotActor p = new CanonTowerShotActor(
								CanonTower.this, enemy);

						getParent().addActor(p);
					}
				}), Actions.delay(model.getFireSpeed())))));
	}

	public void fireAction() {
		// Recoil starts from the actor position, where positionChanged keeps the head sprite.
		startT = new Vector2(getX(), getY());
		// Offset of 0.56 half-cells, turned to the aim angle; x is subtracted and y added to get
		// the recoil point.
		final Vector2 tirePattern = new Vector2(
				WorldIsometricUtil.isoBound.cellHalfHeight * .56f, 0);
		tirePattern.rotateRad(rad);
		final Vector2 newPV = new Vector2(current.getX() - tirePattern.x,
				current.getY() + tirePattern.y);
		addAction(Actions.sequence(new ChangeHWToAction(0.04f, newPV), Actions
				.run(new Runnable() {

					@Override
					public void run() {
						// The return step's begin reads startT after this runs, so it starts from
						// the recoil point rather than from the actor position.
						startT = newPV;
					}
				}), new ChangeHWToAction(0.6f, new Vector2(getX(), getY()))));
	}

	/**
	 * Slides the outer tower's head sprite linearly from startT, as captured when the action
	 * begins, to end.
	 */
	class ChangeHWToAction extends TemporalAction {
		private Vector2 end;
		private Vector2 start;

		public ChangeHWToAction(float duration, Vector2 endHeight) {
			super(duration);
			end = endHeight;
		}

		@Override
		protected void begin() {
			start = startT;
		}

		@Override
		protected void update(float percent) {
			current.setX(start.x + (end.x - start.x) * percent);
			current.setY(start.y + (end.y - start.y) * percent);
		}

		public Vector2 getEndHW() {
			return end;
		}

		public void setEndHW(Vector2 endHeight) {
			this.end = endHeight;
		}
	}
}
