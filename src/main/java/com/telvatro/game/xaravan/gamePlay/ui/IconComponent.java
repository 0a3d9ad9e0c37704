/*
 * Builds a compact badge that pairs a text value with an icon. A Table holds a Stack, made of a
 * tinted "barFrame" nine-patch behind a padded Label, and an icon Container. The order of the two
 * cells depends on rightIcon, so the value sits left or right of the icon. The icon container
 * overrides layout to scale the drawable into its padded area, and setValue afterwards only swaps
 * the label text.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class IconComponent extends Container {

  /**
   * 60
   */
  private static final float lblMinWidth = 60f;

  Color fillColor;
  Label valLbl;
  Color borderColor;

  public IconComponent(String val, Drawable icon, float iconPad) {
    // Convenience form: white text and frame, 7 units of value padding on each side, icon on the
    // right, and the same pad on all four sides of the icon.
    this(val, new Color(Color.WHITE), new Color(Color.WHITE), 7, 7, icon, true, iconPad, iconPad, iconPad, iconPad);
  }

  public IconComponent(String val, Color fontColor, Color borderColor, float valuePadLeft, float valuePadRight, Drawable icon, boolean rightIcon, float iconPadTop,
                       float iconPadLeft, float iconPadBottom, float iconPadRight) {

    this.fillColor = fontColor;
    this.borderColor = borderColor;
    this.valLbl = new Label(val + "", UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
    this.valLbl.setColor(fontColor);

    Table containerTbl = new Table();
    containerTbl.setRound(false);
    Stack valContainer = new Stack(new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("barFrame")).tint(borderColor)));
    // pad(-3) sets all four sides, then padLeft and padRight replace the side values, so only the
    // top and bottom keep the 3-unit overlap with the frame.
    valContainer.add(new Container<Label>(valLbl).pad(-3).padLeft(valuePadLeft).padRight(valuePadRight));
    if (rightIcon)
      containerTbl.add(valContainer).minWidth(valuePadLeft + valuePadRight).expand()
          .fill();
    Container<Image> iconContainer = new Container<Image>(new Image(icon)) {

      boolean loaded = false;

      // Fits the icon into the padded area, then re-invalidates once after the first layout pass.
      @Override
      public void layout() {
        float minWidth = 0, minHeight = 0;
        if (icon != null) {
          minWidth = icon.getMinWidth();
          minHeight = icon.getMinHeight();
        }

        float containerWidth = getWidth() - getPadLeft() - getPadRight();
        float containerHeight = getHeight() - getPadBottom() - getPadTop();

        // Scaling.fit keeps the icon's aspect ratio: a 32x16 drawable in a 40x40 area becomes
        // 40x20, and that size then caps the image cell.
        Vector2 size = Scaling.fit.apply(minWidth, minHeight, containerWidth, containerHeight);
        maxWidth(size.x);
        maxHeight(size.y);

        super.layout();

        if (loaded == false) {
          invalidateHierarchy();
          loaded = true;
        }
      }
    }.pad(iconPadTop, iconPadLeft, iconPadBottom, iconPadRight);

    containerTbl.add(iconContainer);
    // With the icon on the left, the value cell gets the fixed 60-unit minimum instead of the sum
    // of its two value pads.
    if (!rightIcon)
      containerTbl.add(valContainer).minWidth(lblMinWidth).expand()
          .fill();

    setActor(containerTbl);

    invalidate();
  }

  public void setValue(String val) {
    this.valLbl.setText(val);
  }
}
