/*
 * Shows a 380 by 250 exit confirmation panel with a close button, a warning title, the exit
 * question and a single Yes button. Close plays the click sound and calls the inherited
 * onExitClicked. Yes first tells the normal mode to leave, when one exists, and then ends the
 * application. There is no No button, so the close button is the way to dismiss it.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class ConfirmExitDialog extends AbstractPanel {

    public ConfirmExitDialog(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(380, 250);
    }

    @Override
    protected void fillPanel(Stack container) {

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });
        // The close button's container is sized to the button's own width, with a 7 pixel margin,
        // in the top left corner.
        container.add(new Container<>(close).size(close.getWidth()).pad(7).align(Align.topLeft));

        MyGameLabel buildingTitle = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.warning"), SkinStyle.NORMAL);
        container.add(new Container<>(buildingTitle).align(Align.topRight).pad(20));

        MyGameLabel hint = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.exitConfirm"), SkinStyle.NORMAL, Color.BLACK);
        // padTop(85) places the question below the title line.
        container.add(new Container<>(hint).align(Align.top).padTop(85));

        MyGameTextButton getPrizeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("Yes"), SkinStyle.red);
        getPrizeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // Both the stage instance and its normalMode are checked, so exiting still goes
                // ahead when either one is null.
                if (UIStage.instance != null && UIStage.instance.normalMode != null) {
                    UIStage.instance.normalMode.leaveGlobal();
                }
                // Runs whether or not leaveGlobal was called, so Yes always ends the application.
                Gdx.app.exit();
            }
        });
        container.add(new Container<>(getPrizeBtn).align(Align.bottom).size(180, 70).padBottom(15));

    }


}
