/*
 * Draws a wood storage building whose fill overlay follows the ratio of stored wood to wood
 * capacity, and broadcasts new capacity totals when the building is bought or upgraded. The
 * constructor computes the starting percentage, registers for messages 52 and 53, and calls
 * init(); either message makes handleMessage recompute the overlay through calcFillImage.
 * onBuyFinish and onUpgradeFinish dispatch 53 with the updated total, which reaches every listener
 * registered for it. dispose unregisters the same two ids.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class WoodStorageActor extends StorageBaseVillage implements InVillage,
		Attacable {

	public WoodStorageActor(Model townHall) {
		super(getDarsad(), (Building) townHall);

		// 53: wood capacity changed, 52: wood value changed
		MessageManager.getInstance().addListeners(this,
				53,
				52);
		init();
	}

	/**
	 * Picks the overlay for fill step i by appending i * 20 to a fixed key prefix (i = 3 gives
	 * suffix 60). If the combine atlas lacks that key, a placeholder gameplay sprite is used
	 * instead. The overlay is placed at the actor's position with the base sprite's size so the
	 * two line up.
	 */
	@Override
	protected void createFillStorageSprite(int i) {
		fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine(
				"5A1-7LF" + (i * 20));
		if (fillStorageSprite == null) {
			// we should load asset
			fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay(
					"Unknone");
		}
		fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(),
				baseSprite.getHeight());
	}

	/**
	 * Lays the full overlay (suffix 100) over the group built by the superclass. The sprite is
	 * copied before being tinted white, so the shared sprite keeps its colour. An AtlasSprite is
	 * copied as an AtlasSprite so its atlas region data is kept.
	 */
	@Override
	public Group getImageGroup(float maxW, float maxH) {
		Group group = super.getImageGroup(maxW, maxH);
		Sprite fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine(
				"5A1-7LF100");
		if (fillStorageSprite != null) {
			Sprite sprite;
			if (fillStorageSprite instanceof TextureAtlas.AtlasSprite) {
				sprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) fillStorageSprite);
			} else {
				sprite = new Sprite(fillStorageSprite);
			}

			sprite.setColor(Color.WHITE);
			Image image = new Image(new SpriteDrawable(sprite));

			image.setSize(group.getWidth(), group.getHeight());
			group.addActor(image);
		}
		return group;
	}

	/**
	 * Integer percentage of wood to capacity, for example 450 * 100 / 1000 = 45. On an
	 * AttackShabikhonScreen it is always 0. It is static because it runs inside the super(...)
	 * argument, before the instance exists.
	 */
	private static int getDarsad() {
		if (WorldScreen.instance instanceof AttackShabikhonScreen) {
			return 0;
		} else {
			return (((WorldScreen.instance.gameInfo.resources.getCurval_wood() * 100) / (WorldScreen.instance.gameInfo.resources.getCapacity_wood())));
		}
	}

	@Override
	public boolean handleMessage(Telegram msg) {
		if (msg.message == 52
				|| msg.message == 53) {
			calcFillImage(getDarsad());
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		// The overlay is drawn before the superclass's extra drawing, so anything drawn there
		// appears on top of it.
		if (fillStorageSprite != null) {
			fillStorageSprite.draw(batch, parentAlpha);
		}
		super.additionalDraw(batch, parentAlpha);
	}

	@Override
	public void onBuyFinish() {
		super.onBuyFinish();
		// Assumes runnable is a BuyRunnable here; the new total is the current wood capacity plus
		// this building's capacity.
		Integer cap = (((BuyRunnable) runnable).baseObjectActor.model
				.getCapacity());
		Integer totalCap = WorldScreen.instance.gameInfo.resources
				.getCapacity_wood();
		MessageManager.getInstance().dispatchMessage(
				53,
				new Integer(totalCap + cap));
	}

	@Override
	public Object onUpgradeFinish(boolean levelUpSuccess) {
		Object object = super.onUpgradeFinish(levelUpSuccess);
		// The upgraded attribute comes from the in-progress upgrade, and its value is read from
		// the model's current attributes.
		final Attribute attribute = Attribute
				.valueOf(((UpgradeRunnable) runnable).inProgressEntity
						.getAttribute());

		final Integer attrVal = model.getEntity().getAttribute()
				.get(attribute.name());
		Integer diff = GameCatalog
				.getInstance()
				.attribEffectOF(model.getType(), attribute,
						attrVal).getNewCapacity();
		// The catalog gives the capacity change for that attribute value; 53 is sent only when the
		// change is non-zero.
		if (diff != 0) {
			Integer totalCap = WorldScreen.instance.gameInfo.resources
					.getCapacity_wood();
			MessageManager.getInstance().dispatchMessage(
					53,
					new Integer(totalCap + diff));
		}
		if (TutorialListener.isEnableTutorial()) {
			UIStage.instance.tutorialListener.checkToFireTutorial();
		}
		return object;
	}

	@Override
	public void dispose() {
		super.dispose();
		MessageManager.getInstance().removeListener(this,
				53,
				52);
	}
}
