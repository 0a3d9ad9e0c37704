/*
 * Draws a horizontal fill bar that ends in a 54-unit icon on its right, with the current value and
 * a "max:" label over the bar. Value telegrams add an int delta to the stored value. Any other
 * registered message sets a new max and hides the bar when that max is 0. Each update rewrites
 * both labels and sets the fill width to barWidth * value / max, anchored at the bar's right end.
 * Listeners are added in the constructor and removed in remove().
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class ResRightIconBar extends Group implements Telegraph {

  final static float pad = -8f;

  float barWidth, valueWidth, barHeight = 33, barPositionX = 0;
  /**
   * 54 / 2 is integer division, giving 27, half the icon's side.
   */
  final static float halfIcon = 54 / 2;
  float barPositionY = halfIcon - barHeight;
  float val;
  int max;

  int valueChangeMsg, maxChangeMsg;

  Color fillColor;
  Image bar;
  MyGameLabel valueLabel;
  MyGameLabel maxLabel;

  public ResRightIconBar(float val, int max, String valueLbl, String maxLbl, float barWidth, Color fillColor, Drawable icon, int valueChangeMsg, int maxChangeMsg) {
    this.valueChangeMsg = valueChangeMsg;
    this.maxChangeMsg = maxChangeMsg;
    this.barWidth = barWidth;
    this.fillColor = fillColor;
    this.val = val;
    this.max = max;

    TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(UIAssetManager.getGraphics().findRegion("fillBar"));
    // This sets alpha on the Color instance passed in, so the caller's object changes as well.
    fillColor.a = 0.7f;
    Drawable drawable = textureRegionDrawable.tint(fillColor);
    bar = new Image(drawable);
    setValueWidth(val / max);

    setVisible(max != 0);

    // The width is the bar plus the icon, less the 8-unit overlap given by pad.
    setBounds(0, 0, barWidth + pad + 54, 54);

    Image barFrame = new Image(UIAssetManager.getGraphics().createPatch("barFrame"));
    barFrame.setColor(new Color(0, 0, 0, 0.66f));
    barFrame.setSize(barWidth + 4, barHeight);
    barFrame.setPosition(0, 14.210526f, Align.bottomLeft);
    bar.setSize(valueWidth, barHeight - 4);
    bar.setPosition(barWidth + 2, 15.882353f, Align.bottomRight);

    // The fill is added before the frame so that the frame draws over it.
    addActor(bar);
    addActor(barFrame);

    Image image = new Image(icon);
    image.setSize(54 - 2, 54 - 2);
    image.setPosition(barWidth + pad + halfIcon, halfIcon, Align.center);
    addActor(image);

    valueLabel = new MyGameLabel(valueLbl, SkinStyle.DEFAULT);
    valueLabel.setPosition(4, 30.24f, Align.left);
    addActor(valueLabel);

    maxLabel = new MyGameLabel("max:" + maxLbl, SkinStyle.NORMALS);
    maxLabel.setPosition(0, 10.5f, Align.left);
    addActor(maxLabel);

    MessageManager.getInstance().addListeners(this, this.maxChangeMsg, this.valueChangeMsg);
  }

  private void setValueWidth(float percent) {
    // For example, barWidth 100 with a value of 50 out of 200 gives a 25-unit fill; the right
    // anchor at barWidth + 2 makes the fill shrink toward the left.
    this.valueWidth = barWidth * percent;
    bar.setWidth(this.valueWidth);
    bar.setPosition(barWidth + 2, 15.882353f, Align.bottomRight);
  }

  public void setValue(float value, int max) {
    this.val = value;
    valueLabel.setText(String.valueOf((int) value));
    // A text change alters the preferred size, so the label is resized before it is placed again
    // on its left-centre anchor.
    valueLabel.setSize(valueLabel.getPrefWidth(), valueLabel.getPrefHeight());
    valueLabel.setPosition(4, 30.24f, Align.left);

    this.max = max;
    maxLabel.setText("max:" + String.valueOf(max));
    maxLabel.setSize(maxLabel.getPrefWidth(), maxLabel.getPrefHeight());
    maxLabel.setPosition(0, 10.5f, Align.left);

    setValueWidth(value / max);
  }

  @Override
  public boolean handleMessage(Telegram msg) {
    if (msg.message == valueChangeMsg)
      releaseFood((int) msg.extraInfo);
    else
      capacityFood((int) msg.extraInfo);

    return true;
  }

  private void capacityFood(int cap) {
    setValue(this.val, cap);
    setVisible(cap != 0);
  }

  private void releaseFood(int currentVal) {
    setValue(this.val + currentVal, this.max);
  }

  @Override
  public boolean remove() {
    MessageManager.getInstance().removeListener(this, maxChangeMsg, valueChangeMsg);
    return super.remove();
  }
}
