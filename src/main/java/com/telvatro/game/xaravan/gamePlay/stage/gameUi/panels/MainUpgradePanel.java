/*
 * Shows the upgrade screen for one building actor and lets the player pick an upgrade option and
 * start it. The constructor picks the first option that still has upgrades left and collects every
 * property that any option changes. It then stacks three layers: a modal, a fixed general panel
 * (image, name, description rows, level progress) and the option panel built by makePnl. Clicking
 * an option icon replaces selectedUpgradeOption and rebuilds only the option panel. The upgrade
 * button goes through onUpgradeBtnClicked, which calls doWork directly when resources suffice or
 * hands it to the buy-resource panel; doWork applies the upgrade locally, sends it to the server
 * and closes the panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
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
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.SyncState;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.NewEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeOption;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityProperty;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.WaitingService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel layers are added through the inherited placeBar; container, list and selectedUpgradeOption
 * are the state shared between the constructor, makePnl and the click handlers.
 */
public class MainUpgradePanel extends BaseMode {

    /**
     * Current option-specific panel, kept so makePnl can detach the old one before building a new
     * one.
     */
    Stack container;
    /**
     * Distinct properties that at least one option changes by a nonzero amount, in first-seen
     * order; makePnl draws one bar per entry for whichever option is selected, so the bar layout
     * stays the same when the selection changes.
     */
    List<EntityProperty> list = new ArrayList<>();

    private BaseObjectActor objectActor;
    protected Building building;
    protected UpgradeData upgradeData;

    /**
     * Set in the constructor to the first option with upgrades left, then replaced by icon clicks.
     */
    private UpgradeOption selectedUpgradeOption;

    public MainUpgradePanel(final float stageWidth, final float stageHeight, BaseObjectActor objectActor, UpgradeData upgradeData) {
        super(stageWidth, stageHeight);

        this.objectActor = objectActor;
        this.building = objectActor.model;
        this.upgradeData = upgradeData;


        MessageManager.getInstance().dispatchMessage(5005);

        // Only the first option with a positive remaining count is selected; the property scan
        // below still runs for every option.
        for (UpgradeOption upgradeOption : upgradeData.getUpgradeOptions()) {
            if (selectedUpgradeOption == null) {
                int currentUpgradeLvl = upgradeOption.getCurrentUpgradeLvl();
                // For the total attribute the current level counts one less, e.g. max 5 and
                // current 3 leaves 3 remaining for total but 2 for any other option.
                if (Attribute.total == upgradeOption.getOption()) {
                    currentUpgradeLvl = currentUpgradeLvl - 1;
                }
                int defUC = upgradeOption.getMaxUpgradeLvlForOption() - currentUpgradeLvl;
                if (defUC > 0) {
                    selectedUpgradeOption = upgradeOption;
                }
            }

            // Null and zero effect values are skipped, and the contains check keeps each property
            // to a single bar.
            for (Map.Entry<EntityProperty, Object> propertyObjectEntry : CatalogUtil.makePropertiesMap(upgradeOption.getUpgradeEffect()).entrySet()) {
                if (propertyObjectEntry.getValue() != null) {
                    // Values are parsed through toString so any boxed number works; a non-numeric
                    // value would throw NumberFormatException here.
                    Float value = Float.parseFloat(propertyObjectEntry.getValue().toString());
                    if (!(value == 0f)) {
                        if (!list.contains(propertyObjectEntry.getKey()))
                            list.add(propertyObjectEntry.getKey());
                    }
                }
            }
        }

        // Order matters: the option panel is added last so it sits above the general panel, and
        // later rebuilds only re-add this last layer.
        placeBar(makeModal(), 1);
        placeBar(makePnlGeneral(), 1);
        placeBar(makePnl(), 1);
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // Re-enables the world screen's normal listener after the inherited exit handling, as
        // doWork also does when it closes the panel.
        WorldScreen.instance.normalListenerActive();
    }

