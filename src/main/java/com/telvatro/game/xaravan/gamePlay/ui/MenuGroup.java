/*
 * Lays out a titled panel of stacked buttons. calcHeight sizes the background from the title and
 * the button count, and an optional black title label sits at the top. A VerticalGroup pinned to
 * the top edge holds each button in a container of fixed size. With a null or empty button list
 * the constructor returns before adding anything, which leaves an empty group.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

import java.util.List;

public class MenuGroup extends Group {

  MyGameLabel valueLabel;
  boolean hasTitle = true;
  float width;
  float height;
  String menuId;
  private float buttonHeight = 55f;
  private float titleHeight;

  public MenuGroup(String title, List<TextButton> buttons, float w) {
    if (buttons == null || buttons.size() == 0)
      return;

    this.hasTitle = title != null && !title.isEmpty();

    if (this.hasTitle)
      titleHeight = 20;

    this.width = w;
    // calcHeight reads hasTitle and titleHeight, so both must be set first; with a title and three
    // buttons it gives 20 + 3 * 55 + 30 = 215.
    height = calcHeight(buttons);

    Image bg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
    bg.setSize(width, height);
    bg.setPosition(0, 0, Align.bottomLeft);
    addActor(bg);

    if (this.hasTitle) {
      valueLabel = new MyGameLabel(title, SkinStyle.NORMALS);
      valueLabel.setColor(new Color(0, 0, 0, 1f));
      valueLabel.setPosition(width / 2, height - 10, Align.top);
      addActor(valueLabel);
    }

    VerticalGroup verticalGroup = new VerticalGroup();

    for (TextButton button : buttons) {
      button.setHeight(buttonHeight);
      button.setWidth(width);
      verticalGroup.addActor(new Container<TextButton>(button).width(width - 20).height(buttonHeight));
    }
    setBounds(0, 0, width, height);

    verticalGroup.setPosition(width / 2, height, Align.top);
    // The top padding clears the title band plus a 20-unit margin; without a title, titleHeight
    // stays 0.
    verticalGroup.padTop(titleHeight + 20);

    addActor(verticalGroup);
  }

  public String getMenuId() {
    return menuId;
  }

  public void setMenuId(String menuId) {
    this.menuId = menuId;
  }

  private float calcHeight(List<TextButton> buttons) {
    float h = 0;
    if (hasTitle)
      h += titleHeight;

    h += buttonHeight * buttons.size();

    return 30 + h;
  }
}
