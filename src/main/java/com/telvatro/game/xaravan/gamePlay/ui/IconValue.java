/*
 * Shows a counter, optionally with a cap, as an IconComponent and keeps it current from
 * MessageManager telegrams. The value message carries a delta that is added to the stored count,
 * and the cap message carries the new cap. Both results are clamped at zero before the label text
 * is rewritten. Listeners are registered in the constructor and dropped in dispose, so dispose
 * must be called before the actor is discarded.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

public class IconValue extends Stack implements Telegraph, Disposable {

  /**
   * Negative icon pads let the icon spill past its cell on the left, top and bottom.
   */
  private static final float lPad = -10;
  private static final float rPad = -0;
  private final static float bPad = -5;
  private final static float tPad = -5;
  private static final float valueLPad = 7;
  private static final float valueRPad = 7;


  private int val;
  private Integer cap;

  private Integer valueChangeMsg;
  private Integer capChangeMsg;

  boolean isUnlimited;

  IconComponent iconComponent;

  public IconValue(Drawable icon, int initVal, Integer initCap, boolean rtl, Integer valueChangeMsg, Integer capChangeMsg) {
    this.val = initVal;
    this.cap = initCap;
    this.valueChangeMsg = valueChangeMsg;
    this.capChangeMsg = capChangeMsg;
    // A null cap fixes the text format for the object's whole life: 3 with cap 10 reads "3/10",
    // and 3 with a null cap reads just "3".
    this.isUnlimited = initCap == null;

    String val = initVal + (isUnlimited ? "" : "/" + initCap);

    if (rtl)
      iconComponent = new IconComponent(val, new Color(Color.WHITE), Color.LIGHT_GRAY,7,17, icon, true, tPad, lPad, bPad, rPad);
    else
      iconComponent = new IconComponent(val, new Color(Color.WHITE), Color.LIGHT_GRAY, 17,7,icon, false, tPad, lPad, bPad, rPad);

    Container<IconComponent> container = new Container<IconComponent>(iconComponent).pad(5, 0, 5, 0);

    add(container);

    if (this.valueChangeMsg != null)
      MessageManager.getInstance().addListeners(this, this.valueChangeMsg);
    if (this.capChangeMsg != null)
      MessageManager.getInstance().addListeners(this, this.capChangeMsg);
  }

  @Override
  public boolean handleMessage(Telegram msg) {
    if (msg.message == valueChangeMsg) {
      // Value telegrams hold an int delta: with val 3 and extraInfo -5 the result -2 is clamped to
      // 0. When unlimited, cap becomes 0, but the text never shows it.
      int value = this.val + (int) msg.extraInfo;
      int capacity = (cap == null ? 0 : cap);
      setValue(Math.max(0, value), Math.max(0, capacity));
    } else {
      int value = this.val;
      int capacity = (int) msg.extraInfo;
      setValue(Math.max(0, value), Math.max(0, capacity));
    }

    return true;
  }

  private void setValue(int value, Integer cap) {
    this.val = value;
    this.cap = cap;
    iconComponent.setValue(this.val + (isUnlimited ? "" : "/" + this.cap));
  }

  @Override
  public void dispose() {
    if (valueChangeMsg != null)
      MessageManager.getInstance().removeListener(this, this.valueChangeMsg);
    if (capChangeMsg != null)
      MessageManager.getInstance().removeListener(this, this.capChangeMsg);
  }
}
