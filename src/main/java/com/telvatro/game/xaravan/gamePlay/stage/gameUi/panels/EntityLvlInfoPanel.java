/*
 * Builds a modal info panel for one entity at one level: an 800x600 framed stack with a close
 * button, a title, the entity image, a scrollable description, and a bottom row of prerequisites,
 * dependants and upgrade counts. Data comes from CatalogUtil.getEntityLvlInfo, with names from
 * GameCatalog and texts from UIAssetManager's resource bundle. The constructor stores the
 * EntityLvl and then places the modal layer followed by the content that makeEntLvlInfo builds.
 * All widgets are built once at construction and are not refreshed later. Closing plays a click
 * sound and calls onExitClicked, which runs the inherited exit handling and removes the panel from
 * its parent.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.EntityLvlUIInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelAndUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class EntityLvlInfoPanel extends BaseMode {
    private EntityLvl entityLvl;

    private final float scaledScreenWidth;
    private final float scaledScreenHeight;

    public EntityLvlInfoPanel(float stageWidth, float stageHeight, EntityLvl entityLvl) {
        super(stageWidth, stageHeight);
        setVisible(true);

        this.entityLvl = entityLvl;

        // Both stage sizes are divided by the inherited ratio; the panel is made visible as soon
        // as it is constructed.
        scaledScreenWidth = stageWidth / ratio;
        scaledScreenHeight = stageHeight / ratio;

        // makeEntLvlInfo runs here, so every catalog and bundle lookup happens during construction
        // and the shown values are fixed from then on.
        placeBar(makeModal(), 12);
        placeBar(makeEntLvlInfo(), 1);
    }

    /**
     * Every widget is layered in one Stack, each wrapped in a Container that sets its size,
     * padding and alignment inside the 800x600 frame. The align numbers are libGDX Align bit
     * masks, so 10 means top-left, 18 means top-right and 12 means bottom-left.
     */
    private WidgetGroup makeEntLvlInfo() {

        Stack container = new Stack();

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        EntityLvlUIInfo entityLvlUIInfo = CatalogUtil.getEntityLvlInfo(entityLvl);
        GameCatalog catalog = GameCatalog.getInstance();

        float thisWidth = 800f;
        float thisHeight = 600f;
        container.add(new Container<>(new Image(UIAssetManager.getGraphics().createPatch("mainPanel"))).size(thisWidth, thisHeight));

        final MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });
        // The close button is a 50x50 square anchored top-left and inset by 5 on both sides.
        container.add(new Container<>(close).size(50).padTop(5f).padLeft(5f).align(10));


        // The title joins the local name, the localized word for level and the level number, and
        // it is anchored top-right.
        Label buildingTitle = new Label(entityLvlUIInfo.getLocalName() + " " + UIAssetManager.resourceBundle.get("bundle.level") + " " + entityLvl.getEntityLvl(), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<>(buildingTitle).align(18).padTop(14f).padRight(14f));

        Sprite region = DynamicAsset.getInstance().getSprite(entityLvl.getEntityCode(), entityLvl.getEntityLvl(), "main");


        Image imageItem;
        Image imageItemBk = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("g6")));
        Group groupImage = new Group();
        // If no level-specific "main" sprite is found, a generic gameplay sprite is shown instead,
        // so the image slot is never empty.
        if (region != null) {
            imageItem = new Image(new SpriteDrawable(region));
        } else {
            imageItem = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("Unknone")));
        }
        groupImage.addActor(imageItemBk);
        groupImage.addActor(imageItem);

        // Both images are scaled to 350 wide while keeping their aspect ratio: a 700x500 source
        // gives 500*350/700 = 250 high. The group takes the larger of the item height and the
        // scaled background height.
        float imageW = 350;
        float imageH = imageItem.getHeight() * imageW / imageItem.getWidth();
        float image2H = imageItemBk.getHeight() * imageW / imageItemBk.getWidth();
        imageItemBk.setBounds(0, 0, imageW, image2H);
        imageItem.setBounds(0, 0, imageW, imageH);
        groupImage.setSize(imageW, Math.max(imageH, imageItemBk.getHeight()));

        // The Container sizes the group to 350 by the item image's height, anchored top-left below
        // the title.
        container.add(new Container<>(groupImage).size(imageW, imageH).align(10).padTop(60).padLeft(20));



        // When the bundle lookup for the entity-specific key throws, the catch falls back to the
        // shared default text, so every entity gets some description.
        String upgradeDescText;
        try {
            upgradeDescText = UIAssetManager.resourceBundle.get("building.upgradeInfo." + entityLvl.getEntityCode());
        } catch (Exception e) {
            upgradeDescText = UIAssetManager.resourceBundle.get("building.upgradeInfo.default");
        }

        String buildingDescText;
        try {
            buildingDescText = UIAssetManager.resourceBundle.get("building.info." + entityLvl.getEntityCode());
        } catch (Exception e) {
            buildingDescText = UIAssetManager.resourceBundle.get("building.info.default");
        }


        // Both texts are broken into lines for a width of 280 in the DEFAULT style, and each line
        // becomes its own label below.
        List<String> upgradeDescList = CommonUtil.splitTextByWidth(upgradeDescText, 280, SkinStyle.DEFAULT);
        List<String> buildingDescList = CommonUtil.splitTextByWidth(buildingDescText, 280, SkinStyle.DEFAULT);
        Group grpDesc = new Group();
        grpDesc.setSize(300, 300);


        VerticalGroup vGroupDesc = new VerticalGroup().align(Align.right);
        vGroupDesc.setSize(300, 30);
        grpDesc.addActor(vGroupDesc);

        // The first section is headed by the default upgrade text plus a colon, and the upgrade
        // lines follow it.
        String defaultBuildingDesc = UIAssetManager.resourceBundle.get("building.upgradeInfo.default") + ":";
        vGroupDesc.addActor(new MyGameLabel(defaultBuildingDesc, SkinStyle.DEFAULT));
        for (String upgradeDesc : upgradeDescList) {
            vGroupDesc.addActor(new MyGameLabel(upgradeDesc, SkinStyle.DEFAULT));
        }


        // An empty label acts as a blank spacer row between the two sections.
        vGroupDesc.addActor(new MyGameLabel("", SkinStyle.DEFAULT));
        String upgradeDesc = UIAssetManager.resourceBundle.get("building.info.default") + ":";
        vGroupDesc.addActor(new MyGameLabel(upgradeDesc, SkinStyle.DEFAULT));

        for (String buildingDesc : buildingDescList) {
            vGroupDesc.addActor(new MyGameLabel(buildingDesc, SkinStyle.DEFAULT));
        }

        // ScrollPaneStyle takes the background, horizontal bar, horizontal knob, vertical bar and
        // vertical knob in that order, so only a background and a vertical knob are drawn. This
        // style is reused by the two lists below.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialogW")), null, null, null, new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));

        final ScrollPane scrollPane = new ScrollPane(vGroupDesc, scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        container.add(new Container<>(scrollPane).align(18).padTop(60).padRight(14f).size(400, 300));





        EntityLevelAndUpgradeData upgradeData = entityLvlUIInfo.getUpgradeData();
        // Each row adds the value cell before its caption, so numbers sit in the left column and
        // captions in the right. The caption-only heading spans both columns.
        Table upgradeDataTable = new Table().pad(5).top().right();
        Stack upgradeDataPnl = new Stack(new Image(UIAssetManager.graphics.createPatch("dialogW")), upgradeDataTable);

        Label reqLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.requiredUpgrade") + ": ",
                UIAssetManager.getSkin(), defaultStyle);
        // The shown count is one less than the stored count for the level; for example, a stored 4
        // displays 3.
        int requiredUpgrades = upgradeData.getReqUpgradeCountForLvl() - 1;
        Label reqVal = new Label(requiredUpgrades + "", UIAssetManager.getSkin(), defaultStyle);
        upgradeDataTable.add(reqVal);
        upgradeDataTable.add(reqLbl).row();

        // The possible-upgrades heading appears only when the six counts sum above zero, and each
        // count then gets its own row only if that count is positive.
        if ((upgradeData.getArrayCount() + upgradeData.getSpeedCount() +
                upgradeData.getStrengthCount() + upgradeData.getPowerCount() +
                upgradeData.getCapacityCount() + upgradeData.getStealingCapacity()) > 0) {
            Label posibleUpgradesLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.posibbleUpgrades") + ":", UIAssetManager.getSkin(), defaultStyle);
            upgradeDataTable.add(posibleUpgradesLbl).colspan(2).row();


            int change = upgradeData.getArrayCount();
            if (change > 0) {
                // Unlike the other rows, this caption's key is built from the entity code, so each
                // entity type needs its own "array" key in the bundle.
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("array" + entityLvl.getEntityCode()) + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
            change = upgradeData.getCapacityCount();
            if (change > 0) {
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.changeCapacityCount") + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
            change = upgradeData.getSpeedCount();
            if (change > 0) {
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.changeSpeedCount") + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
            change = upgradeData.getStrengthCount();
            if (change > 0) {
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.changeStrengthCount") + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
            change = upgradeData.getPowerCount();
            if (change > 0) {
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.changePowerCount") + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
            change = upgradeData.getStealingCapacity();
            if (change > 0) {
                Label changeLbl = new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.changeStealingCapacity") + ": ",
                        UIAssetManager.getSkin(), defaultStyle);
                Label changeVal = new Label(change + "", UIAssetManager.getSkin(), defaultStyle);
                upgradeDataTable.add(changeVal);
                upgradeDataTable.add(changeLbl).left().row();
            }
        }



        // The pane starts with no content and receives its vertical group once the group is
        // filled. setScrollBarPositions(true, false) puts the horizontal bar at the bottom and the
        // vertical bar on the left.
        ScrollPane preReqsPnl = new ScrollPane(null, scrollPaneStyle);
        preReqsPnl.setScrollBarPositions(true, false);
        preReqsPnl.setFadeScrollBars(false);
        VerticalGroup preReqsVg = new VerticalGroup().align(Align.right);
        preReqsVg.addActor(new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.preReqs") + ": ", UIAssetManager.getSkin(), defaultStyle));

        if (!entityLvlUIInfo.getPreReqs().isEmpty()) {
            for (EntityLvl req : entityLvlUIInfo.getPreReqs()) {
                String localName = catalog.getLocalName(req.getEntityCode());
                // A prerequisite with no entry in the state map counts as level 0. It is drawn red
                // while its current level is below the required one: required 3 with current 2 is
                // red, and current 3 uses the default style.
                Integer currnetReqLvl = entityLvlUIInfo.getPreReqsStates().get(req);
                currnetReqLvl = currnetReqLvl == null ? 0 : currnetReqLvl;
                String style;
                if (currnetReqLvl < req.getEntityLvl()) {
                    style = SkinStyle.red.name();
                } else {
                    style = defaultStyle;
                }

                // Each entry is indented by four spaces, and its level is placed between ")" and
                // "(" exactly as concatenated.
                preReqsVg.addActor(new Label("    " + localName + ")" + req.getEntityLvl() + "(", UIAssetManager.getSkin(), style));
            }
        } else {
            // An empty list gets a "--" row, although the pane is left out of the bottom row when
            // the list is empty.
            preReqsVg.addActor(new Label("--", UIAssetManager.getSkin(), defaultStyle));
        }
        preReqsPnl.setWidget(preReqsVg);


        ScrollPane dependantsPnl = new ScrollPane(null, scrollPaneStyle);
        dependantsPnl.setScrollBarPositions(true, false);
        dependantsPnl.setFadeScrollBars(false);
        VerticalGroup dependantsVg = new VerticalGroup().align(Align.right);
        dependantsVg.addActor(new Label(UIAssetManager.resourceBundle.get("bundle.entityLvlInfo.dependants") + ": ", UIAssetManager.getSkin(), defaultStyle));


        // A null dependants list is handled the same way as an empty one, both here and when the
        // bottom row is assembled.
        if (entityLvlUIInfo.getDependantsList() != null && !entityLvlUIInfo.getDependantsList().isEmpty()) {
            for (EntityLvl dependant : entityLvlUIInfo.getDependantsList()) {
                String localName = catalog.getLocalName(dependant.getEntityCode());
                dependantsVg.addActor(new Label("    " + localName + ")" + dependant.getEntityLvl() + "(", UIAssetManager.getSkin(), defaultStyle));
            }
        } else {
            dependantsVg.addActor(new Label("--", UIAssetManager.getSkin(), defaultStyle));
        }
        dependantsPnl.setWidget(dependantsVg);


        // Panes go left to right as dependants, prerequisites, then upgrade data. Only the upgrade
        // data pane is always present, and expand().fill() shares the row among whichever panes
        // are added, with 10 spacing between them.
        Table bottomContents = new Table().pad(0, 10, 10, 10);
        if (entityLvlUIInfo.getDependantsList() != null && !entityLvlUIInfo.getDependantsList().isEmpty()) {
            bottomContents.add(dependantsPnl).expand().fill().space(10f);
        }
        if (!entityLvlUIInfo.getPreReqs().isEmpty()) {
            bottomContents.add(preReqsPnl).expand().fill().space(10f);
        }
        bottomContents.add(upgradeDataPnl).expand().fill().space(10f);



        // The bottom row spans the full 800 width and 230 height, anchored bottom-left.
        container.add(new Container<>(bottomContents).align(12).size(thisWidth, 230f));

        return container;
    }


    /**
     * The inherited exit handling runs first, and then the panel detaches from its parent, so it
     * stops drawing and receiving input.
     */
    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        remove();
    }
}
