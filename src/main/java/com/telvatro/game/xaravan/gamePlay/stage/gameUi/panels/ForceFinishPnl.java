/*
 * Shows a 380x250 dialog that offers to finish a running task early for a gold price. It displays
 * the remaining time and the gold cost, then either a finish button or the amount of gold still
 * missing. Subclasses define what finishing does by implementing onForceFinishClicked; the button
 * calls it and disables itself. Both values are fixed at construction and read when fillPanel
 * builds the widgets.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public abstract class ForceFinishPnl extends AbstractPanel {
    private long remainingTime;
    private int requiredGold;

    public ForceFinishPnl(float stageWidth, float stageHeight, long remainingTime, int requiredGold) {
        super(stageWidth, stageHeight);

        // Both fields are assigned before initPanel is called, so they already hold their values
        // for anything that call triggers.
        this.remainingTime = remainingTime;
        this.requiredGold = requiredGold;

        initPanel(380f, 250f);
    }

    @Override
    protected void fillPanel(Stack container) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        GameCatalog.getInstance();

        // Close only runs onExitClicked; unlike the finish button, it plays no sound.
        final Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(7f).align(Align.topLeft));


        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.finishProgress"), UIAssetManager.getSkin(), defaultStyle);
        // The title is anchored top-right (18 is Align top plus right) with 20 padding.
        container.add(new Container<>(buildingTitle).align(18).pad(20f));



        Table table = new Table().right();

        // The remaining time, formatted by TimeUtil.getSplitTime, spans both columns in blue above
        // the price row.
        MyGameLabel remainingTimeVal = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime") + ": " + TimeUtil.getSplitTime(remainingTime),
                SkinStyle.NORMAL, Color.BLUE);
        table.add(remainingTimeVal).colspan(2).padRight(20f).right().expandX();
        table.row();


        Sprite goldSprite = UIAssetManager.getGameUI().createSprite("gold");
        Image goldIcon = new Image(new SpriteDrawable(goldSprite));

        // The gold amount sits in the left cell, with a 30x30 gold icon to its right.
        table.add(new Label("" + requiredGold, UIAssetManager.getSkin(), defaultStyle)).right().expandX();
        table.add(goldIcon).pad(5f).padRight(20f).size(30f, 30f).row();
        container.add(new Container<>(table).align(18).padTop(70f));

        // The finish button is offered only when CatalogUtil.checkResource accepts the gold cost;
        // otherwise the missing amount is shown in its place.
        if (CatalogUtil.checkResource(ResourceType.gold, requiredGold)) {
            final MyGameTextButton getPrizeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.finish"), SkinStyle.green);
            getPrizeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Disabling the button before the callback stops repeated clicks from calling
                    // onForceFinishClicked again, although the click sound still plays on each
                    // click.
                    if (!getPrizeBtn.isDisabled()) {
                        getPrizeBtn.setDisabled(true);
                        onForceFinishClicked();
                    }
                }
            });
            container.add(new Container<>(getPrizeBtn).align(Align.bottom).size(180, 70).padBottom(15f));
        } else {
            // The shortfall is the price minus the player's current gold as an int; for example,
            // 120 required with 75 held shows 45.
            String reqVal = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " +
                    (requiredGold - WorldScreen.instance.gameInfo.resources.getGold().intValue());
            MyGameLabel error = new MyGameLabel(reqVal, SkinStyle.NORMAL, Color.RED);
            container.add(new Container<>(error).align(Align.bottom).padBottom(45f));
        }
    }


    /**
     * Called from the finish button's first accepted click; subclasses perform the actual early
     * finish here.
     */
    protected abstract void onForceFinishClicked();
}
