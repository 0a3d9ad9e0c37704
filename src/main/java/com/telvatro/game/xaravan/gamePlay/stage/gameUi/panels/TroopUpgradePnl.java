/*
 * Builds the troop upgrade panel: a scrollable strip of the player's troops at the bottom, a
 * title, and a top bar that shows the chosen troop's stats plus either its upgrade options or the
 * upgrade already running. fillPanel builds the frame and calls fillTroops, whose icon listeners
 * call fillTopBarFor; that method rebuilds the shared topBar and upgradeTitle each time. When the
 * training building reports a running troop upgrade, the options are replaced by a progress view,
 * and an upgrade button click is passed to the subclass through onUpgradeBtnClicked together with
 * a callback that re-enables the button.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ArmyTrainingActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.TroopUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeOption;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only onUpgradeBtnClicked; all layout, cost colouring and requirement checks
 * live here.
 */
public abstract class TroopUpgradePnl extends AbstractPanel {
    /**
     * Inner stack of the top bar, created in fillPanel and cleared and refilled by every
     * fillTopBarFor call, so it must exist before any troop icon is clicked.
     */
    private Stack topBar;
    /**
     * Created in fillPanel with the plain title text, then overwritten by fillTopBarFor with the
     * troop name and target level.
     */
    Label upgradeTitle;
    /**
     * Read by fillPanel and fillTopBarFor; a non-null getTroopUpgradeRunnable() means an upgrade
     * is in progress and no new options are offered.
     */
    private ArmyTrainingActor armyTrainingActor;

    /**
     * Stores the training actor first, so anything the panel build reads from it later is already
     * set.
     */
    public TroopUpgradePnl(final float stageWidth, final float stageHeight, ArmyTrainingActor armyTrainingActor) {
        super(stageWidth, stageHeight);
        this.armyTrainingActor = armyTrainingActor;
        initPanel(990, 600, true, true, 67f, 7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")));
    }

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
        // Pinned to the top-left corner with a fixed square size taken from the button's own
        // width.
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        upgradeTitle = new Label(UIAssetManager.resourceBundle.get("bundle.troopUpgrade"), UIAssetManager.getSkin(), defaultStyle);

        container.add(new Container<>(upgradeTitle).align(Align.top).padTop(14));

        // Filled before it is wrapped in the scroll pane; the icon listeners added here only fire
        // later, by which time topBar exists.
        HorizontalGroup troops = new HorizontalGroup().align(Align.top).space(5);
        fillTroops(troops);

        ScrollPane scrollPane = new ScrollPane(troops);
        scrollPane.setFadeScrollBars(false);
        // No background and no horizontal/vertical knob-less slots beyond the two patches given;
        // scroll bars stay visible because fading is turned off above.
        final ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null,
                new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialogW")),
                new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")), null, null);
        scrollPane.setStyle(scrollPaneStyle);
        // The strip is 140 high with 16 bottom padding, 156 in total, which fits inside the 160
        // bottom padding of the top bar below so the two don't overlap.
        container.add(new Container<>(scrollPane).height(140).width(750).align(Align.bottom).padBottom(16));

        topBar = new Stack();
        Image bgInfo = new Image(new NinePatch(UIAssetManager.getGraphics().createPatch("text")));
        bgInfo.setColor(new Color(Color.DARK_GRAY));
        Stack topBarContainer = new Stack(bgInfo, topBar);
        // The padding of 75 at the top keeps the bar under the title and close button; fill()
        // stretches it over the rest of the panel.
        container.add(new Container<>(topBarContainer).fill().pad(75, 14, 160, 14));

        // Opening the panel while an upgrade runs shows that troop's top bar straight away;
        // otherwise the bar stays empty until a troop is clicked.
        if (armyTrainingActor.getTroopUpgradeRunnable() != null) {
            fillTopBarFor(armyTrainingActor.getTroopUpgradeRunnable().getTroop());
        }
    }

