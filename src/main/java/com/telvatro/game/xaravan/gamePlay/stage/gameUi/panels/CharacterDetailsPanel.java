/*
 * Shows a read-only detail panel for one troop type: a title with its localized name and level, an
 * info area with the character sprite on the left and a stat table on the right, and a scrollable
 * description below. Both constructors lead into init, which stores the TroopInfo and sizes the
 * panel at 800 by 650. The Troop constructor first resolves that TroopInfo from the troop's type
 * through CatalogUtil. fillPanel builds the title, then calls fillInfo and fillDescriptions, and
 * fillInfo hands the stat rows to fillCharacterInfo. A stat that is zero or null is left out of
 * the table.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;

import java.util.List;

public class CharacterDetailsPanel extends AbstractPanel {
    /**
     * This is the source of every label, sprite and stat the panel shows. init assigns it before
     * initPanel is called.
     */
    private TroopInfo troopInfo;

    public CharacterDetailsPanel(float stageWidth, float stageHeight, TroopInfo troopInfo) {
        super(stageWidth, stageHeight);
        init(troopInfo);
    }

    public CharacterDetailsPanel(float stageWidth, float stageHeight, Troop troop) {
        super(stageWidth, stageHeight);
        // Only the troop's type is used here; the displayed stats come from the catalog TroopInfo
        // for that type, not from the passed Troop's own fields.
        TroopInfo troopInfo = CatalogUtil.makeTroopInfo(troop.getType());
        init(troopInfo);
    }

    private void init(TroopInfo troopInfo) {
        this.troopInfo = troopInfo;
        initPanel(800, 650);
    }

    @Override
    protected void fillPanel(Stack container) {

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        // The title reads "<local name> <level word> <level>", with the name looked up in
        // GameCatalog by troop type.
        Label buildingTitle = new Label(GameCatalog.getInstance().getLocalName(troopInfo.getTroop().getType())
                + " " + UIAssetManager.resourceBundle.get("bundle.level") + " " + troopInfo.getTroop().getLevel(), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

        Stack infoStack = new Stack();
        // The info area starts 75 px from the top and is 420 px tall, so it spans 75 to 495 of the
        // 650 px panel. The description area below it starts at 510 and is 120 px tall, ending at
        // 630.
        container.add(new Container<Stack>(infoStack).fillX().height(420).align(Align.topLeft).padTop(75).padRight(20).padLeft(20));
        fillInfo(infoStack);

        Stack descStack = new Stack();
        container.add(new Container<Stack>(descStack).fillX().padTop(510).height(120).align(Align.topLeft).padRight(20).padLeft(20));
        fillDescriptions(descStack);
    }

    private void fillInfo(Stack infoStack) {
        Image pnlInfo = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        // libGDX's Color(int) takes a packed RGBA8888 value; here it tints the inner panel patch.
        pnlInfo.setColor(new Color(0x4C444FFF));
        infoStack.add(pnlInfo);

        Sprite region = DynamicAsset.getInstance().getSpriteCharacter(troopInfo.getEntityData().getSysName());
        // When no character sprite exists for the sysName, a generic gameplay sprite is used
        // instead, so the Image is never built from null.
        if (region == null) {
            region = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        Image tImage = new Image(new SpriteDrawable(region));
        float w = 300;
        // Keeps the sprite's aspect ratio at a fixed 300 px width: a 150 by 200 region gives h =
        // 300 / 150 * 200 = 400.
        float h = w / tImage.getWidth() * tImage.getHeight();
        infoStack.add(new Container<Image>(tImage).size(w, h).align(Align.topLeft).padTop(30));

        MyGameTable gameTable = new MyGameTable();
        fillCharacterInfo(gameTable, troopInfo);
        // The 370 px stat table is pinned top-right with the same 30 px top padding as the sprite,
        // so the two sit side by side.
        infoStack.add(new Container<MyGameTable>(gameTable).width(370).align(Align.topRight).padTop(30).padRight(20));
    }

    private void fillDescriptions(Stack descContainer) {
        VerticalGroup vGroupDesc = new VerticalGroup();
        vGroupDesc.setSize(650, 30);
        String desc = null;
        try {
            // The description key is built from the troop type. If the lookup throws, for example
            // on a missing key, the generic default text is used instead.
            desc = UIAssetManager.resourceBundle.get("character.info." + troopInfo.getTroop().getType());
        } catch (Exception e) {
            desc = UIAssetManager.resourceBundle.get("character.info.default");
        }

        Image panDescription = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        descContainer.add(panDescription);

        // The text is split ahead of time into lines that fit 650 px in NORMALS style, and each
        // line becomes its own label in the vertical group.
        List<String> strings = CommonUtil.splitTextByWidth(desc, 650, SkinStyle.NORMALS);
        for (String string : strings) {
            MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
            label.setColor(new Color(0x3F3F3FFF));
            vGroupDesc.addActor(label);
        }

        // In ScrollPaneStyle's argument order, only the vertical scroll knob gets a drawable, the
        // "dialog" patch; the background and the other scrollbar parts are null.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null, null, null,
                new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));
        final ScrollPane scrollPane = new ScrollPane(vGroupDesc, scrollPaneStyle);
        // Keeps the scrollbar visible instead of letting it fade out.
        scrollPane.setFadeScrollBars(false);

        // The scroll viewport is 740 by 100, placed 10 px below the top of the 120 px description
        // area.
        descContainer.add(new Container<ScrollPane>(scrollPane).align(Align.top).padTop(10).size(740, 100));
    }

    private void fillCharacterInfo(Table table, TroopInfo troopInfo) {
        // Each block below adds one row only when its value is nonzero or non-null: the attribute
        // name goes left and expands, the value goes right. The name keys for power, strength,
        // fire speed and speed have the troop type appended, so each type can have its own
        // wording; the later rows share fixed keys.
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        {
            if (troopInfo.getTroop().getPower() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("power" + troopInfo.getTroop().getType()), UIAssetManager.getSkin(), defaultStyle);
                Label currentValLbl = new Label(troopInfo.getTroop().getPower() + "", UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getTroop().getStrength() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("strength" + troopInfo.getTroop().getType()), UIAssetManager.getSkin(), defaultStyle);
                Label currentValLbl = new Label(troopInfo.getTroop().getStrength() + "", UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getTroop().getFireSpeed() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("fireSpeed" + troopInfo.getTroop().getType()), UIAssetManager.getSkin(), defaultStyle);
                // Fire speed is multiplied by 1000 and truncated by the int cast: 1.5 shows
                // "1500", and 0.0019 shows "1".
                Label currentValLbl = new Label((int) (troopInfo.getTroop().getFireSpeed() * 1000) + "", UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getTroop().getSpeed() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("speed" + troopInfo.getTroop().getType()), UIAssetManager.getSkin(), defaultStyle);
                // Shows the inverse of speed to one decimal place. Speed 3 gives 1/3 * 100000 =
                // 33333.33, rounded to 33333, divided by 10f to 3333.3, then formatted by
                // CommonUtil.formatFloat. The != 0 guard above keeps 1/speed finite.
                Label currentValLbl = new Label(CommonUtil.formatFloat(Math.round((1f / troopInfo.getTroop().getSpeed()) * 100000f) / 10f), UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getTroop().getCellSpace() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("cellSpace"), UIAssetManager.getSkin(), defaultStyle);
                Label currentValLbl = new Label(troopInfo.getTroop().getCellSpace() + "" , UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getCostInLvl().getTimeInMill() != 0) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("trainingTime"), UIAssetManager.getSkin(), defaultStyle);
                // The cost time is held in milliseconds and divided by 1000 before formatting, so
                // 90000 ms is passed to getSplitTime as 90.
                Label currentValLbl = new Label(TimeUtil.getSplitTime(troopInfo.getCostInLvl().getTimeInMill() / 1000), UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getCostInLvl().getFood() != 0) {

                // The food cost is shown as a 28 by 28 icon followed by the amount, inside a
                // nested table that fills the value column.
                Image foodIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
                Label currentValLbl = new Label(troopInfo.getCostInLvl().getFood() + "", UIAssetManager.getSkin(), defaultStyle);
                MyGameTable nested = new MyGameTable();
                nested.row();
                nested.add(new Container(foodIcon).size(28, 28).padRight(5));
                nested.add(currentValLbl);

                Label attributeName = new Label(UIAssetManager.resourceBundle.get("trainingCost"), UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(nested).right();
            }
        }
        {
            if (troopInfo.getTroop().getTarget() != null) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("targets"), UIAssetManager.getSkin(), defaultStyle);
                // The value key is "targets." plus the target's name(), so every target constant
                // needs its own bundle entry.
                Label currentValLbl = new Label(UIAssetManager.resourceBundle.get("targets." + troopInfo.getTroop().getTarget().name()), UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }
        {
            if (troopInfo.getTroop().getFavorite() != null) {
                Label attributeName = new Label(UIAssetManager.resourceBundle.get("favoriteTarget"), UIAssetManager.getSkin(), defaultStyle);
                // The favorite is lowercased before the key is built, so the matching bundle keys
                // must be written in lowercase.
                Label currentValLbl = new Label(UIAssetManager.resourceBundle.get("favoriteTarget." + troopInfo.getTroop().getFavorite().toLowerCase()), UIAssetManager.getSkin(), defaultStyle);
                table.row();
                table.add(attributeName).expandX().left();
                table.add(currentValLbl).right();
            }
        }

    }

}
