/*
 * Shows a stone storage building whose fill overlay follows the player's stored share of stone
 * capacity. The constructor listens for messages 54 and 55, runs init so the base class picks a
 * fill sprite from getDarsad, and loads a "main2" sprite that is drawn over the fill. Each 54 or
 * 55 message recomputes the percentage and the fill sprite. Buying or upgrading dispatches 54 with
 * the new total stone capacity, and dispose removes the listeners.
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
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class StoneStorageActor extends StorageBaseVillage implements InVillage,
		Attacable {
	Sprite spriteUpMain ;
	public StoneStorageActor(Model model) {
		// getDarsad is static because it must run before the super constructor; on the attack
		// screen it yields 0.
		super(getDarsad(), (Building)model);
		MessageManager.getInstance().addListeners(this,54,55);
		init();
		spriteUpMain = DynamicAsset.getInstance().getSprite(model, "main2");
		// This is called again once spriteUpMain exists, so that sprite takes the base sprite's
		// bounds.
		positionChanged();
	}
	@Override
	protected void positionChanged() {
		super.positionChanged();
		// The null check lets this run while spriteUpMain is not yet assigned.
		if (spriteUpMain != null)
			spriteUpMain.setBounds(baseSprite.getX(), baseSprite.getY(),
					baseSprite.getWidth(), baseSprite.getHeight());
	}
	/**
	 * The percentage is computed before dividing to keep precision: 450 of 1000 gives 450*100/1000
	 * = 45, whereas dividing first would give 0.
	 */
	private static int getDarsad() {
		if (WorldScreen.instance instanceof AttackShabikhonScreen)
			return 0;
		else {
			int sat = WorldScreen.instance.gameInfo
					.resources.getCurval_stone();
			int mekhraj = WorldScreen.instance.gameInfo
					.resources.getCapacity_stone();
			return sat * 100 / mekhraj;
		}
	}

	@Override
	protected void createFillStorageSprite(int i) {
		// Below level 4 the sprite name uses step*20; from level 4 on it is shifted up one step.
		// For example, step 2 gives LF40 or LF60, and any missing name falls back to the
		// placeholder.
		boolean faz2 = model.getLevel() < 4;
		if(faz2){
			fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("14A1-7LF"+i*20);
			if(fillStorageSprite==null){
				fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
			}
			fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
		}else{
			fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("14A1-7LF"+(i+1)*20);
			if(fillStorageSprite==null){
				fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
			}
			fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
		}
	}
	@Override
	public Group getImageGroup(float w, float h) {
		// The LF100 overlay is stacked on the parent's images, then a white-tinted copy of
		// spriteUpMain on top, each stretched to the group's size.
		Group groupRet = super.getImageGroup(w, h);
		Sprite baseSpriteTmp;
		if(model.getLevel() < 4){
			baseSpriteTmp = DynamicAsset.getInstance().getSpriteCombine("14A1-6LF100");
		}else{
			baseSpriteTmp = DynamicAsset.getInstance().getSpriteCombine("14A1-6LF100");
		}
		if (baseSpriteTmp != null) {
			Sprite sprite;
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
		Sprite sprite;
		if (spriteUpMain instanceof TextureAtlas.AtlasSprite) {
			sprite = new TextureAtlas.AtlasSprite(
					(TextureAtlas.AtlasSprite) spriteUpMain);
		} else {
			sprite = new Sprite(spriteUpMain);
		}
		sprite.setColor(Color.WHITE);
		Image spriteIamge = new Image(new SpriteDrawable(sprite));
		spriteIamge.setSize(groupRet.getWidth(), groupRet.getHeight());
		groupRet.addActor(spriteIamge);
		return groupRet;
	}
	@Override
	public boolean handleMessage(Telegram msg) {
		boolean handled = true;
		// Messages 54 and 55 both refresh the fill from the global stone totals and count as
		// handled; all other messages go to the parent.
		switch (msg.message) {
		case 55:
		case 54:
			calcFillImage(getDarsad());
			break;
		default:
			handled = super.handleMessage(msg);
			break;
		}
		return handled;
	}
	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		// The fill is drawn under spriteUpMain, and the parent's extras are drawn last.
		if (fillStorageSprite != null) {
			fillStorageSprite.draw(batch, parentAlpha);
		}
		spriteUpMain.draw(batch);
		super.additionalDraw(batch, parentAlpha);
	}
	@Override
	public void onBuyFinish() {
		super.onBuyFinish();
		// The cast relies on runnable holding the purchase's BuyRunnable here. For example, an
		// existing total of 5000 plus a new building's 2000 sends 7000 with message 54.
		Integer w1 = ((BuyRunnable)runnable).baseObjectActor.model.getCapacity();
		Integer w0 = WorldScreen.instance.gameInfo.resources.getCapacity_stone();
		MessageManager.getInstance().dispatchMessage(
				54, new Integer(w0 + w1));
	}
	@Override
	public Object onUpgradeFinish(boolean doUpgread) {
		Object upgreadResult = super.onUpgradeFinish(doUpgread);
		// The upgraded attribute is read from the in-progress entity, its current value from the
		// model, and the catalog gives the extra capacity for that level; only a nonzero gain is
		// added to the total and dispatched as 54.
		UpgradeRunnable upgradeRunnable = ((UpgradeRunnable)runnable);
		Attribute attribute = Attribute
				.valueOf(upgradeRunnable.inProgressEntity
						.getAttribute());
		Integer staminaInThisAttribute = model.getEntity().getAttribute().get(attribute.name());
		Integer addCapacity = GameCatalog.getInstance().attribEffectOF(model.getType(), attribute,
				staminaInThisAttribute).getNewCapacity();
		if(addCapacity!=0){
			Integer w0 = WorldScreen.instance.gameInfo.resources.getCapacity_stone();
			MessageManager.getInstance().dispatchMessage(
					54, new Integer(w0 + addCapacity));
		}
		return upgreadResult;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering keeps the shared MessageManager from delivering 54 and 55 to a disposed
		// actor.
		MessageManager.getInstance().removeListener(this, 54, 55);
	}
}
