/*
 * Builds a scrollable batch-upgrade dialog that groups buildings by upgrade state and asks a
 * subclass to upgrade every eligible group at once. The constructor sorts the given actors into
 * groups keyed by EntityStateForUpgrade and keeps upgrade data only for groups that still have
 * upgrades left. fillPanel then draws one row per kept group, decides which groups can actually be
 * upgraded, and sums their costs into one total. The upgrade button turns the eligible groups into
 * one UpgradeListInfo per actor and hands them, with the total cost and a re-enable callback, to
 * onUpgradeClickedFor. The four maps are shared state: the constructor fills three of them, and
 * fillPanel fills isUpgradeable, which the button's listener later reads.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.EntityStateForUpgrade;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeListInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeOption;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only what happens when the batch upgrade is confirmed; layout, grouping and
 * cost totals are done here.
 */
public abstract class MultiUpgradePanel extends AbstractPanel {
    /**
     * The actor the panel was opened for; its group is always present in actorMapList, even if it
     * is not in actorList.
     */
    private BaseObjectActor objectActor;

    /**
     * Only groups whose total upgrade count is below their highest upgrade step; each entry
     * becomes one row in the list.
     */
    private Map<EntityStateForUpgrade, UpgradeData> upgradeDataMap;
    /**
     * Filled by fillPanel: true unless requirements are unmet or the group hit its maximum
     * possible upgrades; the button reads it to pick which groups to send.
     */
    private Map<EntityStateForUpgrade, Boolean> isUpgradeable = new HashMap<>();
    /**
     * Every group, including fully upgraded ones and the opened actor's group, so it can hold keys
     * with no entry in upgradeDataMap.
     */
    private Map<EntityStateForUpgrade, List<BaseObjectActor>> actorMapList;
    /**
     * Option whose cost and attribute are used for each group; set to the first option and not
     * changed anywhere in this class.
     */
    private Map<EntityStateForUpgrade, UpgradeOption> upgradeToSelectedOption;

    /**
     * The upgradeInfo argument is not read; upgrade data is fetched per group from CatalogUtil
     * instead.
     */
    public MultiUpgradePanel(float stageWidth, float stageHeight, BaseObjectActor objectActor, UpgradeData upgradeInfo, ArrayList<? extends BaseObjectActor> actorList) {
        super(stageWidth, stageHeight);
        this.objectActor = objectActor;
        actorMapList = new HashMap<>();
        upgradeDataMap = new HashMap<>();
        upgradeToSelectedOption = new HashMap<>();
        for (BaseObjectActor actor : actorList) {
            // Actors whose EntityStateForUpgrade values are equal as map keys share one list and
            // one upgrade row.
            EntityStateForUpgrade stateForUpgrade = new EntityStateForUpgrade(actor.model.getEntity());
            List<BaseObjectActor> list = actorMapList.get(stateForUpgrade);
            if (list == null){
                list = new ArrayList<>();
                actorMapList.put(stateForUpgrade,list);
            }
            list.add(actor);
            // Upgrade data is fetched from the first actor of a group and stands for every actor
            // in it.
            UpgradeData upgradeData = upgradeDataMap.get(stateForUpgrade);
            if (upgradeData == null){
                upgradeData = CatalogUtil.getUpgradeInfo(actor);
                // Takes the largest key of getUpgradeToLevel as the upgrade count at the last
                // level, e.g. keys {0, 3, 7} give 7.
                int upgradesForLastLvl = 0;
                for (Integer upgrades : upgradeData.getUpgradeToLevel().keySet()) {
                    if (upgradesForLastLvl < upgrades){
                        upgradesForLastLvl = upgrades;
                    }
                }
                // With a last step of 7, a group at total upgrade 5 is kept and one at 7 is left
                // out of the panel; a left-out group has no map entry, so the lookup above repeats
                // for each later actor in it.
                if(upgradeData.getTotalUpGrade() < upgradesForLastLvl) {
                    upgradeDataMap.put(stateForUpgrade,upgradeData);
                    // getUpgradeOptions must not be empty here, since the first option is taken
                    // without a check.
                    upgradeToSelectedOption.put(stateForUpgrade,upgradeData.getUpgradeOptions().get(0));
                }
            }
        }
        // Makes sure the opened actor belongs to its group even when actorList did not contain it.
        EntityStateForUpgrade stateForUpgrade = new EntityStateForUpgrade(objectActor.model.getEntity());
        List<BaseObjectActor> attributeList = actorMapList.get(stateForUpgrade);
        if (attributeList == null){
            attributeList = new ArrayList<>();
            actorMapList.put(stateForUpgrade,attributeList);
        }
        // Put at index 0 so it becomes the group's first actor, whose model fillPanel uses for the
        // row picture and stats; an actor already in the list keeps its place.
        if (!attributeList.contains(objectActor)){
            attributeList.add(0,objectActor);
        }
        // Runs after all three maps are built, because fillPanel reads them.
        initPanel(800, 600);
    }

