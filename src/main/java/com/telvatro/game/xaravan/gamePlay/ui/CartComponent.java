/*
 * Builds a fixed-size, 150 by 186 card for a cart code from the game catalog's tags. One of four
 * tier tags picks the cover sprite, and the attack and defence tags set the flags that are read by
 * the getters. The body sprite, cover, cell count and level label are stacked in that order. All
 * size getters return the preferred size, so a layout cannot stretch or shrink the card.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

import java.util.List;

public class CartComponent extends Stack {

	/**
	 * Tag strings compared with the catalog's tags for the cart.
	 */
	public static final String CART_TOWER = "cTower";
	public static final String CART_T1 = "helper";
	public static final String CART_T2 = "dangerous";
	public static final String CART_T3 = "mysterious";
	public static final String CART_T4 = "terminator";
	public static final String CART_ATTK = "att";
	public static final String CART_DEFF = "def";
	private boolean canAttack = false;
	private boolean canDeffence = false;

	public CartComponent(int cartCode, int lvl) {

		GameCatalog gameCatalog = GameCatalog.getInstance();

		// The cart code must have an entry here, because the loop below iterates the returned
		// list.
		List<String> tags = gameCatalog.getEntityToTag().get(cartCode);

		// Comes from the overridden getters, so the size is 150 by 186.
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
		String coverName = null;

		// If more than one tier tag is present, the last one in the list picks the cover.
		for (String tag : tags) {
			if (tag.equals(CART_T1)) {
				coverName = "cart001";
			} else if (tag.equals(CART_T2)) {
				coverName = "cart002";
			} else if (tag.equals(CART_T3)) {
				coverName = "cart003";
			} else if (tag.equals(CART_T4)) {
				coverName = "cart004";
			} else if (tag.equals(CART_ATTK)) {
				canAttack = true;
			} else if (tag.equals(CART_DEFF)) {
				canDeffence = true;
			}
		}
		// A cart with none of the four tier tags has no cover and is rejected.
		if (coverName == null){
			throw new IllegalArgumentException("emkan nadare carti dashte bashim ke tu in 4 ta nabashe");
		}
		// The body sprite is looked up by name, so code 12 uses the region "cart12".
		Sprite coverSprite = DynamicAsset.getInstance().getCartAtlas().createSprite(coverName), bodySprite = DynamicAsset.getInstance
			()
			.getCartAtlas().createSprite("cart" + cartCode);

		// Stack order is draw order: the 136 by 170 body goes under the cover, and both labels go
		// on top.
		add(new Container(new Image(new SpriteDrawable(bodySprite))).size(136, 170).align(Align.center));
		add(new Image(new SpriteDrawable(coverSprite)));
		// Cell count for this code, drawn in the bottom-left corner.
		add(new Container(new MyGameLabel(gameCatalog.getCellCount(cartCode) + "", SkinStyle.DEFAULT)).align(Align.bottomLeft)
			.padLeft(25).padBottom(10));
			add(new Container(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.level")+" "+lvl, SkinStyle.NORMALS))
			.align(Align.bottom).padLeft(50).padBottom(20).padRight(10));
	}

	public boolean isCanAttack() {
		return canAttack;
	}

	public boolean isCanDeffence() {
		return canDeffence;
	}

	@Override
	public float getPrefWidth() {
		return 150;
	}

	@Override
	public float getPrefHeight() {
		return 186;
	}

	/**
	 * Min and max return the preferred size, so any parent layout keeps the card at 150 by 186.
	 */
	@Override
	public float getMinWidth() {
		return getPrefWidth();
	}

	@Override
	public float getMinHeight() {
		return getPrefHeight();
	}

	@Override
	public float getMaxWidth() {
		return getPrefWidth();
	}

	@Override
	public float getMaxHeight() {
		return getPrefHeight();
	}
}
