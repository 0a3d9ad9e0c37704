/*
 * Iron-producing village building with one looping animation and one storage-fill overlay. The
 * constructor builds the animation from the model's "anim" sprites, and frameArenge pins its
 * frames to the actor's position and size. act advances a randomly offset clock to pick the
 * current frame, and additionalDraw draws it under the fill overlay. applyUiResource caps
 * collected iron at the free capacity and dispatches it as message 57.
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

public class IronMakerActor extends ResourceBaseVillage implements
		Attacable {

	float elapsedTime = CommonUtil.randomNotSafe.nextFloat();
	Sprite currentFrame;

	public IronMakerActor(Model model) {
		super("sound/iron.mp3", model);
		// Levels up to 6 get the animation. Above 6 animation stays null, so nothing animated is
		// drawn.
		if (getModel().getLevel() <= 6)
			animation = new SpriteAnimation(0.2f, DynamicAsset.getInstance().getMySprites(model, "anim"),
					Animation.PlayMode.LOOP);
		frameArenge();
	}

	@Override
	public Group getImageGroup(float w, float h) {
		Group group = super.getImageGroup(w, h);
		// Unlike the food maker, the animation frame is added first here and the full fill overlay
		// goes on top of it.
		if (currentFrame != null) {
			Sprite mysprite;
			if (currentFrame instanceof TextureAtlas.AtlasSprite) {
				mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrame);
			} else {
				mysprite = new Sprite(currentFrame);
			}
			mysprite.setColor(Color.WHITE);
			Image image = new Image(new SpriteDrawable(mysprite));
			image.setSize(group.getWidth(), group.getHeight());
			group.addActor(image);
		}
		Sprite fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("19A1-6LF" + 100);
		if (fillStorageSprite != null) {
			Sprite mysprite1;
			if (fillStorageSprite instanceof TextureAtlas.AtlasSprite) {
				mysprite1 = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) fillStorageSprite);
			} else {
				mysprite1 = new Sprite(fillStorageSprite);
			}
			mysprite1.setColor(Color.WHITE);
			Image image1 = new Image(new SpriteDrawable(mysprite1));
			image1.setSize(group.getWidth(), group.getHeight());
			group.addActor(image1);
		}
		return group;
	}

	@Override
	protected void createFillStorageSprite(int i) {
		// The key suffix is i * 20, so i = 5 gives "19A1-6LF100", the same key the preview uses. A
		// missing sprite falls back to "Unknone".
		fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("19A1-6LF" + i * 20);
		if (fillStorageSprite == null)
			fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
		fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
	}

	@Override
	protected Sprite getSpriteRelease() {
		return UIAssetManager.getGameUI().createSprite("iron");
	}

	@Override
	protected int applyUiResource() {
		// Same capping as food, against iron capacity: capacity 800, current 780 and currentVal 50
		// send 20. If there is no free space, 0 is returned and message 65 reports that storage is
		// full.
		int spaceLeft = WorldScreen.instance.gameInfo.resources.getCapacity_iron()
				- WorldScreen.instance.gameInfo.resources.getCurval_iron();
		if (spaceLeft > 0) {
			if (currentVal > spaceLeft)
				currentVal = spaceLeft;
			MessageManager.getInstance().dispatchMessage(57, new Integer(currentVal));
		} else {
			currentVal = 0;
			MessageManager.getInstance().dispatchMessage(65,
					UIAssetManager.resourceBundle.get("bundle.capacityFull"));
		}
		return currentVal;
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		frameArenge();
	}

	/**
	 * Frames carry absolute bounds, so this runs at construction and after every move.
	 */
	private void frameArenge() {
		if (animation != null) {
			Sprite[] keyFrames = animation.getKeyFrames();
			for (Sprite f : keyFrames) {
				f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Looping is requested, so the frame wraps around instead of stopping on the last one.
		elapsedTime += delta;
		if (animation != null)
			currentFrame = animation.getKeyFrame(elapsedTime, true);
	}

	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		if (animation != null)
			currentFrame.draw(batch, parentAlpha);
		if (fillStorageSprite != null)
			fillStorageSprite.draw(batch, parentAlpha);

		// The base class draws after the frame and the overlay, so its content appears on top.
		super.additionalDraw(batch, parentAlpha);
	}

}
