/*
 * Builds a modal panel that prices a "freeze" option for the player's whole army and lets the
 * player choose between a paid attack and a normal one. fillPanel places the close button and the
 * title, then hands off to fillCreateLeague. fillCreateLeague adds a portrait, a wrapped
 * description, a computed cost message and two buttons. The cost message comes from totalling
 * food, training time and cell space over every troop in WorldScreen's game info. Each button
 * writes the choice into the public static FREEZE and FREEZE_COST fields, where any class can read
 * them, and then runs the caller's Runnable.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.text.MessageFormat;
import java.util.List;

public class XLeagueFreezeSoldierPanel extends AbstractPanel {

    /**
     * Set to 1 by the paid button and 0 by the normal button; being static, it keeps the last
     * choice across panel instances and reads 0 until a button has been clicked.
     */
    public static int FREEZE;
    /**
     * Written only by the paid button, so after a normal choice it still holds whatever the last
     * paid choice stored.
     */
    public static int FREEZE_COST;
    /**
     * Callback run by both buttons; neither button closes the panel itself.
     */
    private Runnable runnable;

    public XLeagueFreezeSoldierPanel(float stageWidth, float stageHeight, Runnable runnable) {
        super(stageWidth, stageHeight);
        this.runnable = runnable;
        initPanel(800, 600);
    }

    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70f, 7f, 7f, 7f,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    protected void onExitClicked() {
        super.onExitClicked();
        // Closing the panel also restores the world screen's normal input listener.
        WorldScreen.instance.normalListenerActive();
    }

    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // The Stack overlays all children, so each one is placed only by its own Container padding
        // and alignment; here the close button sits in the top-left corner.
        container.add(new Container<>(close).size(close.getWidth()).padTop(5f).padLeft(7f).align(Align.topLeft));
        // title
        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("freezeSoldierTitle"),
                SkinStyle.smalldefault);
        container.add(new Container<>(title).padTop(18f).align(Align.top));
        // content
        fillCreateLeague(container);
    }

    private void fillCreateLeague(Stack container) {
        //color
        Color color = Color.BLACK.cpy();

        Image image = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacter("king")));
        container.add(new Container<>(image).padLeft(20).padTop(100).align(Align.topLeft));

        String freezeSoldierDesc = UIAssetManager.resourceBundle.get("freezeSoldierDesc");
        // The description is broken into lines that fit 400 units in the NORMALS style, and each
        // line becomes its own label stacked in the vertical group.
        List<String> strings = CommonUtil.splitTextByWidth(freezeSoldierDesc, 400, SkinStyle.NORMALS);
        VerticalGroup verticalGroupDesc = new VerticalGroup();
        for (String string : strings) {
            MyGameLabel gameLabel = new MyGameLabel(string, SkinStyle.NORMALS, color);
            verticalGroupDesc.addActor(gameLabel);
        }

        container.add(new Container<>(verticalGroupDesc).padTop(100).padRight(30).align(Align.topRight));

        // Running totals over the army: food cost, training time in seconds, and occupied cell
        // space.
        int amount = 0;
        int time = 0;
        int count = 0;
        for (Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
            int cnt = troop.getEntity().getCount();
            TroopInfo troopInfo = CatalogUtil.makeTroopInfo(troop.getType());
            amount += troopInfo.getCostInLvl().getFood() * cnt;
            // Milliseconds are multiplied by the count before dividing, so truncation happens once
            // per troop type; for example 30000 ms times 4 troops adds 120 seconds.
            time += (troopInfo.getCostInLvl().getTimeInMill() * cnt / 1000);
            // Example: 4 troops of cell space 2 add 8 to count, and at 50 food each they add 200
            // to amount.
            count += troop.getCellSpace() * cnt;
        }
        // The gold price is the sum of the separate conversions for food and for time.
        int costGold = CatalogUtil.calcNipRequiredFor(ResourceType.food, amount) + CatalogUtil.calcNipRequiredFor(ResourceType.time, time);
        // The offered price is a tenth of the full price, rounded up: 95 becomes 10, 100 stays 10,
        // and 0 stays 0.
        int newGold = (int) Math.ceil((double) costGold / 10);
        // The message receives count, the full price and the reduced price as its three format
        // arguments, in that order.
        List<String> alertStrings = CommonUtil.splitTextByWidth(MessageFormat.format(UIAssetManager.resourceBundle.get("freezeSoldier.calc"), count, costGold, newGold), 400, SkinStyle.NORMAL);
        VerticalGroup verticalGroupAlert = new VerticalGroup();
        for (String alertString : alertStrings) {
            MyGameLabel gameLabel = new MyGameLabel(alertString, SkinStyle.NORMAL, new Color(Color.BLUE));
            verticalGroupAlert.addActor(gameLabel);
        }

        // Vertical bands are fixed by padTop: description at 100, cost text at 320, and buttons at
        // 490.
        container.add(new Container<>(verticalGroupAlert).padTop(320).padRight(30).align(Align.topRight));

        HorizontalGroup horizontalGroup = new HorizontalGroup().space(30);

        MyGameTextButton attackWithNip = new MyGameTextButton(UIAssetManager.resourceBundle.get("attackWithNip"), SkinStyle.DEFAULT);
        attackWithNip.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FREEZE = 1;
                // The reduced price, not costGold, is what gets recorded as the freeze cost.
                FREEZE_COST = newGold;
                runnable.run();
            }
        });

        MyGameTextButton attackNormal = new MyGameTextButton(UIAssetManager.resourceBundle.get("attackNormal"), SkinStyle.green);
        attackNormal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // FREEZE_COST is left untouched here.
                FREEZE = 0;
                runnable.run();
            }
        });

        horizontalGroup.addActor(attackWithNip);
        horizontalGroup.addActor(attackNormal);

        container.add(new Container<>(horizontalGroup).padTop(490).align(Align.top));
    }

}
