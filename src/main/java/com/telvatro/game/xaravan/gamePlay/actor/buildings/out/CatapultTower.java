/*
 * Draws a rotating catapult head from three sprite sets and fires projectiles at enemies inside a
 * ring between a minimum and a maximum distance. The constructor picks the sprite sets by level,
 * places the head for the current angle and keeps turning it to random angles at random intervals.
 * placeHeadImage picks matching frames from all three sets, placeCurrent switches among them by
 * progress, and additionalDraw paints the chosen one. runAttackAction waits out the remaining
 * reload time, then shoots every fireSpeed seconds. Selecting the tower shows a ring marking the
 * too-near zone.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class CatapultTower extends TowerBuildingActor implements Movable, OutVillage {
	private int totalFrame = 16;
	private float offset = 0;
	/**
	 * Angle covered by one frame, computed from the initial 16 frames when the field is set,
	 * before the constructor replaces totalFrame with the sprite count.
	 */
	private float frameRad=6.2831855f / totalFrame;
	/**
	 * Three frame sets read with the same frame index; placeCurrent picks which one is drawn.
	 */
	private Array<Sprite> regions;
	private Array<Sprite> regions2;
	private Array<Sprite> regions3;
	Sprite current;
	Sprite current1;
	Sprite current2;
	Sprite current3;
	Group tooNearZone;
	/**
	 * Inner range limit of five gridVatar units; enemies closer than this are out of range.
	 */
	private float minArray=WorldIsometricUtil.isoBound.gridVatar*5;
	/**
	 * Time in milliseconds of the last shot; the initial 0 lets the first attack fire without
	 * delay.
	 */
	long lastShot=0;
	public CatapultTower(Model tower) {
		super(tower);
		damageType = DamageTypeEnum.array;
		init();
		// Levels below 4 use one sprite set and levels 4 and 5 use another; totalFrame becomes the
		// frame count of the first set.
		if (model.getLevel()<4) {

			TextureAtlas atlas=DynamicAsset.getInstance().getCombineAtlas();
			regions = atlas.createSprites("50A1-3Lanim1");
			regions2 = atlas.createSprites("50A1-3Lanim2");
			regions3= atlas.createSprites("50A1-3Lanim3");
			totalFrame = regions.size;
		}
		else if (model.getLevel()<6) {

			TextureAtlas atlas=DynamicAsset.getInstance().getCombineAtlas();
			regions = atlas.createSprites("50A4-6Lanim1");
			regions2 = atlas.createSprites("50A4-6Lanim2");
			regions3= atlas.createSprites("50A4-6Lanim3");
			totalFrame = regions.size;
		}
		placeHeadImage();
		// nextInt(624) / 100 is integer division, so the head turns to a whole angle from 0 to 6;
		// for example, 587 gives 5.
		addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(new RandomDelayAction(2000, 10000),Actions.run(new Runnable(){
            @Override
            public void run() {
                rotateHeadTo(CommonUtil.randomNotSafe.nextInt(624) / 100);
            }
		}))));
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();

		// The head sprite is drawn at its own bounds, so it must follow the tower's position.
		if (current != null) {
			current.setBounds(getX(), getY(), getWidth(), getHeight());
		}
		if (tooNearZone!=null) {
			tooNearZone.setPosition(getX()+getOriginX(), getY()+getOriginY());
		}
	}

	@Override
	public Group getImageGroup(float maxW, float maxH) {

		Group group = super.getImageGroup(maxW, maxH);
		Sprite sprite;
		// Copies the current head sprite, keeping the atlas variant when it is one, so resetting
		// the color to white does not change the sprite the tower draws.
		if (current instanceof TextureAtlas.AtlasSprite)
			sprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) current);
		else
			sprite = new Sprite(current);
		sprite.setColor(Color.WHITE);
		com.badlogic.gdx.scenes.scene2d.ui.Image image = new com.badlogic.gdx.scenes.scene2d.ui.Image(new SpriteDrawable(sprite));
		image.setSize(group.getWidth(), group.getHeight());
		group.addActor(image);
		return group;
	}
	@Override
	public float getFireY() {
		return getOriginY();
	}

	/**
	 * Below 0.33 the first set is used, from 0.33 to under 0.66 the second, and at 0.66 or more
	 * the third; for example, 0.5 picks current2.
	 */
	public void placeCurrent(float percent){
		current = current1;
		if ((0.33<=percent)&&(percent<0.66))
			current = current2;
		else if (percent>=0.66)
			current = current3;
	}

	@Override
	public void placeHeadImage() {
		// Sets the frames of all three sets for the same angle and sizes them to the tower;
		// current starts as the first set's frame.
		int frameIndex = radianToFrameIndex(rad);
		if (frameIndex >= 0 && frameIndex < totalFrame) {
			current = regions.get(frameIndex);
			current.setBounds(getX(), getY(), getWidth(), getHeight());
			
			
			
			current1=current;
			current2 = regions2.get(frameIndex);
			current2.setBounds(getX(), getY(), getWidth(), getHeight());
			
			current3 = regions3.get(frameIndex);
			current3.setBounds(getX(), getY(), getWidth(), getHeight());
			
		} else
			current = regions.get(frameIndex);
	}

	/**
	 * Adds half a frame before dividing so angles round to the nearest frame, and wraps negative
	 * values by whole turns. With 16 frames, rad = 0 gives r = 0.5 and frame 0, while rad = -0.3
	 * gives about -0.26, which is raised to 15.74 and becomes frame 15.
	 */
	private int radianToFrameIndex(float rad) {
		float r=(frameRad/2+rad) / frameRad;
		while (r<0) {
			r+=totalFrame;
		}
		int i=(int) r;
		return i%totalFrame;
	}

	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		super.additionalDraw(batch, parentAlpha);
		if (current != null)
			current.draw(batch, parentAlpha);
	}

	@Override
	protected boolean isInAttackRange(BaseCharacter att) {
		// Both y values are divided by Constants.sin40 before the distance is taken; the enemy is
		// in range from minArray inclusive up to pixelArray exclusive.
		float dstToEnemy = Vector2.dst(pixelCenter.x, pixelCenter.y / Constants.sin40 , att.getX() + att.getOriginX(),
				(att.getY() + att.getOriginY()) / Constants.sin40);
		return (minArray<=dstToEnemy&&(dstToEnemy<pixelArray));
	}
	
	@Override
	public void onSelect() {
		super.onSelect();
		Image selectEffect = new Image(((UIAssetManager.getGameUI())).findRegion("select"));
		selectEffect.setColor(new Color(Color.FIREBRICK));
		// The ring's diameter is twice minArray, so it outlines the too-near zone, and isoRate
		// flattens it on the y axis.
		selectEffect.setSize(minArray*2, minArray*2);
        selectEffect.setOrigin(Align.center);
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(359, 3f)));
		selectEffect.setPosition(0, 0, Align.center);
		
		// Any previous ring is removed first, so repeated selection leaves only one.
		if (tooNearZone!=null) {
			tooNearZone.remove();
		}
		tooNearZone=new Group();
		tooNearZone.addActor(selectEffect);
		tooNearZone.setSize(minArray*2, minArray*2);
		tooNearZone.setPosition(getX()+getOriginX(), getY()+getOriginY());
		tooNearZone.setScaleY(Constants.isoRate);
		WorldScreen.instance.groundEffectStage.addActor(tooNearZone);
	}
	
	@Override
	public void onUnselect() {
		super.onUnselect();
		if (tooNearZone!=null) {
			tooNearZone.remove();
		}
	}
	@Override
	public boolean remove() {
		if(tooNearZone!=null) {
			tooNearZone.remove();
		}
		return super.remove();
	}



	@Override
	protected void runAttackAction() {
		// Remaining reload in seconds: for example, fireSpeed 3 with a shot 1.2 seconds ago waits
		// 1.8 seconds, and a longer gap clamps to 0.
		float remainingTimeToNextShot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShot) / 1000f);
		// After that wait, each cycle shoots once and then waits fireSpeed seconds, repeating
		// forever.
		addAction(Actions.delay(remainingTimeToNextShot, Actions.repeat(RepeatAction.FOREVER,
				Actions.parallel(
				Actions.run(new Runnable() {
					@Override
					public void run() {
		    			// The enemy's position is read at each shot, so the head turns toward
		    			// where the enemy is now, and lastShot restarts the reload clock.
		    			float r=calcRad(enemy.getX()+enemy.getOriginX(),enemy.getY()+enemy.getOriginY());
		    			addAction(getRotateHeadToAction(r));
		    			lastShot=TimeUtil.currentTimeMillis();
		    			CatapultTowerShootActor shootActor = new CatapultTowerShootActor(CatapultTower.this, enemy);
		    			getParent().addActor(shootActor);
					}
				})
				, Actions.delay(model.getFireSpeed()))))
				);
	}
}