    /**
     * Builds the option panel for selectedUpgradeOption: property bars, option icons, cost list,
     * the upgrade button or a message, the new-items preview, and the close and help buttons.
     */
    private WidgetGroup makePnl() {

        // Detaching the previous stack keeps repeated option clicks from piling panels on top of
        // each other.
        if (container != null)
            container.remove();

        container = new Stack();

        WidgetGroup widgetGroup = new WidgetGroup();
        // An empty 950x660 widget gives the stack the same size as the frame drawn in
        // makePnlGeneral, so the padded containers below line up with it.
        container.add(new Container(widgetGroup).size(950, 660));

        Map<EntityProperty, Object> newPropertiesMap = CatalogUtil.makePropertiesMap(selectedUpgradeOption.getUpgradeEffect());
        int s = 0;
        float lastBarH = 0;
        for (EntityProperty k : list) {
            Object val = newPropertiesMap.get(k);
            // The current value comes from the building's calculated values; the map must hold a
            // value for k, or toString fails on null.
            Float current = Float.parseFloat(CatalogUtil.makePropertiesMap(objectActor.model.calculatedValue)
                    .get(EntityProperty.valueOf(k.name())).toString());
            float value;
            // A property the selected option does not change, or changes by zero, gets a gain of
            // 0, so its bar shows only the current value.
            if (val == null || Float.parseFloat(val.toString()) == 0f) {
                value = 0;
            } else {
                value = Float.parseFloat(val.toString());
            }
            // The array effect is divided by 100 before drawing, e.g. 250 becomes 2.5.
            if (k == EntityProperty.array) {
                value = value / 100;
            }

            // The catalog maximum for this property, building type and option becomes the bar's
            // upper bound, with 0 as the lower bound.
            Float maxUpgradeValue = CatalogUtil.getMaxUpgradeValue(k, objectActor.model.getType(), selectedUpgradeOption.getOption());
            Group group = makeBar(400, current, 0, maxUpgradeValue, value,
                    UIAssetManager.resourceBundle.get(k.name() + objectActor.model.getType()), null
            );

            // Bars sit 50 px apart from a top pad of 200 (200, 250, 300 for three bars); lastBarH
            // keeps the last pad so the cost list can be placed under it.
            lastBarH = s * 50 + 200;
            container.add(new Container(group).width(400).padTop(lastBarH).padRight(150).align(Align.topRight));
            s++;
        }


        WidgetGroup upOptionsIcon = new WidgetGroup();

        int size = upgradeData.getUpgradeOptions().size();
        for (int i = 0; size > i; i++) {
            UpgradeOption upgradeOption = upgradeData.getUpgradeOptions().get(i);
            // Same remaining-count rule as in the constructor, so the icon state matches the
            // initial selection.
            int currentUpgradeLvl = upgradeOption.getCurrentUpgradeLvl();
            if (Attribute.total == upgradeOption.getOption()) {
                currentUpgradeLvl = currentUpgradeLvl - 1;
            }
            int defUC = upgradeOption.getMaxUpgradeLvlForOption() - currentUpgradeLvl;
            Group imageGroup = new Group();
            Image image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(upgradeOption.getOption().name())));
            // Width 60 with height scaled by aspect ratio, e.g. a 120x90 sprite becomes 60x45.
            image.setSize(60, 60 / image.getPrefWidth() * image.getPrefHeight());
            imageGroup.setSize(image.getWidth(), image.getHeight());
            // Icons are spaced 110 px apart along the row.
            imageGroup.setPosition(i * 110, 50, Align.left);
            imageGroup.setOrigin(Align.center);

            imageGroup.addActor(image);
            // The selected icon grows by 0.5 over 0.65 s around the centre origin set above.
            if (selectedUpgradeOption == upgradeOption)
                imageGroup.addAction(Actions.scaleBy(0.5f, 0.5f, 0.65f));

