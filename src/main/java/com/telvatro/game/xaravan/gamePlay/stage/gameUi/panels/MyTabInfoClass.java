/*
 * Holds a tab's text button together with its widget group as a mutable pair. The two are set and
 * read only through accessors, so either one may be null until its setter runs.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class MyTabInfoClass {
    private TextButton textButton;
    private WidgetGroup widgetGroup;

    public TextButton getTextButton() {
        return textButton;
    }

    public void setTextButton(TextButton textButton) {
        this.textButton = textButton;
    }

    public WidgetGroup getWidgetGroup() {
        return widgetGroup;
    }

    public void setWidgetGroup(WidgetGroup widgetGroup) {
        this.widgetGroup = widgetGroup;
    }
}