    /**
     * Lays out the close button, title, scrolling list of group rows and the bottom bar with the
     * total cost and upgrade button; isUpgradeable must be set for a group before its cost is
     * added to the total.
     */
    @Override
    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // The close button sits in the stack's top-left corner, padded 5 on each side.
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label title = new Label(UIAssetManager.resourceBundle.get("bundle.batchUpgrade"), UIAssetManager.getSkin(), defaultStyle);

        container.add(new Container<>(title).align(Align.top).padTop(14));

        // MAIN Layout
        Table layout = new Table().pad(65, 5, 10, 5);
        layout.setFillParent(true);
        // Rows are stacked vertically inside the scroll pane.
        VerticalGroup itemsGroup = new VerticalGroup();
        // Gray nine-patch background with 10-pixel borders on every side for the scroll area.
        NinePatchDrawable bg = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray"));
        bg.setTopHeight(10);
        bg.setBottomHeight(10);
        bg.setRightWidth(10);
        bg.setLeftWidth(10);

        NinePatchDrawable knob = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("redB"));
        // Halving the middle height and width of the red patch makes a smaller scroll knob.
        knob.getPatch().setMiddleHeight(knob.getPatch().getMiddleHeight() / 2);
        knob.getPatch().setMiddleWidth(knob.getPatch().getMiddleWidth() / 2);
        knob.setPatch(knob.getPatch());

        ScrollPane scroll = new ScrollPane(itemsGroup, UIAssetManager.getSkin());
        scroll.getStyle().background = bg;
        scroll.getStyle().vScrollKnob = knob;
        // With libGDX's (bottom, right) arguments, this puts the vertical bar on the left side.
        scroll.setScrollBarPositions(true, false);

        // Sums, over upgradeable groups only, the selected option's cost once per actor.
        Cost totalCost = new Cost();

        // HashMap iteration, so row order does not follow actorList order.
        for (Map.Entry<EntityStateForUpgrade, UpgradeData> stateEntry : upgradeDataMap.entrySet()) {
            isUpgradeable.put(stateEntry.getKey(),true);
            // count is the group size, used to scale the row's cost and shown as "count X".
            int count = actorMapList.get(stateEntry.getKey()).size();
            // Stats and picture come from the first actor, which is the opened actor when it was
            // inserted into this group.
            Building model = actorMapList.get(stateEntry.getKey()).get(0).model;
            UpgradeData upgradeData = stateEntry.getValue();
            Table table = new Table();
            table.add(new MyGameLabel(count + " X", SkinStyle.smalldefault));
            // A missing "main" sprite falls back to a generic game-play sprite so the row always
            // has an image.
            Sprite region = DynamicAsset.getInstance().getSprite(model, "main");
            if (region == null) {
                region = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            Image tImage = new Image(new SpriteDrawable(region));
            tImage.setScaling(Scaling.fit);
            table.add(tImage).size(200f,100f);

            // Maps each required entity level to the level now present; the row is blocked if any
            // value is null or below the needed level.
            Map<EntityLvl, Integer> requirementEntityLevelExistState = upgradeData.getRequirementEntityLevelExistState();
            boolean nextLvlReqsAchieved = true;
            for (Map.Entry<EntityLvl, Integer> lvlIntegerEntry : requirementEntityLevelExistState.entrySet()) {
                // For example, a requirement of level 4 against a present value of 3 fails and
                // stops the check at the first miss.
                if(lvlIntegerEntry.getValue() == null || lvlIntegerEntry.getValue() < lvlIntegerEntry.getKey().getEntityLvl()){
                    nextLvlReqsAchieved = false;
                    isUpgradeable.put(stateEntry.getKey(),false);
                    break;
                }
            }

            Table upgradesTbl = new Table();

            for (UpgradeOption upgradeOption : upgradeData.getUpgradeOptions()){
                Attribute upgradeType = upgradeOption.getOption();
                String upOptLocalName = upgradeOption.getOptionLocalName();
                Cost cost = upgradeOption.getCost();
                UpgradeEffect upgradeEffect = upgradeOption.getUpgradeEffect();
                int currentUpgradeLvl = upgradeOption.getCurrentUpgradeLvl();
                // For the total attribute the shown level is one lower than the stored value
                // before it is compared with the maximum.
                if (Attribute.total == upgradeType) {
                    currentUpgradeLvl --;
                }
                int maxUpgradeLvlForOption = upgradeOption.getMaxUpgradeLvlForOption();
                Table optTbl = makeAndFillMultiUpgrades(upOptLocalName, cost, upgradeEffect,  currentUpgradeLvl, maxUpgradeLvlForOption, model, false);

                // An option is shown only when requirements are met and it is below its own
                // maximum; otherwise nothing appears for it.
                if (nextLvlReqsAchieved && currentUpgradeLvl < maxUpgradeLvlForOption) {
                    // A group that already reached getMaxPossibleUpgrade shows a red notice
                    // instead of the option and is marked not upgradeable.
                    if(upgradeData.getTotalUpGrade() < upgradeData.getMaxPossibleUpgrade()){
                        upgradesTbl.add(optTbl);
                    }else {
                        upgradesTbl.add(new MyGameLabel( UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"), SkinStyle.smalldefault, Color.RED));
                        isUpgradeable.put(stateEntry.getKey(),false);
                    }
                }
            }

            table.add(upgradesTbl).expandX().space(5);
            // Looks up the level reached after one more upgrade; e.g. total upgrades 4 with a key
            // 5 mapped to 3 shows "from level 2 to 3", and a missing key shows only the current
            // level.
            Integer nextLevel = CatalogUtil.getInitUpgradeForLvl(model.getType()).get(upgradeData.getTotalUpGrade() + 1);
            String str;
            if (nextLevel != null) {
                str = UIAssetManager.resourceBundle.get("bundle.from") + UIAssetManager.resourceBundle.get("bundle.level") +
                        model.getLevel() + UIAssetManager.resourceBundle.get("bundle.to") + nextLevel;
            } else {
                str = UIAssetManager.resourceBundle.get("bundle.level") + model.getLevel();

            }
            table.add(new MyGameLabel(str, SkinStyle.NORMALS)).space(5);

            // The same selected option drives both the total cost and the per-row resource list.
            UpgradeOption selectedOption = upgradeToSelectedOption.get(stateEntry.getKey());

            // Blocked groups add nothing to the total, though their row still lists a cost below.
            if (isUpgradeable.get(stateEntry.getKey())) {
                for (int i = 0; i < count; i++) {
                    totalCost.addCost(selectedOption.getCost());
                }
            }

            Table resourceTbl = new Table();
            // Resource time, null and non-positive amounts are skipped; each other resource gets
            // one line.
            for (Map.Entry<ResourceType, Long> entry : CatalogUtil.makeCostMap(selectedOption.getCost()).entrySet()) {
                if (entry.getKey() != ResourceType.time && entry.getValue() != null && entry.getValue() > 0) {
                    // The row amount is the per-actor cost times the group size, e.g. 3 actors at
                    // 200 each show 600.
                    Long value = count * entry.getValue();
                    String style;
                    // The amount turns red when the player's current stock of that resource is
                    // below it.
                    if (CatalogUtil.fetchResourceVal(entry.getKey()) >= value) {
                        style = SkinStyle.NORMALS.name().toLowerCase();
                    } else {
                        style = SkinStyle.red.name();
                    }
                    Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
                    resourceTbl.add(new Label("" + value, UIAssetManager.getSkin(), style)).right().expandX();
                    resourceTbl.add(icon).pad(5).padRight(20).size(25, 25).row();
                }
            }
            table.add(resourceTbl).space(5);
            // Layers a blue panel under the row contents, padded 10.
            Stack stack = new Stack(new Container(new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerBlue")))).fill(),
                    new Container(table).fill().pad(10));
            if (!isUpgradeable.get(stateEntry.getKey())) {
                // Dark overlay that swallows clicks on entries that cannot be upgraded
                Image block = new Image(UIAssetManager.getGraphics().createPatch("mainPanel"));
                block.addCaptureListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        event.cancel();
                        GameSoundEffectManager.play("sound/click.mp3");
                        super.clicked(event, x, y);
                    }
                });
                // Black at 60% alpha darkens the whole row to mark it as blocked.
                block.setColor(0, 0, 0, 0.6f);
                stack.add(new Container<>(block).fill());
            }
            // Each row container is as wide as the vertical group.
            itemsGroup.addActor(new Container<>(stack).width(Value.percentWidth(1f, itemsGroup)));
        }
        //BEGIN BOTTOM CONTENT
        layout.add(scroll).expand().fill().row();
        // Breaks the summed cost into per-resource amounts for the bottom bar.
        Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(totalCost);

        boolean resourceEnough =true ;
        Table resourceTbl = new Table();
        for (Map.Entry<ResourceType, Long> entry : costMap.entrySet()) {
            if (entry.getKey() != ResourceType.time && entry.getValue() != null && entry.getValue() > 0) {
                Long value = entry.getValue();
                Color color;
                // Any resource with less in stock than the total marks the whole batch as short
                // and is drawn in red; black means enough.
                if (Long.valueOf(CatalogUtil.fetchResourceVal(entry.getKey()) - value) >= 0){
                    color = Color.BLACK;
                }else {
                    resourceEnough = false;
                    color = Color.RED;
                }
                Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
                resourceTbl.add(new MyGameLabel("" + value, SkinStyle.NORMALS, color)).right().expandX();
                resourceTbl.add(icon).pad(5).padRight(20).size(25, 25).row();
            }
        }

        MyGameTextButton upgradeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.green);
        // Copied into an effectively final local so the anonymous listener can capture it; it
        // reflects resources at build time, not at click time.
        boolean finalResourceEnough = resourceEnough;
        upgradeBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The disabled check stops repeated clicks while an earlier request is still
                // pending.
                if (!upgradeBtn.isDisabled()) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    List<UpgradeListInfo> upgradeListInfos = new ArrayList<>();
                    for (Map.Entry<EntityStateForUpgrade, UpgradeData> entry : upgradeDataMap.entrySet()) {
                        // Only groups marked upgradeable by the row loop are sent, so the list
                        // matches what totalCost covers.
                        if (isUpgradeable.get(entry.getKey())) {
                            for (BaseObjectActor baseObjectActor : actorMapList.get(entry.getKey())) {
                                // Each actor in a group gets its own entry with the group's
                                // selected attribute and shared upgrade data.
                                UpgradeOption selectedOption = upgradeToSelectedOption.get(entry.getKey());
                                Attribute attribute = selectedOption.getOption();
                                UpgradeListInfo upgradeListInfo = new UpgradeListInfo();
                                upgradeListInfo.setAttribute(attribute);
                                upgradeListInfo.setObjectActor(baseObjectActor);
                                upgradeListInfo.setUpgradeData(entry.getValue());
                                upgradeListInfos.add(upgradeListInfo);
                            }
                        }
                    }
                    // The callback re-enables the button; the subclass decides when to run it.
                    onUpgradeClickedFor(upgradeListInfos,totalCost,finalResourceEnough, new Runnable() {
                        @Override
                        public void run() {
                            upgradeBtn.setDisabled(false);
                        }
                    });
                    // The button is disabled after the handler returns, so it becomes usable again
                    // only when onFinished runs after this point.
                    upgradeBtn.setDisabled(true);
                }
            }
        });

        Table table = new Table().pad(5);
        table.add(upgradeBtn).space(5);
        table.add(resourceTbl);

        layout.add(table);

        // The layout is sized to the stack's minimum size.
        container.add(new Container<>(layout).size(container.getMinWidth(), container.getMinHeight()));
    }

    /**
     * Builds one option cell: a title and one row per non-zero effect showing the building's
     * current value beside the signed change.
     */
    private Table makeAndFillMultiUpgrades(String upOptLocalName,Cost cost,UpgradeEffect upgradeEffect,int currentUpgradeLvl,int maxUpgradeLvlForOption,Building building, boolean showUpgradeLvlTitle) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Table optionTable = new Table();

        Label upgradeTypeLbl = new Label(upOptLocalName, UIAssetManager.getSkin(), defaultStyle);
        HorizontalGroup hTitleGr = new HorizontalGroup();
        // When on, a "(current /max)" label goes before the option name; the call in fillPanel
        // passes false.
        if(showUpgradeLvlTitle){
            String lvlSkin = defaultStyle;
            // The level label is red once the current level is at or past the maximum.
            if(currentUpgradeLvl >= maxUpgradeLvlForOption)
                lvlSkin = SkinStyle.red.name();

            Label lvlLbl = new Label( " (" + currentUpgradeLvl + " /" + maxUpgradeLvlForOption + ")", UIAssetManager.getSkin(), lvlSkin);
            hTitleGr.addActor(lvlLbl);
        }

        hTitleGr.addActor(upgradeTypeLbl);
        optionTable.add(hTitleGr).align(Align.center).row();

        Table effectsItems = new Table();
        // A null effect counts as 0, and zero effects get no row.
        Integer newPower = upgradeEffect.getNewPower();
        if (newPower == null) {
            newPower = 0;
        }
        // Each effect row's name is looked up by the attribute name followed by the building type.
        if (newPower != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.power.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());

            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label("" + building.getPower(), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());

            // Positive changes get " +" and green text, e.g. power 120 with +15 shows "120 +15";
            // negatives keep their own minus sign after a space, e.g. "120 -5".
            String s = newPower > 0 ? " +":" ";
            Label effectValLbl = new Label(s + newPower, UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (newPower > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        // Speed, capacity, strength and stealing capacity follow the same null-to-zero, skip-zero
        // and sign rules as power.
        Integer newSpeed = upgradeEffect.getNewSpeed();
        if (newSpeed == null) {
            newSpeed = 0;
        }
        if (newSpeed != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.speed.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());

            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label("" + building.getSpeed() , UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            String s = newSpeed > 0 ? " +":" ";
            Label effectValLbl = new Label(s + newSpeed, UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (newSpeed > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        // The array effect is a Float, so both the current value and the change go through
        // formatFloat.
        Float newArray = upgradeEffect.getNewArray();
        if (newArray == null) {
            newArray = 0f;
        }
        if (newArray != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.array.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());

            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            // For example, 3.0 prints as "3" and 2.5 as "2.5".
            Label currentValLbl = new Label("" + formatFloat(building.getArray()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            String s = newArray > 0 ? " +":" ";
            Label effectValLbl = new Label(s + formatFloat(newArray), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (newArray > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        Integer newCapacity = upgradeEffect.getNewCapacity();
        if (newCapacity == null) {
            newCapacity = 0;
        }
        if(newCapacity != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label("" + building.getCapacity(), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            String s = newCapacity > 0 ? " +":" ";
            Label effectValLbl = new Label(s + newCapacity, UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (newCapacity > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }
        // Strength uses the same layout: current value, then signed change, then the name aligned
        // right.
        Integer newStrength = upgradeEffect.getNewStrength();
        if (newStrength == null) {
            newStrength = 0;
        }
        if(newStrength != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.strength.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label("" + building.getStrength(), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            String s = newStrength > 0 ? " +":" ";
            Label effectValLbl = new Label(s + newStrength, UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (newStrength > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        // Stealing capacity is the last effect checked; an option with every effect null or zero
        // shows only its title.
        Integer stealingCapacity = upgradeEffect.getStealingCapacity();
        if (stealingCapacity == null) {
            stealingCapacity = 0;
        }
        if(stealingCapacity != 0){
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + building.getType()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());

            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label("" + building.getStealingCapacity(), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            String s = stealingCapacity > 0 ? " +":" ";
            Label effectValLbl = new Label(s + stealingCapacity, UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
            if (stealingCapacity > 0){
                effectValLbl.setColor(new Color(Color.GREEN));
            }

            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);

            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }
        // Effect rows fill the cell's width, left-aligned under the title.
        optionTable.add(effectsItems).fillX().left().row();
        return optionTable;
    }

    /**
     * Drops ".0" from whole numbers: if the value equals its int cast, the int form is printed,
     * otherwise Java's normal float text.
     */
    private String formatFloat(float val) {
        return (val == (int) val) ? String.valueOf((int) val):String.valueOf(val);
    }

    /**
     * Receives one entry per actor in every upgradeable group, the summed cost, whether every
     * non-time resource was enough at build time, and a callback that re-enables the upgrade
     * button.
     */
    protected abstract void onUpgradeClickedFor(List<UpgradeListInfo> upgradeListInfos, Cost totalCost, boolean finalResourceEnough, Runnable onFinished);
}
