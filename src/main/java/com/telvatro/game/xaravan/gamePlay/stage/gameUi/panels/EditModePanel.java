/*
 * Edit-mode overlay that builds a stage-sized group with a red exit button in its top-left corner
 * and places the mode bar at the bottom-left. Leaving the mode runs the base exit logic and then
 * makes all of the UI stage's normal mode visible again.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public class EditModePanel  extends BaseMode {
    /**
     * Stage size kept for makeContent, which sizes the group and positions the exit button from
     * it.
     */
    float stageWidth;
    float stageHeight;
    public EditModePanel(float maxWidth, float maxHeight) {
        super(maxWidth, maxHeight);
        stageWidth = maxWidth;
        stageHeight = maxHeight;
        makeContent();
    }

    private void makeContent() {
        WidgetGroup widgetGroup = new WidgetGroup();
        widgetGroup.setSize(stageWidth, stageHeight);

        MyGameTextButton exit = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        exit.setPosition(0, stageHeight, Align.topLeft);
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Routes the click through onExitClicked so the override below also restores
                // normal mode.
                onExitClicked();
            }
        });
        widgetGroup.addActor(exit);

        placeBar(widgetGroup, Align.bottomLeft);
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // Runs after the base exit handling.
        UIStage.instance.normalMode.setVisibleAll(true);
    }
}
