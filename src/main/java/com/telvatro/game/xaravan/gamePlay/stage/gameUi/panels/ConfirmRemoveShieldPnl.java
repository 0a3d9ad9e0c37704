/*
 * Abstract 550 by 270 confirmation panel showing shield hint texts and the time left until
 * shieldEndTime. The constructor stores shieldEndTime before initPanel, and fillPanel builds a
 * right-aligned table of two hint lines and the remaining time. The confirm button plays the click
 * sound and hands off to the subclass through onOkClicked, while the close button only calls
 * onExitClicked.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;

public abstract class ConfirmRemoveShieldPnl extends AbstractPanel {
     private long shieldEndTime;

    public ConfirmRemoveShieldPnl(float stageWidth, float stageHeight,long shieldEndTime) {
        super(stageWidth, stageHeight);
        // Must be set before initPanel because fillPanel uses it for the remaining time.
        this.shieldEndTime = shieldEndTime;
        initPanel(550, 270);
    }

    @Override
    protected void fillPanel(Stack container) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(7).align(Align.topLeft));

        MyGameLabel buildingTitle = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.ShieldHintTitle"), SkinStyle.NORMAL, Color.BLACK);
        container.add(new Container<>(buildingTitle).align(Align.topRight).pad(20));


        // Each row spans two columns, is padded 20 from the right and aligned right, so all three
        // lines share one right edge.
        Table table = new Table().right();
        table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.ShieldHint1"), SkinStyle.NORMAL, Color.BLACK))
                .colspan(2).padRight(20).right().expandX();
        table.row();
        table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.ShieldHint2"), SkinStyle.NORMAL, Color.FIREBRICK))
                .colspan(2).padRight(20).right().expandX();
        table.row();
        // The difference of two millisecond values is turned into whole seconds by integer
        // division, e.g. 90,500 ms left gives 90. It is computed once when the panel is filled,
        // and nothing here refreshes it.
        String shieldRemaining = TimeUtil.getSplitTime((shieldEndTime - TimeUtil.currentTimeMillis()) / 1000);
        MyGameLabel remainingTimeVal = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime") + ": " + shieldRemaining, SkinStyle.NORMAL, new Color(88_876_543));
        table.add(remainingTimeVal)
                .colspan(2).padRight(20).right().expandX();
        table.row();

        container.add(new Container<>(table).align(Align.topRight).padTop(70));

        TextButton getPrizeBtn = new TextButton(UIAssetManager.resourceBundle.get("bundle.edameh"), UIAssetManager.getSkin(), SkinStyle.green.name());
        // padBottom(35) inside the button lifts its label within the 150 by 60 slot.
        getPrizeBtn.padBottom(35);
        getPrizeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The panel is not closed here; the subclass decides what happens after
                // confirming.
                onOkClicked();
            }
        });
        container.add(new Container<>(getPrizeBtn).align(Align.bottom).size(150, 60).padBottom(15));

    }

    /**
     * Called after the click sound when the player presses the confirm button.
     */
    public abstract void onOkClicked();
}
