/*
 * Builds a labelled resource meter: a nine-patch fill scaled to value / max, a glass frame over
 * it, the numeric value, an optional icon at one end and a title label above. rtl mirrors the
 * layout, putting the icon at the right end and the value at the left. The constructor computes
 * iconAdditionPad so that a tall icon stays centred on the bar, and then sets the group bounds. It
 * finally calls setResourceValue, which later calls reuse to resize the fill and update the text.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public class ResourceBar extends Group {

  Image fillImg;
  MyGameLabel lblValue;

  static final float LABEL_MARGIN_BOTTOM = -7;
  static final float LABEL_MARGIN_UP = -7;
  static final float ICON_MAX_W = 60;
  static final float BAR_HEIGHT = 32;
  static final float ICON_OFFSET = 15;
  static final float VALUE_PAD = 10;

  float labelStartPad = 30;
  float iconAdditionPad = 0;
  private boolean rtl;
  public int max;

  float width;
  Container<Image> imageContainer;

  public ResourceBar(SkinStyle fillStyle, float width, String faLabel, TextureRegion icon, int initValue, int max, boolean rtl) {
    int value = initValue;
    this.rtl = rtl;
    this.max = max;
    this.width = width;

    float iconWidth = 0, iconHeight = 0;

    Image iconImg = null;

    if (icon != null) {
      iconImg = new Image(icon);
      iconWidth = ICON_MAX_W;
      // The icon is scaled to 60 units wide with its aspect ratio kept, so an 80x40 region becomes
      // 60x30.
      iconHeight = iconWidth * (iconImg.getHeight() / iconImg.getWidth());
      iconImg.setSize(iconWidth, iconHeight);

      // Only icons taller than the bar raise the bar: a 75-unit icon gives (75 - 32) / 2 = 21.5.
      if (iconHeight > BAR_HEIGHT)
        iconAdditionPad = (iconHeight - BAR_HEIGHT) / 2;

      if (rtl)
        iconImg.setPosition(ICON_OFFSET + width, iconAdditionPad + (BAR_HEIGHT / 2), Align.center);
      else
        iconImg.setPosition(iconWidth / 2, iconAdditionPad + (BAR_HEIGHT / 2), Align.center);

    }

    NinePatch fill = UIAssetManager.getGraphics().createPatch(fillStyle.toString());

    fillImg = new Image(fill);
    fillImg.setSize(width, BAR_HEIGHT);
    addActor(fillImg);

    NinePatch glass = UIAssetManager.getGraphics().createPatch(SkinStyle.dialog.toString());
    Image image = new Image(glass);
    image.setSize(width, BAR_HEIGHT);

    if (rtl)
      image.setPosition(0, iconAdditionPad, Align.bottomLeft);
    else
      image.setPosition(iconWidth / 2 + ICON_OFFSET, iconAdditionPad, Align.bottomLeft);

    addActor(image);

    String valueOf = String.valueOf(value);
    lblValue = new MyGameLabel(valueOf, SkinStyle.DEFAULT);
    if (rtl)
      lblValue.setPosition(VALUE_PAD, iconAdditionPad + (BAR_HEIGHT / 2), Align.left);
    else
      lblValue.setPosition(iconWidth / 2 + ICON_OFFSET + width - VALUE_PAD, iconAdditionPad + (BAR_HEIGHT / 2), Align.right);

    addActor(lblValue);

    if (icon != null)
      addActor(iconImg);

    MyGameLabel label = new MyGameLabel(faLabel, SkinStyle.DEFAULT);
    if (rtl)
      label.setPosition(width - labelStartPad, iconAdditionPad + BAR_HEIGHT + LABEL_MARGIN_UP, Align.bottomRight);
    else
      label.setPosition(iconWidth / 2 + ICON_OFFSET + labelStartPad, iconAdditionPad + BAR_HEIGHT + LABEL_MARGIN_UP, Align.bottomLeft);

    addActor(label);

    // The two -7 margins make the label overlap the bar, and the clamp stops a short label from
    // reducing the height.
    float labelUsingHeight = label.getHeight() + LABEL_MARGIN_UP + LABEL_MARGIN_BOTTOM;
    if (labelUsingHeight < 0)
      labelUsingHeight = 0;

    setBounds(0, 0, ICON_OFFSET + width + iconWidth / 2, Math.max(iconHeight, iconAdditionPad + BAR_HEIGHT + labelUsingHeight));

    setResourceValue(value);
  }

  public void setResourceValue(int value) {

    // width is a float, so the division is not truncated. The fill never drops below a fifteenth
    // of the width: 300 wide at 2 out of 100 gives 6, which is raised to 20.
    float fillWidth = width / max * value;
    if (fillWidth < width / 15)
      fillWidth = width / 15;

    fillImg.setWidth(fillWidth);

    // In rtl the fill is anchored at the bar's right end; otherwise it starts at x 45, which
    // equals the glass frame's left edge when a 60-unit icon is present (60 / 2 + 15).
    if (rtl)
      fillImg.setPosition(width, iconAdditionPad, Align.bottomRight);
    else
      fillImg.setPosition(45f, iconAdditionPad, Align.bottomLeft);

    lblValue.setText(String.valueOf(value));
  }

  public int getResourceValue() {
    // The value is parsed back from the label text, so it holds the last value passed to
    // setResourceValue.
    return Integer.valueOf(lblValue.getText().toString());
  }

  @Override
  public void act(float delta) {
    super.act(delta);
  }

  public int getMax() {
    return max;
  }

  public void setMax(int max) {
    // This only stores the max; the fill uses it on the next setResourceValue call.
    this.max = max;
  }

}
