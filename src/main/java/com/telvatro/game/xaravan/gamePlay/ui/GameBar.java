/*
 * A hand-positioned bar group: a frame, a tinted fill whose width is barWidth * val / max, and a
 * centred label showing the value and, optionally, "/max". The group is hidden when max is 0.
 * setValue refreshes the label, which then shows the value only, and the fill width.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class GameBar extends Group {

	/**
	 * Only shrinks the group's bounds: width = barWidth - 6 + 2 = barWidth - 4.
	 */
	static final float pad = -6f;
	float valueWidth;
	float barHeight;
	float barWidth;
	Color fillColor;
	float val;
	int max;
	Image bar;
	MyGameLabel valueLabel;

	public GameBar(float val, int max, float width, float height, Color fillColor, boolean showMax) {
		this.barHeight = height;
		this.barWidth = width;
		this.fillColor = fillColor;
		this.val = val;
		this.max = max;

		TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(UIAssetManager.getGraphics().findRegion("fillBar"));
		Drawable drawable = textureRegionDrawable.tint(fillColor);
		bar = new Image(drawable);

		// Example: val 30, max 120 and width 200 give a fill 50 wide.
		setValueWidth(val / max);

		// A max of 0 hides the bar, since val / max has no meaning there.
		setVisible(max != 0);
		setBounds(0, 0, barWidth + pad + 2, 2);

		Image barFrame = new Image(UIAssetManager.getGraphics().createPatch("barFrame"));
		// The frame is 4 wider and the fill 4 shorter, leaving a 2-unit border around the fill,
		// which starts at x = 2.
		barFrame.setSize(barWidth + 4, barHeight);
		barFrame.setPosition(0, 0, Align.left);
		addActor(barFrame);

		bar.setSize(valueWidth, barHeight - 4);// size on border
		bar.setPosition(2, 0, Align.left);// pos on border
		addActor(bar);

		// The value is truncated to an int for display, so 7.9 shows as "7".
		String strVal = String.valueOf((int) val);
		if (showMax) {
			strVal += "/" + String.valueOf(max);
		}
		valueLabel = new MyGameLabel(strVal, SkinStyle.smalldefault);
		// Centred on the bar's width using the label's own width.
		valueLabel.setPosition(width / 2 - valueLabel.getWidth() / 2, 0, Align.left);
		addActor(valueLabel);
	}

	private void setValueWidth(float percent) {
		// percent is a fraction of barWidth; the fill is moved back to x = 2 after each resize.
		valueWidth = barWidth * percent;// actual value
		bar.setWidth(valueWidth);
		bar.setPosition(2, 0, Align.left);
	}

	/**
	 * Visibility is not re-evaluated here, so a bar built with max 0 stays hidden.
	 */
	public void setValue(float value, int max) {
		this.val = value;
		valueLabel.setText(String.valueOf((int) value));
		valueLabel.setSize(valueLabel.getPrefWidth(), valueLabel.getPrefHeight());
		valueLabel.setPosition(barWidth / 2 - valueLabel.getWidth() / 2, 0, Align.left);
		this.max = max;
		setValueWidth(value / max);
	}
}
