/*
 * Draws a stone-producing building as an animated actor. The constructor picks a ping-pong sprite
 * animation by model level, act advances the elapsed time to choose the current frame, and
 * additionalDraw paints the fill sprite and then that frame. Every keyframe is fitted to the base
 * sprite's bounds at construction and on each position change. applyUiResource limits the
 * collected amount to the free stone capacity and dispatches message 55 with it, or sets it to
 * zero and dispatches message 65 with the capacity-full text.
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
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class StoneMakerActor extends ResourceBaseVillage implements Attacable {

	// A variable for tracking elapsed time for the animation
    float elapsedTime = CommonUtil.randomNotSafe.nextFloat();
	Sprite currentFrame;
	public StoneMakerActor(Model model) {
		super("sound/stone.mp3", model);
		// Levels up to 2 use one frame set and levels 3 to 6 use another; above level 6 this
		// constructor assigns no animation.
		if(getModel().getLevel()<=2){
			animation = new SpriteAnimation(0.18f,DynamicAsset.getInstance().getMySprites("13A1-2Lanim"),Animation.PlayMode.LOOP_PINGPONG  );
		}else if(getModel().getLevel()<=6){
			animation = new SpriteAnimation(0.18f,DynamicAsset.getInstance().getMySprites("13A3-6Lanim"),Animation.PlayMode.LOOP_PINGPONG  );
		}
		// This runs after the super constructor, because it reads the base sprite's size.
		frameArenge();
	}
	@Override
	protected Sprite getSpriteRelease(){
		return UIAssetManager.getGameUI().createSprite("stone");
	}
	@Override
	protected void createFillStorageSprite(int i) {
		// Multiplying the step by 20 builds the name suffix, so step 3 asks for "13A1-6LF60".
		fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("13A1-6LF"+i*20);
		// If the named sprite is missing, the placeholder is used so the setBounds call below has
		// a sprite.
		if(fillStorageSprite==null){
			fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
		}
		fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
	}	
	@Override
	public Group getImageGroup(float w, float h) {
		// The current animation frame is stacked over the parent's images, and the full LF100 fill
		// overlay goes on top when it exists; each layer is a copy tinted white and stretched to
		// the group's size.
		Group groupRet = super.getImageGroup(w, h);
		Sprite sprite;
		if (baseSprite instanceof TextureAtlas.AtlasSprite) {
			sprite = new TextureAtlas.AtlasSprite(
					(TextureAtlas.AtlasSprite) currentFrame);
		} else {
			sprite = new Sprite(currentFrame);
		}
		sprite.setColor(Color.WHITE);
		Image baseImage = new Image(new SpriteDrawable(sprite));
		baseImage.setSize(groupRet.getWidth(), groupRet.getHeight());
		groupRet.addActor(baseImage);
		Sprite baseSpriteTmp = DynamicAsset.getInstance().getSpriteCombine("13A1-6LF100");
		if (baseSpriteTmp != null) {
			if (baseSpriteTmp instanceof TextureAtlas.AtlasSprite) {
				sprite = new TextureAtlas.AtlasSprite(
						(TextureAtlas.AtlasSprite) baseSpriteTmp);
			} else {
				sprite = new Sprite(baseSpriteTmp);
			}
			sprite.setColor(Color.WHITE);
			baseImage = new Image(new SpriteDrawable(sprite));
			baseImage.setSize(groupRet.getWidth(), groupRet.getHeight());
			groupRet.addActor(baseImage);
		}
		return groupRet;
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		frameArenge();
	}
	private void frameArenge(){
		if(animation!=null){
			for (Sprite sprite : animation.getKeyFrames()) {
				sprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
			}
		}
	}
	/**
	 * For example, a capacity of 1000 with 900 stored leaves 100 free, so a currentVal of 150 is
	 * cut to 100 and sent; with nothing free, currentVal becomes 0.
	 */
	@Override
	protected int applyUiResource() {
		int capacity = WorldScreen.instance.gameInfo.resources
				.getCapacity_stone()
				- WorldScreen.instance.gameInfo.resources
						.getCurval_stone();
		if (capacity > 0) {
			if (currentVal > capacity)
				currentVal = capacity;
			MessageManager.getInstance().dispatchMessage(
					55, new Integer(currentVal));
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
		elapsedTime += dt;
		
		// Without an animation, currentFrame keeps its old value.
		if (animation != null) {
		    currentFrame = animation.getKeyFrame(elapsedTime, true);
		}
	}
	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		// Draw order is fill sprite, then animation frame, then the parent's extras on top.
		if(fillStorageSprite!=null){
			fillStorageSprite.draw(batch, parentAlpha);
		}
		if(animation!=null){
			currentFrame.draw(batch, parentAlpha);
		}
		super.additionalDraw(batch, parentAlpha);
	}
}
