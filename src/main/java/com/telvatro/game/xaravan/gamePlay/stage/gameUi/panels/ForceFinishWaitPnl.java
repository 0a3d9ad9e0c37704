/*
 * Shows a panel that lets the player spend gold to skip a pending wait, either just the current
 * stage or the whole remaining chain. The constructor reads the wait start and up to three
 * durations from the user info, then builds the panel. fillPanel lays out a close button, a title,
 * a wrapped description and a table that is rebuilt every second. Each rebuild turns the remaining
 * time into whole seconds, converts that to a gold requirement, and shows a purchase button or the
 * gold shortfall for each option. Subclasses supply doFinishWait, which receives the chosen option
 * and its gold amount.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;
import java.util.Map;

public abstract class ForceFinishWaitPnl extends AbstractPanel {

    /**
     * Set only when the user info holds a wait start time; the three durations stay null
     * otherwise.
     */
    Long startTime;
    /**
     * Added directly to startTime, so these share its unit; d_1 is the current stage, while d_2
     * and d_3 only count toward the total.
     */
    Long d_1;
    Long d_2;
    Long d_3;

    public ForceFinishWaitPnl(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        String startTime = LoadStage.gameInfo.userInfo.getWaitStartTime();
        if (startTime != null)
        {
            this.startTime = TimeUtil.convertToLocalDate(startTime);
            d_1 = LoadStage.gameInfo.userInfo.getDuration_1();
            d_2 = LoadStage.gameInfo.userInfo.getDuration_2();
            d_3 = LoadStage.gameInfo.userInfo.getDuration_3();
        }
        // Called after the wait fields are read, so anything it triggers sees them already set.
        initPanel(600f, 450f);
    }

    @Override
    protected void fillPanel(Stack container) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        GameCatalog.getInstance();
        // add close button
        Button close =  makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // The close button sits in the stack's top-left corner, while the title sits in the
        // top-right corner.
        container.add(new Container<Button>(close).size(close.getWidth()).pad(7f).align(Align.topLeft));
        //add title
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.finishProgress"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.topRight).pad(20f));
        VerticalGroup verticalGroup = new VerticalGroup();
        String energyDesc = UIAssetManager.resourceBundle.get("energyDesc");
        // Wraps the description into lines no wider than 500 and stacks one black label per line.
        List<String> strings = CommonUtil.splitTextByWidth(energyDesc, 500f, SkinStyle.NORMALS);
        for (String string : strings)
        {
            MyGameLabel gameLabel = new MyGameLabel(string, SkinStyle.NORMALS, Color.BLACK.cpy());
            verticalGroup.addActor(gameLabel);
        }
        container.add(new Container<VerticalGroup>(verticalGroup).align(Align.top).padTop(95f));
        // Declared final so the runnable can capture it; the repeating action is attached to this
        // table, so the timer runs only while the table is acted on.
        final Table table = new Table().right();
        // rebuilds the remaining times and costs; rerun every second below
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                table.clearChildren();
                // Rounds up so a partial second still counts: 1500 ms gives 2. Only a non-positive
                // remainder gives 0 or less and closes the panel, although the rest of the rebuild
                // still runs.
                long remainingCurrent = (long) Math.ceil(calcCurrentRemaining() / 1000.0);
                if (remainingCurrent <= 0)
                    onExitClicked();
                // The seconds are cast to int before the time-to-gold conversion.
                final int requiredGoldCurrent = CatalogUtil.calcNipRequiredFor(ResourceType.time,(int) remainingCurrent);

                // The total includes the current remainder plus any later durations, so it is
                // never smaller than the current remainder.
                long remainingTotal = (long) Math.ceil(calcTotalRemaining() / 1000.0);
                final int requiredGoldTotal = CatalogUtil.calcNipRequiredFor(ResourceType.time,(int) remainingTotal);

                // Every row adds the total cell first and the current cell second, which keeps the
                // left column for the whole chain and the right one for the current stage.
                table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.finishTotalWait"), SkinStyle.NORMAL, Color.BLACK)).width(280);
                table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.finishCurrentWait"), SkinStyle.NORMAL, Color.BLACK)).width(280);


                table.row();
                table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime")+":", SkinStyle.NORMALS, Color.BLACK));
                table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime")+":", SkinStyle.NORMALS, Color.BLACK));
                table.row();
                table.add(new MyGameLabel(TimeUtil.getSplitTime(remainingTotal), SkinStyle.smalldefault));
                table.add(new MyGameLabel(TimeUtil.getSplitTime(remainingCurrent), SkinStyle.smalldefault));
                table.row();
                // The button appears only when the player holds enough gold. Otherwise a red label
                // shows the shortfall, e.g. 120 required with 80 held shows 40.
                if (CatalogUtil.checkResource(ResourceType.gold, requiredGoldTotal)){
                    MyGameTextButton recoverBtnAll = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.recoverAll"), SkinStyle.greensmall);
                    Cost cost = new Cost();
                    cost.setGold(requiredGoldTotal);
                    Table resourceTbl = makeResourceTable(cost);
                    recoverBtnAll.add(resourceTbl);

                    recoverBtnAll.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            // Buying the whole chain also closes the panel.
                            doFinishWait(true, requiredGoldTotal);
                            onExitClicked();
                        }
                    });
                    table.add(recoverBtnAll);
                }else {
                    String reqVal = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " + (requiredGoldTotal - WorldScreen.instance.gameInfo.resources.getGold().intValue());
                    MyGameLabel error = new MyGameLabel(reqVal, SkinStyle.NORMAL, Color.RED);
                    table.add(error);
                }
                if (CatalogUtil.checkResource(ResourceType.gold, requiredGoldCurrent)) {
                    MyGameTextButton recoverBtnAll = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.recover"), SkinStyle.greensmall);
                    Cost cost = new Cost();
                    cost.setGold(requiredGoldCurrent);
                    Table resourceTbl = makeResourceTable(cost);
                    recoverBtnAll.add(resourceTbl);

                    recoverBtnAll.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            // Unlike the total option, this purchase leaves the panel open, and
                            // the next one-second rebuild redraws it.
                            doFinishWait(false, requiredGoldCurrent);
                        }
                    });
                    table.add(recoverBtnAll);
                } else {
                    String reqVal = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " + (requiredGoldCurrent - WorldScreen.instance.gameInfo.resources.getGold().intValue());
                    MyGameLabel error = new MyGameLabel(reqVal, SkinStyle.NORMAL, Color.RED);
                    table.add(error);
                }
            }
        };
        // Waits one second, rebuilds, and repeats forever. The direct call below fills the table
        // at once, so it isn't empty for the first second.
        table.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(1f, Actions.run(runnable))));
        runnable.run();
        container.add(new Container<>(table).align(Align.top).padTop(220));
    }

    /**
     * Returns the milliseconds left in the current stage, counting d_1 as zero when it is null.
     * For example, start 10000, d_1 5000 and now 12000 give 3000. The result goes negative once
     * the stage has passed.
     */
    private long calcCurrentRemaining()
    {
        long currentDuration = 0l;
        if (d_1 != null)
            currentDuration = d_1;
        return startTime + currentDuration - TimeUtil.currentTimeMillis();
    }
    /**
     * Adds the later stages to the current remainder. With d_3 set, both d_2 and d_3 are added,
     * which unboxes d_2, so d_2 must be non-null whenever d_3 is. For example, current 3000, d_2
     * 4000 and d_3 2000 give 9000; d_2 alone gives 7000.
     */
    private long calcTotalRemaining()
    {
        long currentRemaining =  calcCurrentRemaining();
        if (d_3 != null)
            currentRemaining = d_2 + currentRemaining + d_3;
        else if (d_2 != null)
            currentRemaining = currentRemaining + d_2;
        return currentRemaining;
    }


    /**
     * Builds the price row shown inside a purchase button: one amount label and a 25x25 icon for
     * each positive, non-time cost entry.
     */
    private Table makeResourceTable(Cost cost)
    {
        Table resourceTbl = new Table().padLeft(5);
        Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(cost);
        for (Map.Entry<ResourceType,Long> entry : costMap.entrySet())
        {
            if (entry.getKey() != ResourceType.time) {
                if (entry.getValue() != null && entry.getValue() > 0) {
                    Long value = entry.getValue();
                    // Held amount minus cost, with the held value truncated to int first; a
                    // negative result means the player lacks this resource.
                    Long def = CatalogUtil.fetchResourceVal(entry.getKey()).intValue() - value;
                    Color color;
                    // White when the held amount covers the cost, red when it falls short.
                    if (def >= 0)
                        color = Color.WHITE;
                    else
                        color = Color.RED;
                    Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
                    resourceTbl.add(new MyGameLabel("" + (value), SkinStyle.NORMALS, color.cpy())).right().expandX();
                    resourceTbl.add(icon).pad(5f).size(25f, 25f);
                }
            }
        }
        return resourceTbl;
    }

    /**
     * total is true for the whole-chain option and false for the current stage only. nip is the
     * gold amount computed at the rebuild that created the clicked button.
     */
    protected abstract void doFinishWait(boolean total,int nip);
}
