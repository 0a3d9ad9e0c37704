/*
 * Draws a wood-producing building with a static extra sprite, a ping-pong animation and, above
 * level 3, a second looping animation, areh. One elapsed time drives both animations, and every
 * keyframe and the extra sprite are fitted to the base sprite's bounds at construction and on each
 * move. applyUiResource limits the collected amount to the free wood capacity and dispatches
 * message 52, or sets it to zero and dispatches 65. Finishing a purchase or an upgrade runs the
 * tutorial check when the tutorial is enabled.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class WoodMakerActor extends ResourceBaseVillage implements Attacable {
	/**
	 * Every instance starts at zero, so matching buildings animate in step.
	 */
	float elapsedTime = 0;
	SpriteAnimation areh;
	Sprite currentFrame;
	Sprite currentFrame2;
	Sprite spriteAdditional;
	public WoodMakerActor(Model model) {
		super("sound/wood.mp3", model);
		// The extra sprite is fitted to the base sprite at the end of the constructor.
		spriteAdditional = DynamicAsset.getInstance().getSpriteCombine("4A1-6Lalvar");
		animation = new SpriteAnimation(0.2f,DynamicAsset.getInstance().getMySprites(model, "anim1"),Animation.PlayMode.LOOP_PINGPONG  );
		if(model.getLevel()>3){
			// A frame time of 0.024 s against 0.2 s makes areh run about eight times faster than
			// the first animation, and it loops instead of ping-ponging.
			areh = new SpriteAnimation(0.024f,DynamicAsset.getInstance().getMySprites(model, "anim2"),Animation.PlayMode.LOOP  );
		}
		frameArenge();
		spriteAdditional.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(),
				baseSprite.getHeight());
	}
	@Override
	protected Sprite getSpriteRelease(){
		return UIAssetManager.getGameUI().createSprite("wood");
	}
	@Override
	protected void positionChanged() {
		super.positionChanged();
		if (spriteAdditional != null)
			spriteAdditional.setBounds(baseSprite.getX(), baseSprite.getY(),
					baseSprite.getWidth(), baseSprite.getHeight());
		frameArenge();
	}
	@Override
	protected void createFillStorageSprite(int i) {
		// The step times 20 forms the suffix, so step 4 asks for "4A1-6LF80"; a missing name falls
		// back to the placeholder.
		fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("4A1-6LF"+i*20);
		if(fillStorageSprite==null){
			fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
		}
		fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
	}	
	@Override
	public Group getImageGroup(float w, float h) {
		// The LF100 fill overlay goes first, then copies of the current frames of both animations;
		// the frames exist only after act has run, so before that only the fill layer is added.
		Group groupRet = super.getImageGroup(w, h);
		Sprite sprite;
		Sprite baseSpriteTmp = DynamicAsset.getInstance().getSpriteCombine("4A1-6LF100");
		if (baseSpriteTmp != null) {
			if (baseSpriteTmp instanceof TextureAtlas.AtlasSprite) {
				sprite = new TextureAtlas.AtlasSprite(
						(TextureAtlas.AtlasSprite) baseSpriteTmp);
			} else {
				sprite = new Sprite(baseSpriteTmp);
			}
			sprite.setColor(Color.WHITE);
			Image baseImage = new Image(new SpriteDrawable(sprite));
			baseImage.setSize(groupRet.getWidth(), groupRet.getHeight());
			groupRet.addActor(baseImage);
		}
		if (currentFrame != null) {
			if (currentFrame instanceof TextureAtlas.AtlasSprite) {
				sprite = new TextureAtlas.AtlasSprite(
						(TextureAtlas.AtlasSprite) currentFrame);
			} else {
				sprite = new Sprite(currentFrame);
			}
			sprite.setColor(Color.WHITE);
			Image baseImage = new Image(new SpriteDrawable(sprite));
			baseImage.setSize(groupRet.getWidth(), groupRet.getHeight());
			groupRet.addActor(baseImage);
		}
		if (currentFrame2 != null) {
			if (currentFrame2 instanceof TextureAtlas.AtlasSprite) {
				sprite = new TextureAtlas.AtlasSprite(
						(TextureAtlas.AtlasSprite) currentFrame2);
			} else {
				sprite = new Sprite(currentFrame2);
			}
			sprite.setColor(Color.WHITE);
			Image baseImage = new Image(new SpriteDrawable(sprite));
			baseImage.setSize(groupRet.getWidth(), groupRet.getHeight());
			groupRet.addActor(baseImage);
		}
		return groupRet;
	}
	@Override
	public void onBuyFinish() {
		super.onBuyFinish();
		// After the purchase, the tutorial gets a chance to fire its next step.
		if(TutorialListener.isEnableTutorial())
			UIStage.instance.tutorialListener.checkToFireTutorial();
	}
	/**
	 * The same tutorial check runs when an upgrade creates the new object.
	 */
	public void newObjectCreateOnUpgread() {
		super.newObjectCreateOnUpgread();
		if(TutorialListener.isEnableTutorial())
			UIStage.instance.tutorialListener.checkToFireTutorial();
	}

	/**
	 * Both frame sets are resized, because areh frames are drawn as well when that animation
	 * exists.
	 */
	private void frameArenge(){
		if(animation!=null){
			for (Sprite sprite : animation.getKeyFrames()) {
				sprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
			}
		}
		if(areh!=null){
			for (Sprite sprite : areh.getKeyFrames()) {
				sprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
			}
		}
	}
	@Override
	protected int applyUiResource() {
		// For example, a capacity of 800 with 750 stored leaves 50 free, so a currentVal of 120 is
		// sent as 50 with message 52.
		int capacity = WorldScreen.instance.gameInfo.resources
				.getCapacity_wood()
				- WorldScreen.instance.gameInfo.resources
						.getCurval_wood();
		if (capacity > 0) {
			if (currentVal > capacity)
				currentVal = capacity;
			MessageManager.getInstance().dispatchMessage(
					52, new Integer(currentVal));
		} else {
			currentVal = 0;
			MessageManager.getInstance().dispatchMessage(
					65,
					UIAssetManager.resourceBundle.get("bundle.capacityFull"));
		}
		return currentVal;
	}


	public void act(float dt) {
		super.act(dt);
		// One shared clock means both animations advance together; getKeyFrame is asked to loop on
		// every call.
		elapsedTime += dt;
		
		if (animation != null) {
		    currentFrame = animation.getKeyFrame(elapsedTime, true);
		}
		if (areh != null) {
		    currentFrame2 = areh.getKeyFrame(elapsedTime, true);
		}
	}
	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		// Here the fill sprite is drawn over the animation frames, and the parent's extras are
		// drawn last.
		spriteAdditional.draw(batch);
		if(animation!=null && currentFrame!=null){
			currentFrame.draw(batch, parentAlpha);
		}
		if(areh!=null){
			currentFrame2.draw(batch, parentAlpha);
		}
		if(fillStorageSprite!=null){
			fillStorageSprite.draw(batch, parentAlpha);
		}
		super.additionalDraw(batch, parentAlpha);
	}
}
