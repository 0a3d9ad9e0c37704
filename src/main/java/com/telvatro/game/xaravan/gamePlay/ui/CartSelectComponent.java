/*
 * Wraps a CartComponent in a table and, optionally, adds a level-progress bar under it built from
 * the catalog's count thresholds per level. The bar fills toward the next level's threshold. It
 * turns green with a bouncing arrow once full, or when no higher level exists. It is red and
 * partly filled otherwise. An upgrade click listener can be set after construction and is attached
 * to the bar on the next frame. A count of zero puts a dialog overlay over everything.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CartUpgradeInfo;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class CartSelectComponent extends Stack {
	CartComponent cartComponent;
	private boolean inSelectMode = false;
	/**
	 * Max size is capped at the preferred size, so the enclosing Stack does not stretch the table.
	 */
	private final Table cartTable = new Table() {
		@Override
		public float getMaxWidth() {
			return super.getPrefWidth();
		}

		@Override
		public float getMaxHeight() {
			return super.getPrefHeight();
		}
	};
	private ClickListener upgradeListener;
	private boolean upgradable;

	public CartSelectComponent(int typ, int level, int count) {
		this(typ, level, count, true);
	}

	public CartSelectComponent(int typ, int level, int count, boolean showProgress) {
		cartTable.setRound(false);
		cartComponent = new CartComponent(typ, level);

		cartTable.add(cartComponent).row();



		if (showProgress) {
			// Stays null when the catalog has no entry for the next level, that is, at the top
			// level.
			Integer countToNextLvl = null;
			int countForCurrentLvl = 0;
			int nextLvl = level + 1;
			// The scan reads the thresholds of the current and next levels; a current level
			// missing from the list leaves its threshold at 0.
			for (CartUpgradeInfo cartUpgradeInfo : GameCatalog.getInstance().getCartCountForLevel()) {
				if (cartUpgradeInfo.getCount() <= count) {
					cartUpgradeInfo.getLvl();
				}
				if (level == cartUpgradeInfo.getLvl()) {
					countForCurrentLvl = cartUpgradeInfo.getCount();
				}
				if (nextLvl == cartUpgradeInfo.getLvl()) {
					countToNextLvl = cartUpgradeInfo.getCount();
				}

			}
			// Example: level 2 needs 10 and level 3 needs 30, with count 25. Then current = 15,
			// the difference = 20, percent = 0.75 and the label reads "15/20".
			int currentCountInLvl = count - countForCurrentLvl;
			// Upgradable once the count reaches the next level's threshold; never at the top
			// level.
			upgradable = countToNextLvl != null && count >= countToNextLvl;
			float percent = 1;
			String barLbl = "" + currentCountInLvl;
			// Without a next level the bar stays full and the label shows only the count past the
			// current threshold.
			if (countToNextLvl != null) {
				int diffCartsForNextLvl = countToNextLvl - countForCurrentLvl;
				percent = Math.min(1, currentCountInLvl / (float) diffCartsForNextLvl);
				barLbl += "/" + diffCartsForNextLvl;
			}
			Stack stCintainer = new Stack();

			SpriteDrawable textureRegionDrawable = new SpriteDrawable(UIAssetManager.getGraphics().createSprite("fillBar"));
			Image barFrame = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("barFrame")));
			final Image upgradeSign = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("fleshUp")),
					Scaling.fit);
			upgradeSign.setOrigin(Align.bottom);
			final Actor upgradeOnClick = stCintainer;
			// Deferred to the next frame so that setUpgradeListener, called right after
			// construction, still takes effect; a listener set after this runs is never attached.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (upgradeListener != null) {
						upgradeOnClick.addListener(upgradeListener);
					}
				}
			});

			// Reached when the bar is full or at the top level.
			if (percent == 1) {
				upgradeSign.setColor(Color.GREEN);
				upgradeSign.addAction(Actions.repeat(RepeatAction.FOREVER, Actions
					.delay(0.5f, Actions.sequence(Actions.scaleTo(.99f, .95f, .10f), Actions.scaleTo(1, 1, .10f),
							Actions.scaleTo(.98f, .95f, .10f), Actions.scaleTo(1, 1, .10f),
							Actions.parallel(Actions.moveBy(0, 7, .2f), Actions.scaleTo(1, 1.3f, .2f)),
							Actions.parallel(Actions.moveBy(0, -7, .2f), Actions.scaleTo(1, 1, .2f))))));
				Drawable drawable = textureRegionDrawable.tint(Color.GREEN);
				stCintainer.add(new Container(new Stack(new Image(drawable))).padLeft(10).fill());
			} else {
				upgradeSign.setColor(Color.RED);
				Drawable drawable = textureRegionDrawable.tint(Color.RED);
				// fill(percent, 1) sizes the red fill to that fraction of the width, anchored on
				// the left.
				stCintainer.add(new Container(new Stack(
							new Container(new Image(drawable)).fill(percent, 1).align(Align.left))).padLeft(10)
					.fill());

			}
			stCintainer.add(new Container(new Stack(barFrame, new Container
				(new MyGameLabel(barLbl, SkinStyle.smalldefault)))).padLeft(10).fill());
			// The arrow is shifted differently when the count is zero, where the dialog overlay
			// covers the card.
			if (count > 0) {
				stCintainer.add(new Container(upgradeSign).align(Align.left).pad(-10, -15, 0, 10));
			} else {
				stCintainer.add(new Container(upgradeSign).align(Align.left).padLeft(-18));
			}
			cartTable.add(stCintainer).height(30).padBottom(1).expand().fill();
		}

		add(cartTable);
		// Added after the table, so the overlay is drawn over the card and the bar.
		if (count == 0) {
			add(new Image(UIAssetManager.getGraphics().createPatch("dialog")));
		}
	}

	public boolean isInSelectMode() {
		return inSelectMode;
	}

	/**
	 * Only the flag changes; this class draws nothing different for the selected state.
	 */
	public void makeUnselected() {
		inSelectMode = false;
	}

	public void makeSelected() {
		inSelectMode = true;
	}

	public boolean isUpgradable() {
		return upgradable;
	}

	public boolean canUseInAtt() {

		return cartComponent.isCanAttack();
	}

	public boolean canUseInDeff() {

		return cartComponent.isCanDeffence();
	}

	public void setUpgradeListener(ClickListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}
}