    /**
     * Groups every troop in the game state by catalog type into air, ground and heavy lists, gives
     * each a tinted background and a clickable portrait, then adds them to the strip in the order
     * ground, heavy, air.
     */
    protected void fillTroops(HorizontalGroup troops) {
        List<WidgetGroup> airTroops = new ArrayList<>();
        List<WidgetGroup> groundTroops = new ArrayList<>();
        List<WidgetGroup> destructiveTroops = new ArrayList<>();
        final GameCatalog catalog = GameCatalog.getInstance();
        for (final Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
            List<WidgetGroup> troopItems = null;

            // Starting value only; each matching branch below replaces it with a fresh patch.
            NinePatch itemBgPatch = UIAssetManager.getGraphics().createPatch("innerGreen");
            if (catalog.isInTroopType(troop.getType(), TroopEnum.AirTroop)) {
                itemBgPatch = UIAssetManager.getGraphics().createPatch("innerBlue");
                troopItems = airTroops;
            } else if (catalog.isInTroopType(troop.getType(), TroopEnum.GroundTroop)) {
                itemBgPatch = UIAssetManager.getGraphics().createPatch("innerGreen");
                troopItems = groundTroops;
            } else if (catalog.isInTroopType(troop.getType(), TroopEnum.HeavyTroop)) {
                itemBgPatch = UIAssetManager.getGraphics().createPatch("innerBlue");
                // Heavy troops reuse the blue patch of air troops, so the tint is what tells the
                // two groups apart.
                itemBgPatch.setColor(new Color(-10855681));
                troopItems = destructiveTroops;

            }

            Image currentBKImage = new Image(itemBgPatch);
            Stack itemCon = new Stack();
            itemCon.add(currentBKImage);
            Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(troop.getType()));
            // A troop with no character sprite falls back to a shared game-play sprite so the
            // strip never shows an empty slot.
            if (tRegion == null) {
                tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            Image tImage = new Image(new SpriteDrawable(tRegion));
            tImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Rebuilds the top bar for this troop; the troop is captured per iteration, so
                    // each icon opens its own troop.
                    fillTopBarFor(troop);
                }
            });
            itemCon.add(new Container<>(tImage).size(100, 100).align(Align.top));
            // Every troop is expected to belong to one of the three types; troopItems is only
            // assigned inside those branches.
            assert troopItems != null;
            troopItems.add(itemCon);
        }

        // Concatenating the lists fixes the display order regardless of the map's iteration order
        // within each type group.
        List<WidgetGroup> troopItems = new ArrayList<>();
        troopItems.addAll(groundTroops);
        troopItems.addAll(destructiveTroops);
        troopItems.addAll(airTroops);

        for (WidgetGroup troopItem : troopItems) {
            // Each item gets a fixed 120 by 115 cell, so the strip's width grows with the number
            // of troops and the scroll pane handles overflow.
            troops.addActor(new Container<>(troopItem).size(120, 115));
        }
    }

    /**
     * Replaces the top bar contents with the troop's portrait and current stats on the left and,
     * on the right, either one card per upgrade option or, while an upgrade runs, the running
     * upgrade with its remaining time.
     */
    protected void fillTopBarFor(final Troop troop) {
        final Table tblContainer = new Table();
        // Clearing first means repeated clicks never stack several tables in the bar.
        topBar.clearChildren();
        topBar.add(tblContainer);
        final GameCatalog catalog = GameCatalog.getInstance();
        Stack itemInfo = new Stack();
        Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(troop.getType()));
        if (tRegion == null) {
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        itemInfo.add(new Container<>(new Image(new SpriteDrawable(tRegion)))
                .width(195).height(195).align(Align.top));

        // Target level is the current level plus one, e.g. a level 3 troop gives "<title> - <name>
        // - <to> 4".
        upgradeTitle.setText(UIAssetManager.resourceBundle.get("bundle.troopUpgrade")+" - "
                + catalog.getLocalName(troop.getType()) + " - "
                + UIAssetManager.resourceBundle.get("bundle.to")
                +(troop.getLevel()+1));

        Table troopInfo = new Table();
        fillAttributesInfo(troopInfo, troop);
        // Stats sit at the bottom of the portrait stack so they overlay the lower part of the 195
        // by 195 image area.
        itemInfo.add(new Container<>(troopInfo).bottom().padBottom(10));
        tblContainer.add(itemInfo).height(335).top().padTop(10).padLeft(10).expandY();

        Table upgradeOptionsContainer = new Table();
        // Options are only built when no upgrade is running for the training building, whichever
        // troop was clicked.
        if (armyTrainingActor.getTroopUpgradeRunnable() == null) {
            TroopUpgradeData troopUpgradeInfo = CatalogUtil.getTroopUpgradeInfo(troop);
            // Maps each required entity and level to the level the player actually has, or null
            // when the entity is absent.
            Map<EntityLvl, Integer> requirementEntityLevelExistState = troopUpgradeInfo.getRequirementExistence();
            boolean nextLvlReqsAchieved = true;
            for (Map.Entry<EntityLvl, Integer> entry : requirementEntityLevelExistState.entrySet()) {
                // A requirement fails when the entity is missing or below the required level, e.g.
                // required 4 with 3 present; one failure is enough, so the loop stops there.
                if (entry.getValue() == null || entry.getValue() < entry.getKey().getEntityLvl()) {
                    nextLvlReqsAchieved = false;
                    break;
                }
            }
            for (UpgradeOption upgradeOption : troopUpgradeInfo.getUpgradeOptions()) {
                // The same requirement result and upgrade totals are passed to every card, so all
                // cards share one verdict on requirements and the global upgrade limit.
                WidgetGroup optTbl = makeAndFillOption(upgradeOption, troop, nextLvlReqsAchieved, requirementEntityLevelExistState, troopUpgradeInfo.getTotalUpgradeDone(), troopUpgradeInfo.getMaxPossibleUpgrade());
                upgradeOptionsContainer.add(optTbl).expand().fillY().pad(7, 0, 7, 0).top();
            }
        } else {
            upgradeOptionsContainer.pad(20);
            Troop upgradingTroop = armyTrainingActor.getTroopUpgradeRunnable().getTroop();
            // Resource key is the attribute name, then the troop type, then "Title", the same
            // attribute-plus-type pattern used for the stat labels.
            String attribKey = armyTrainingActor.getTroopUpgradeRunnable().getInProgressEntity().getAttribute() +
                    armyTrainingActor.getTroopUpgradeRunnable().getTroop().getType() + "Title";
            String title = UIAssetManager.resourceBundle.get("bundle.inprogress") + " " +
                    UIAssetManager.resourceBundle.get("bundle.upgrade") + " " +
                    UIAssetManager.resourceBundle.get(attribKey);

            upgradeOptionsContainer.add(new MyGameLabel(title, SkinStyle.NORMAL, Color.DARK_GRAY)).top().right();

            // Shows the troop actually being upgraded, which may differ from the one clicked.
            Sprite upgradingRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(upgradingTroop.getType()));
            if (upgradingRegion == null) {
                upgradingRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            upgradeOptionsContainer.add(new Image(new SpriteDrawable(upgradingRegion))).top().left();

            upgradeOptionsContainer.row();
            String endDate = armyTrainingActor.getTroopUpgradeRunnable().getInProgressEntity().getEndDate();
            long date = TimeUtil.convertToLocalDate(endDate);
            // Milliseconds left until the end date, computed once when the bar is built; the label
            // is plain text and does not count down by itself.
            long remaining = date - TimeUtil.currentTimeMillis();

            // Dividing by 1000 gives seconds for getSplitTime, e.g. 90,000 ms left gives 90.
            upgradeOptionsContainer.add(new Label(UIAssetManager.resourceBundle.get("bundle.remainingTime") + ": " +
                    TimeUtil.getSplitTime(remaining / 1000), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase())).colspan(2).expandY().bottom().right();
        }

        // Options area takes all remaining space beside the portrait column and gets its own inner
        // panel background.
        tblContainer.add(new Container(upgradeOptionsContainer)
                .background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel"))).pad(2).fill()).fill().expand().pad(10);
    }

    /**
     * Adds one row per non-zero stat, value on the left and localized name on the right;
     * zero-valued stats are left out entirely.
     */
    private void fillAttributesInfo(Table troopInfo, Troop troop) {
        if (troop.getPower() != 0) {
            // Name key is the attribute name followed by the troop type, so each troop type can
            // word the same stat differently.
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.power.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel(troop.getPower() + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getSpeed() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.speed.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel(troop.getSpeed() + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getArray() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.array.name() + troop.getType()), SkinStyle.NORMALS);
            // Stored value is shown divided by 100, e.g. 250 appears as "2.5".
            MyGameLabel currentValLbl = new MyGameLabel(troop.getArray() / 100f + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getCapacity() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel(troop.getCapacity() + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getStrength() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.strength.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel(troop.getStrength() + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getStealingCapacity() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel(troop.getStealingCapacity() + "", SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }
    }

    /**
     * Builds one card for an upgrade option: title with level counter, effect rows, cost rows
     * coloured by affordability, and at the bottom either unmet requirements, an upgrade button
     * with its duration, or the limit message.
     */
    private WidgetGroup makeAndFillOption(final UpgradeOption upgradeOption, final Troop troop,
                                          final boolean nextLvlReqsAchieved, final Map<EntityLvl, Integer> requirementEntityLevelExistState,
                                          final int totalUpgradeDone, final Integer maxPossibleUpgrade) {
        UpgradeEffect upgradeEffect = upgradeOption.getUpgradeEffect();
        Cost cost = upgradeOption.getCost();
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Table optionTable = new Table().pad(10);
        optionTable.background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerYellow")));
        Label upgradeTypeLbl = new Label(upgradeOption.getOptionLocalName(), UIAssetManager.getSkin(), defaultStyle);
        String lvlSkin = defaultStyle;
        // Counter turns red once the option is at or past its maximum level.
        if (upgradeOption.getCurrentUpgradeLvl() >= upgradeOption.getMaxUpgradeLvlForOption()) {
            lvlSkin = SkinStyle.red.name();
        }
        // Counter shows current over maximum, e.g. " (2 /5)", and is added before the option name
        // in the title group.
        Label lvlLbl = new Label(" (" + upgradeOption.getCurrentUpgradeLvl() + " /" + upgradeOption.getMaxUpgradeLvlForOption() + ")",
                UIAssetManager.getSkin(), lvlSkin);
        HorizontalGroup hTitleGr = new HorizontalGroup();
        hTitleGr.addActor(lvlLbl);
        hTitleGr.addActor(upgradeTypeLbl);
        optionTable.add(hTitleGr).align(Align.center).row();
        Table effectsItems = new Table();
        Integer newPower = upgradeEffect.getNewPower();
        // A missing effect counts as zero, and zero effects produce no row, the same rule for each
        // of the six stats below.
        if (newPower == null) {
            newPower = 0;
        }
        if (newPower != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.power.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label(troop.getPower() + "", UIAssetManager.getSkin(), defaultStyle);
            // Positive effects get an explicit plus and turn green; negatives keep their own minus
            // sign, e.g. power 20 with +5 shows "20 +5" and with -2 shows "20 -2" in the default
            // colour.
            final String s = newPower > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + newPower, UIAssetManager.getSkin(), defaultStyle);
            if (newPower > 0) {
                effectValLbl.setColor(Color.GREEN);
            }
            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);
            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        Integer newSpeed = upgradeEffect.getNewSpeed();
        if (newSpeed == null) {
            newSpeed = 0;
        }
        if (newSpeed != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.speed.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label(troop.getSpeed() + "", UIAssetManager.getSkin(), defaultStyle);
            final String s = newSpeed > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + newSpeed, UIAssetManager.getSkin(), defaultStyle);
            if (newSpeed > 0) {
                effectValLbl.setColor(Color.GREEN);
            }
            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);
            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        Float newArray = upgradeEffect.getNewArray();
        if (newArray == null) {
            newArray = 0f;
        }
        if (newArray != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.array.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            // Array values go through formatFloat, so a whole value like 3.0 prints as "3" and 2.5
            // stays "2.5".
            Label currentValLbl = new Label(formatFloat(troop.getArray()), UIAssetManager.getSkin(), defaultStyle);
            final String s = newArray > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + formatFloat(newArray), UIAssetManager.getSkin(), defaultStyle);
            if (newArray > 0) {
                effectValLbl.setColor(Color.GREEN);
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
        if (newCapacity != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label(troop.getCapacity() + "", UIAssetManager.getSkin(), defaultStyle);
            final String s = newCapacity > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + newCapacity, UIAssetManager.getSkin(), defaultStyle);
            if (newCapacity > 0) {
                effectValLbl.setColor(Color.GREEN);
            }
            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);
            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        Integer newStrength = upgradeEffect.getNewStrength();
        if (newStrength == null) {
            newStrength = 0;
        }
        if (newStrength != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.strength.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label(troop.getStrength() + "", UIAssetManager.getSkin(), defaultStyle);

            final String s = newStrength > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + newStrength, UIAssetManager.getSkin(), defaultStyle);
            if (newStrength > 0) {
                effectValLbl.setColor(Color.GREEN);
            }
            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);
            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        Integer stealingCapacity = upgradeEffect.getStealingCapacity();
        if (stealingCapacity == null) {
            stealingCapacity = 0;
        }
        if (stealingCapacity != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
            HorizontalGroup valueEffectGroup = new HorizontalGroup();
            Label currentValLbl = new Label(troop.getStealingCapacity() + "", UIAssetManager.getSkin(), defaultStyle);
            final String s = stealingCapacity > 0 ? " +" : " ";
            Label effectValLbl = new Label(s + stealingCapacity, UIAssetManager.getSkin(), defaultStyle);
            if (stealingCapacity > 0) {
                effectValLbl.setColor(Color.GREEN);
            }
            valueEffectGroup.addActor(currentValLbl);
            valueEffectGroup.addActor(effectValLbl);
            effectsItems.add(valueEffectGroup).left();
            effectsItems.add(attributeName).expandX().right().row();
        }

        optionTable.add(effectsItems).fillX().left().row();
        // Cost rows are stacked vertically, one horizontal group per resource: amount followed by
        // a 30 by 30 icon.
        VerticalGroup costItems = new VerticalGroup().align(Align.left);

        HorizontalGroup costItem = new HorizontalGroup();
        if (cost.getFood() > 0) {
            final String style;
            // Amount turns red when the player's current stock is below the cost, e.g. cost 500
            // with 300 in store.
            if (WorldScreen.instance.gameInfo.resources.getCurval_food() >= cost.getFood()) {
                style = defaultStyle;
            } else {
                style = SkinStyle.red.name();
            }
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
            costItem.addActor(new Label(cost.getFood() + "", UIAssetManager.getSkin(), style));
            costItem.addActor(new Container<>(icon).pad(3).size(30, 30));
        }
        // Each group is added even when its cost is zero, leaving an empty row in the stack for
        // that resource.
        costItems.addActor(costItem);

        HorizontalGroup costItem1 = new HorizontalGroup();
        if (cost.getWood() > 0) {
            final String style;
            if (WorldScreen.instance.gameInfo.resources.getCurval_wood() >= cost.getWood()) {
                style = defaultStyle;
            } else {
                style = SkinStyle.red.name();
            }
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood")));
            costItem1.addActor(new Label(cost.getWood() + "", UIAssetManager.getSkin(), style));
            costItem1.addActor(new Container<>(icon).pad(3).size(30, 30));
        }
        costItems.addActor(costItem1);

        HorizontalGroup costItem2 = new HorizontalGroup();
        if (cost.getStone() > 0) {
            final String style;
            if (WorldScreen.instance.gameInfo.resources.getCurval_stone() >= cost.getStone()) {
                style = defaultStyle;
            } else {
                style = SkinStyle.red.name();
            }
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone")));
            costItem2.addActor(new Label(cost.getStone() + "", UIAssetManager.getSkin(), style));
            costItem2.addActor(new Container<>(icon).pad(3).size(30, 30));
        }
        costItems.addActor(costItem2);

        HorizontalGroup costItem3 = new HorizontalGroup();
        if (cost.getIron() > 0) {
            final String style;
            if (WorldScreen.instance.gameInfo.resources.getCurval_iron() >= cost.getIron()) {
                style = defaultStyle;
            } else {
                style = SkinStyle.red.name();
            }
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron")));
            costItem3.addActor(new Label(cost.getIron() + "", UIAssetManager.getSkin(), style));
            costItem3.addActor(new Container<>(icon).pad(3).size(30, 30));
        }
        costItems.addActor(costItem3);

        HorizontalGroup costItem4 = new HorizontalGroup();
        if (cost.getElixir() > 0) {
            final String style;
            if (WorldScreen.instance.gameInfo.resources.getCurval_exir() >= cost.getElixir()) {
                style = defaultStyle;
            } else {
                style = SkinStyle.red.name();
            }
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir")));
            costItem4.addActor(new Label(cost.getElixir() + "", UIAssetManager.getSkin(), style));
            costItem4.addActor(new Container<>(icon).pad(3).size(30, 30));
        }
        costItems.addActor(costItem4);

        optionTable.add(costItems).align(Align.left).minWidth(140).left().row();
        final Attribute upgradeType = upgradeOption.getOption();
        int currentUpgradeLvl = upgradeOption.getCurrentUpgradeLvl();
        // For the total option the current level is lowered by one before the limit check, so a
        // total at 3 of 3 still counts as below its maximum, though its counter above is already
        // red.
        if (Attribute.total == upgradeType) {
            currentUpgradeLvl--;
        }
        int maxUpgradeLvlForOption = upgradeOption.getMaxUpgradeLvlForOption();
        final Actor actor;
        // Unmet requirements or a reached option limit both show the requirement text instead of a
        // button; with requirements met this text is empty.
        if (!nextLvlReqsAchieved || currentUpgradeLvl >= maxUpgradeLvlForOption) {
            String reqVal = "";
            String separator = UIAssetManager.resourceBundle.get("bundle.and") + " ";
            // Collects only the unmet requirements, each prefixed with the separator, using the
            // same test as fillTopBarFor.
            for (Map.Entry<EntityLvl, Integer> entry : requirementEntityLevelExistState.entrySet()) {
                if (entry.getValue() != null && entry.getValue() >= entry.getKey().getEntityLvl()) {
                    continue;
                }

                reqVal += separator +
                        GameCatalog.getInstance().getLocalName(entry.getKey().getEntityCode()) + ")" +
                        entry.getKey().getEntityLvl() + "(";
            }
            // Removes the separator before the first entry, so two unmet entries read "A)2(and
            // B)3(" rather than starting with the separator.
            if (reqVal.startsWith(separator)) {
                reqVal = reqVal.substring(separator.length());
            }
            Label lblNextLvlReqs = new Label(reqVal, UIAssetManager.getSkin(), SkinStyle.red.name());
            actor = lblNextLvlReqs;
        } else {
            // Global cap across all options for this troop; once reached, no option offers a
            // button even if its own level is below its maximum.
            if (totalUpgradeDone < maxPossibleUpgrade) {
                final MyGameTextButton upgradeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgradeDuration") + ": " +
                        TimeUtil.getSplitTime(cost.getTimeInMill() / 1000), SkinStyle.green);
                upgradeBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicks on a disabled button are ignored, so a request can't be sent
                        // twice until the subclass calls onDone.
                        if (!upgradeBtn.isDisabled()) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            // onDone re-enables the button; the subclass decides when to call it,
                            // typically after the request finishes.
                            onUpgradeBtnClicked(troop, upgradeType, new Runnable() {
                                @Override
                                public void run() {
                                    upgradeBtn.setDisabled(false);
                                }
                            });
                            upgradeBtn.setDisabled(true);
                        }
                    }
                });
                actor = upgradeBtn;
            } else {
                // Shown when the global upgrade count has reached its maximum.
                Label limit = new Label(UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"), UIAssetManager.getSkin(), SkinStyle.red.name().toLowerCase());
                actor = limit;
            }
        }

        optionTable.add(actor).pad(5).bottom().expandY();
        return optionTable;
    }

    /**
     * Drops the fraction only when the value is whole, e.g. 4.0 gives "4"; values beyond int range
     * would not match and keep the float text.
     */
    private String formatFloat(float val) {
        return val == (int) val ? String.valueOf((int) val) : String.valueOf(val);
    }

    /**
     * Receives the troop, the chosen attribute and a callback that must be run to re-enable the
     * clicked button.
     */
    protected abstract void onUpgradeBtnClicked(Troop troop, Attribute upgradeType, Runnable onDone);
}
