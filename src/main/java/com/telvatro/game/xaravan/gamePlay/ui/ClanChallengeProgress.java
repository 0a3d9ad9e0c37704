/*
 * Draws a progress bar: a fill sprite tinted with the given colour covers `percent` of the width,
 * left-aligned, under a nine-patch frame with the label centred on it. `percent` is a fraction, so
 * 0.4 fills 40% of the width.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class ClanChallengeProgress extends Stack {
	public ClanChallengeProgress(String barLbl, float percent, Color fillColor) {
		SpriteDrawable textureRegionDrawable = new SpriteDrawable(UIAssetManager.getGraphics().createSprite("fillBar"));
		Drawable drawable = textureRegionDrawable.tint(fillColor);
		// The fill is inset by 1 on each side so the frame's edge stays visible around it.
		add(new Container(new Stack(new Container(new Image(drawable))
				.fill(percent, 1).align(Align.left))).pad(1).fill());

		Image barFrame = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("barFrame")));
		// Added second, so the frame and label draw above the fill.
		add(new Container(new Stack(barFrame
				, new Container(new MyGameLabel(barLbl, SkinStyle.smalldefault)))).pad(0).fill());
	}
}
