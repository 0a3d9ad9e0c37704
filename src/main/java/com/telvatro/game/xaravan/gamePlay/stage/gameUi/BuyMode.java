/*
 * Base for purchase screens: passes touches only to its children and shows the subclass's button
 * container in a bottom-centred bar.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

public abstract class BuyMode extends BaseMode {
    public BuyMode(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        setTouchable(Touchable.childrenOnly);

        Container<WidgetGroup> bottomCenter = new Container<WidgetGroup>().align(Align.bottom);

        // getBtnContainer runs inside this constructor, before the subclass's own fields are
        // initialised, so it must not depend on them.
        bottomCenter.setActor(getBtnContainer());

        placeBar(bottomCenter, Align.bottom);
    }

    public abstract WidgetGroup getBtnContainer();
}