            // Only options with upgrades left get the click handler, pulse animation and count
            // badge; the others are greyed out and do nothing when clicked.
            if (defUC > 0) {

                imageGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Selecting an option rebuilds the whole option panel, so the bars, cost
                        // list and button duration all follow the new choice.
                        selectedUpgradeOption = upgradeOption;
                        GameSoundEffectManager.play("sound/click.mp3");
                        placeBar(makePnl(), 1);
                    }
                });

                // The tutorial pointer is attached only when the player can already afford this
                // option.
                if (CatalogUtil.checkCost(upgradeOption.getCost())) {
                    PointerTutorial.registerActorsPointer(PointerEnum.CHOOSE_OPTION, imageGroup, true);
                }
                // Each icon starts after i + 0.1 s and then repeats two quick bounces followed by
                // a pause of size seconds; with three options the icons start at 0.1, 1.1 and 2.1
                // s.
                imageGroup.addAction(Actions.delay(i + 0.1f,
                        Actions.repeat(RepeatAction.FOREVER,
                                Actions.sequence(
                                        Actions.scaleBy(0.11f, 0.11f, .15f),
                                        Actions.scaleBy(-0.11f, -0.11f, .15f),
                                        Actions.scaleBy(0.11f, 0.11f, .15f),
                                        Actions.scaleBy(-0.11f, -0.11f, .15f),
                                        Actions.delay(size)

                                )
                        )
                ));


                // Badge with the number of upgrades still available for this option.
                MyGameLabel countLabel = new MyGameLabel("" + defUC, SkinStyle.DEFAULT, Color.YELLOW);
                countLabel.setPosition(-4, -8);
                imageGroup.addActor(countLabel);
            } else {
                image.setColor(Color.DARK_GRAY);
            }

            upOptionsIcon.addActor(imageGroup);
        }
        container.add(new Container(upOptionsIcon).size(size * 110 - 10, 100).padTop(90).padRight(140).align(Align.topRight));

        // Cost list for the selected option; time is left out because the upgrade button shows it
        // as the duration.
        Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(selectedUpgradeOption.getCost());
        VerticalGroup vg = new VerticalGroup().space(10);
        for (Map.Entry<ResourceType, Long> costEntry : costMap.entrySet()) {
            if (costEntry.getKey() == ResourceType.time)
                continue;

            // Null or zero amounts are not listed.
            if (costEntry.getValue() != null && costEntry.getValue() > 0) {

                MyGameLabel goldLableVal;
                // An amount is shown in black when the player holds at least that much of the
                // resource, otherwise in red.
                if (CatalogUtil.fetchResourceVal(costEntry.getKey()) >= costEntry.getValue())
                    goldLableVal = new MyGameLabel("" + String.valueOf(costEntry.getValue()), SkinStyle.NORMAL, Color.BLACK);
                else
                    goldLableVal = new MyGameLabel("" + String.valueOf(costEntry.getValue()), SkinStyle.NORMAL, Color.RED);
                Image goldImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(costEntry.getKey()))));
                HorizontalGroup flag = new HorizontalGroup().space(15f);
                flag.addActor(new Container(goldImage).size(40, 40));
                flag.addActor(goldLableVal);
                vg.addActor(flag);
            }
        }

        // The cost list starts 60 px below the last bar's offset, in the column right of the
        // building image.
        container.add(new Container(vg).padTop(60 + lastBarH).padLeft(455).align(Align.topLeft));

        // While the total upgrade count is below the allowed maximum, either the unmet
        // requirements or the upgrade button are shown; otherwise only the max-reached message is
        // shown.
        if (upgradeData.getTotalUpGrade() < upgradeData.getMaxPossibleUpgrade()) {

            String reqVal="";

            String separator = UIAssetManager.resourceBundle.get("bundle.and") + " ";
            // Each requirement whose existing level is missing or lower than required is appended
            // with a leading separator, as the local name followed by the level between the
            // parenthesis characters used here; the first separator is then stripped.
            for (Map.Entry<EntityLvl, Integer> entityEntry : upgradeData.getRequirementEntityLevelExistState().entrySet()) {
                if(entityEntry.getValue()==null || entityEntry.getValue()<entityEntry.getKey().getEntityLvl())
                reqVal += (separator + GameCatalog.getInstance().getLocalName(entityEntry.getKey().getEntityCode()) + ")" + entityEntry.getKey().getEntityLvl() + "(");
            }
            if(reqVal.startsWith(separator) )
                reqVal=reqVal.substring(separator.length());

            // Any unmet requirement replaces the upgrade button with a red label, so an upgrade
            // cannot be started from here until requirements are met.
            if(!reqVal.equals("")){
                Label lblNextLvlReqs=new Label(reqVal, UIAssetManager.getSkin(), SkinStyle.red.name());
                container.add(new Container(lblNextLvlReqs).align(Align.bottom).padBottom(20));
            }else {
                // The caption converts the cost time from milliseconds to seconds before
                // formatting, e.g. 90000 ms is passed as 90.
                MyGameTextButton upgradeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.buildDuration") + ": " + TimeUtil.getSplitTime(selectedUpgradeOption.getCost().getTimeInMill() / 1000), SkinStyle.green);
                upgradeBtn.setWidth(300);
                upgradeBtn.setHeight(85);
                upgradeBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // The button is disabled after the call to block repeated clicks; only the
                        // cancel runnable given to the buy-resource panel turns it back on.
                        if (!upgradeBtn.isDisabled()) {
                            GameSoundEffectManager.play("sound/click.mp3");
                            onUpgradeBtnClicked(selectedUpgradeOption, new Runnable() {
                                @Override
                                public void run() {
                                    upgradeBtn.setDisabled(false);
                                }
                            });
                            upgradeBtn.setDisabled(true);
                        }
                    }
                });
                PointerTutorial.registerActorsPointer(PointerEnum.DO_UPGRADE_BUT, upgradeBtn, true);
                container.add(new Container(upgradeBtn).width(300).padBottom(45).padLeft(40).align(Align.bottomLeft));
            }
        } else {
            container.add(new Container(
                    new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"), SkinStyle.NORMAL, Color.RED)
            ).padBottom(45).padLeft(70).align(Align.bottomLeft));
        }


        Table hr = new Table();

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null, new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")), null, null);
        ScrollPane sp = new ScrollPane(hr, scrollPaneStyle);
        // upgradeToLevel maps a total upgrade count to a building level, so this looks up the
        // level reached by the next upgrade.
        int nextUpgradeLevel = upgradeData.getTotalUpGrade() + 1;

        Integer newLevel = upgradeData.getUpgradeToLevel().get(nextUpgradeLevel);
        if (newLevel != null) {
            Integer currentMaxLvl = WorldScreen.instance.gameInfo.entityCodeToMaxLvl.get(building.getType());
            if (currentMaxLvl == null)
                currentMaxLvl = 0;
            // The new-items preview appears only when the next upgrade reaches a level above the
            // highest one recorded for this type; a missing record counts as 0.
            if (newLevel > currentMaxLvl) {
                NewEntityInfo info = CatalogUtil.entityLevelNewItems(building.getType(), building.getLevel());
                List<Integer> entityCodeList = new ArrayList<>();
                Map<Integer, Integer> diff = new HashMap<>();
                // Each new entity's code is listed, and where both counts are known the count
                // increase (to - from) is kept for its badge.
                for (EntityLvl entityLvl : info.getNewEntityList()) {
                    entityCodeList.add(entityLvl.getEntityCode());
                    Integer from = info.getEntityCountFrom().get(entityLvl.getEntityCode());
                    Integer to = info.getEntityCountTO().get(entityLvl.getEntityCode());
                    if (from != null && to != null) {
                        diff.put(entityLvl.getEntityCode(), to - from);
                    }
                }

                for (Integer integer : diff.keySet()) {
                    if (!entityCodeList.contains(integer))
                        entityCodeList.add(integer);
                }

                for (Integer code : entityCodeList) {

                    Stack newItem = new Stack();

                    // Sprite lookup falls back from the main sprite to the character sprite by
                    // system name, then to a placeholder sprite.
                    Sprite region = DynamicAsset.getInstance().getSprite(code, 1, "main");
                    if (region == null) {
                        region = DynamicAsset.getInstance().getSpriteCharacter(GameCatalog.getInstance().getSysName(code));
                    }
                    if (region == null) {
                        region = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                    }

                    newItem.add(new Container(new Image(new SpriteDrawable(region))));

                    // A positive count increase is shown as a number; otherwise the item is
                    // labelled as new.
                    if (diff.get(code) != null && diff.get(code) > 0)
                        newItem.add(new Container(new MyGameLabel("" + String.valueOf(diff.get(code)), SkinStyle.smalldefault,
                                new Color(0xA6ECA6FF))).align(Align.bottom));
                    else
                        newItem.add(new Container(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.new"), SkinStyle.smalldefault,
                                new Color(0xA6ECA6FF))).align(Align.bottom));

                    // Each item is scaled to a height of 80 keeping aspect ratio, e.g. a 120x60
                    // sprite becomes 160x80.
                    hr.add(newItem).size(region.getWidth() * 80 / region.getHeight(), 80);
                }

                // The scroll pane is added only in this branch, so the preview row exists only
                // when a new level is unlocked.
                container.add(new Container(sp).size(550, 120).align(Align.bottomRight).padRight(35).padBottom(25));
            }
        }

        MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // Calls the overridden onExitClicked, so the world listener is restored as well.
                onExitClicked();
            }
        });
        container.add(new Container(close).size(60).padTop(7).padLeft(9).align(Align.topLeft));

        Button help = makeHelpBtn();
        help.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the help address taken from the resource bundle through the game service.
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("help.upgrade"));
            }
        });
        container.add(new Container(help).size(help.getWidth(), help.getHeight()).pad(5).align(Align.topRight));

        return container;
    }

    /**
     * Protected, so a subclass can supply a different help button; makePnl attaches the click
     * handler and sizes it from this button.
     */
    protected Button makeHelpBtn() {
        MyGameTextButton close = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        close.setSize(124,62);
        return close;
    }


    /**
     * Builds the fixed part of the panel once in the constructor; makePnl rebuilds never touch it.
     */
    private WidgetGroup makePnlGeneral() {

        Stack container = new Stack();

        Image bg = new Image(UIAssetManager.getGraphics().createPatch("mainPanel"));
        container.add(new Container(bg).size(950, 660));

        Image bgIn = new Image(UIAssetManager.getGraphics().createPatch("text"));
        container.add(new Container(bgIn).size(928, 580).padTop(68).align(Align.top));

        Group levelG = makeLevel();

        container.add(new Container(levelG).width(500).height(30).padTop(25).padRight(40).align(Align.top));

        Group imageUpgrd = objectActor.getImageGroup(280, 190);

        // The image is centred in a 300 px column that starts at x = 40: padLeft = (300 - w) / 2 +
        // 40, e.g. 50 for a width of 280.
        container.add(new Container(imageUpgrd).padTop(85).padLeft((300 - imageUpgrd.getWidth()) / 2 + 40).align(Align.topLeft));

        MyGameLabel buildingName = new MyGameLabel(GameCatalog.getInstance().getLocalName(upgradeData.getSysName()), SkinStyle.NORMAL, Color.BLACK);
        // The name is centred in the same column, just below the image.
        container.add(new Container(buildingName).padTop(95 + imageUpgrd.getHeight()).padLeft((300 - buildingName.getPrefWidth()) / 2 + 40).align(Align.topLeft));

        VerticalGroup groupD = getDeskGroup();
        // The description rows start below the image and the name, using their measured heights.
        container.add(new Container(groupD).width(300).padTop(110 + imageUpgrd.getHeight() + buildingName.getHeight()).padLeft(40).align(Align.topLeft));
        return container;
    }

    /**
     * Builds one row per description entry as key, dots, value, so each row is about 300 px wide.
     */
    private VerticalGroup getDeskGroup() {
        VerticalGroup vg = new VerticalGroup().space(10);
        Map<String, String> stringMap = objectActor.getDeskList();
        for (Map.Entry<String, String> stringStringEntry : stringMap.entrySet()) {
            String deskKey = stringStringEntry.getKey();
            String deskVal = stringStringEntry.getValue();

            MyGameLabel myGameLabel = new MyGameLabel(deskKey, SkinStyle.NORMALS, Color.DARK_GRAY);
            MyGameLabel myGameLabelVal = new MyGameLabel(deskVal, SkinStyle.NORMALS, Color.DARK_GRAY);

            // Width left for the dots once both labels are measured; it may be negative for long
            // texts.
            int v = (int) (300 - (myGameLabel.getPrefWidth() + myGameLabelVal.getPrefWidth()));
            // dots fill the gap between the key and the value
            String sps = "";
            MyGameLabel dumy;
            // Dots are added one at a time, measuring a new label each time, until the dots are
            // wider than the gap; at least one dot is always used, so a row is slightly wider than
            // 300 px.
            do {
                sps += ".";
                dumy = new MyGameLabel(sps, SkinStyle.NORMALS);
            } while (!(dumy.getPrefWidth() > v));

            MyGameLabel myGameLabelSpace = new MyGameLabel(sps, SkinStyle.NORMALS, Color.DARK_GRAY);

            HorizontalGroup hg = new HorizontalGroup();
            hg.addActor(myGameLabel);
            hg.addActor(myGameLabelSpace);
            hg.addActor(myGameLabelVal);
            vg.addActor(hg);
        }
        return vg;
    }


    /**
     * Builds the level bar: the whole part of the value is the current level and the fraction is
     * progress toward the next level from upgrades done.
     */
    private Group makeLevel() {
        int currentLevel = objectActor.getModel().getLevel();
        String str = UIAssetManager.resourceBundle.get("bundle.level");

        int myUpgradeCount = upgradeData.getTotalUpGrade();


        int upgradeCountForNextLevel = 0;
        int upgradeCountForThisLevel = 0;

        int maxLevel = upgradeData.getUpgradeToLevel().size();

        // Finds the upgrade counts mapped to the next level and to the current level; if several
        // counts map to the same level, the last one iterated wins.
        for (Map.Entry<Integer, Integer> infoEntity : upgradeData.getUpgradeToLevel().entrySet()) {

            if (infoEntity.getValue() == objectActor.getModel().getLevel() + 1) {
                upgradeCountForNextLevel = infoEntity.getKey();
            }
            if (infoEntity.getValue() == objectActor.getModel().getLevel()) {
                upgradeCountForThisLevel = infoEntity.getKey();
            }
        }

        // Example: current level 2 at 4 upgrades, next level at 8, 6 done: countForLevelUp 4 and
        // myUpForLvlUp 2, so toLevel rounds 0.25 to 0.3 and currentVal is 2.5.
        int countForLevelUp = upgradeCountForNextLevel - upgradeCountForThisLevel;
        int myUpForLvlUp = myUpgradeCount - upgradeCountForThisLevel;

        float toLevel = Math.round((1f / countForLevelUp) * 10f) / 10f;
        float currentVal = Math.round((currentLevel + ((float) myUpForLvlUp / (float) countForLevelUp)) * 10f) / 10f;

        // The bar runs from 0 to the number of mapped levels and shows one more upgrade's worth of
        // progress as the gain.
        return makeBar(500, currentVal, 0, maxLevel, toLevel, str, null);
    }


    /**
     * Draws a labelled progress bar from layered rectangles: a dark full-width background, a green
     * fill that grows from the current to the new value, a translucent fill that replays that
     * growth in a loop, and a solid current fill on top.
     */
    private Group makeBar(float wUI, float currentVal, float minVal, float maxVal, float newVal, String label, Image icon) {
        float iconS = 40;
        Group group = new Group();
        group.setSize(wUI + iconS, 40);

        // Every call in this panel passes a null icon, but the bar is still offset by the icon
        // width.
        if (icon != null) {
            icon.setSize(iconS, iconS);
            group.addActor(icon);
        }

        Image bgIn = new Image(UIAssetManager.getGraphics().createPatch("pixel9"));
        bgIn.setColor(new Color(0x535353FF));
        bgIn.setSize(wUI, 38);
        bgIn.setPosition(5 + iconS, 0);
        group.addActor(bgIn);

        // Value to pixel scale is wUI / (maxVal - minVal), applied without subtracting minVal;
        // e.g. width 400, max 10, current 4, gain 2 gives 160 and 240 px.
        float cVUI = wUI / (maxVal - minVal) * currentVal;
        float nVUI = wUI / (maxVal - minVal) * (currentVal + newVal);

        Image newLevel = new Image(UIAssetManager.getGraphics().createPatch("pixel9"));
        newLevel.setColor(new Color(0x7DFC7DFF));
        newLevel.setSize(cVUI, 38);
        newLevel.setPosition(5 + iconS, 0);
        group.addActor(newLevel);
        // After 0.5 s the fill grows once to the new value over 0.8 s and stays there.
        newLevel.addAction(Actions.delay(0.5f, Actions.sizeTo(nVUI, 38, 0.8f)));

        Image current2e = new Image(UIAssetManager.getGraphics().createPatch("pixel9"));
        current2e.setColor(new Color(0x1184197F));
        current2e.setSize(cVUI, 38);
        current2e.setPosition(5 + iconS, 0);
        group.addActor(current2e);
        // From 1.4 s on, this fill snaps back to the current width, grows over 0.8 s and waits 1
        // s, repeating forever.
        current2e.addAction(Actions.delay(1.4f,
                Actions.repeat(RepeatAction.FOREVER,
                        Actions.sequence(
                                Actions.sizeTo(cVUI, 38),
                                Actions.sizeTo(nVUI, 38, 0.8f),
                                Actions.delay(1f)
                        )
                )
        ));

        // Added last among the fills so the solid current part covers the animated ones and only
        // the gain area shows movement.
        Image current = new Image(UIAssetManager.getGraphics().createPatch("pixel9"));

        current.setColor(new Color(0x118419FF));
        current.setSize(cVUI, 38);
        current.setPosition(5 + iconS, 0);
        group.addActor(current);


        MyGameLabel levelLabel = new MyGameLabel(label, SkinStyle.DEFAULT);
        levelLabel.setPosition(15 + iconS, 3);
        group.addActor(levelLabel);

        // Text reads ": current+gain" next to the label, formatted by CommonUtil.
        MyGameLabel levelAdadLabel = new MyGameLabel(": " + CommonUtil.formatFloat(currentVal) + "+" + CommonUtil.formatFloat(newVal) + "", SkinStyle.DEFAULT);
        levelAdadLabel.setPosition(levelLabel.getPrefWidth() + 20 + iconS, 2);
        group.addActor(levelAdadLabel);
        return group;

    }


    /**
     * The same runnable runs at once when the cost is affordable, or is passed to the buy-resource
     * panel to run after buying; cancelRunnable is used only by that panel.
     */
    protected void onUpgradeBtnClicked(final UpgradeOption upgradeOption, Runnable cancelRunnable) {
        final Attribute upgradeType = upgradeOption.getOption();
        final Cost cost = upgradeOption.getCost();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doWork(upgradeType, cost);
            }
        };
        if (CatalogUtil.checkCost(cost)) {
            runnable.run();
        } else {
            UIStage.instance.showBuyResourcePanel(cost, runnable, cancelRunnable);
        }

    }


    /**
     * Applies the upgrade locally and, only if that succeeds, sends it to the server; in every
     * case it refreshes the actor for timed upgrades and closes the panel.
     */
    public void doWork(final Attribute upgradeType, final Cost cost) {

        final long entityID = objectActor.model.getId();
        if (CatalogUtil.upgrade(objectActor, cost, upgradeType)) {
            UpgradeRequest request = new UpgradeRequest();
            request.setSessionId(UserData.getSessionId());
            request.setEntityId(entityID);
            request.setAttribute(upgradeType.name());

            final SyncState syncState = objectActor.syncState;
            // Marks the actor as waiting until either callback clears the flag.
            objectActor.isWaitingForUpgradeResponse = true;

            // GameService.upgrade uses this check, which is true while finish requests are pending
            // or a purchase is not yet finished.
            WaitingService.ICheckWaiting checkingIfMustWait = new WaitingService.ICheckWaiting() {
                @Override
                public boolean mustWait() {
                    return !syncState.underFinishWait.isEmpty() || !syncState.isBuyFinished;
                }
            };

            // The callbacks compare against this screen so a response that arrives after the world
            // screen was replaced does not touch its state.
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.upgrade(checkingIfMustWait, request, new ICallbackService<String>() {

                @Override
                public void successful(HttpStatus httpStatus, String result) {
                    if (currentScreen == WorldScreen.instance) {
                        objectActor.isWaitingForUpgradeResponse = false;
                    }
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    if (currentScreen == WorldScreen.instance) {
                        objectActor.isWaitingForUpgradeResponse = false;
                        // Failures go to the default handler with the entity id added for context.
                        DefaultICallbackService.getInstance().failed(exception, this.getClass().getName() + " on upgrade => entityId:" + entityID);
                    }
                }
            });
        }

        // For upgrades that take time, the actor is unselected, shows its normal buttons and is
        // selected again.
        if (cost.getTimeInMill() > 0) {
            objectActor.onUnselect();
            objectActor.showNormalUiButtons();
            objectActor.onSelect();
        }
        // Closes the panel and restores the world screen's normal listener, the same as the exit
        // path.
        remove();
        WorldScreen.instance.normalListenerActive();
    }
}
