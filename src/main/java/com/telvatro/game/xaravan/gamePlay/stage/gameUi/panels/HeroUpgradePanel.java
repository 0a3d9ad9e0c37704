/*
 * Builds a panel that shows one troop's current attributes and, for each upgrade option from the
 * catalog, a card with its level, attribute changes, resource costs and either an upgrade button
 * or the reason it is blocked. fillPanel lays out the close button, the title and a shared topBar
 * stack, then fills that stack by calling fillTopBarFor. fillTopBarFor rebuilds topBar from
 * CatalogUtil's upgrade data and passes each option to makeAndFillOption. Subclasses implement
 * onUpgradeBtnClicked, and the click handler gives them a callback that re-enables the button.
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
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.TroopUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeOption;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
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

import java.util.Map;

/**
 * Abstract because the upgrade action is left to subclasses; each instance is built around the
 * single troop passed to the constructor.
 */
public abstract class HeroUpgradePanel extends AbstractPanel {

    /**
     * Created in fillPanel and refilled by fillTopBarFor, so fillTopBarFor needs fillPanel to have
     * run first; before that topBar is null and clearChildren would throw.
     */
    Stack topBar;

    /**
     * Troop shown when the panel is first filled; later calls to fillTopBarFor can show another
     * troop without changing this field.
     */
    private Troop heroToUpgrade;

    public HeroUpgradePanel(float stageWidth, float stageHeight, Troop heroToUpgrade) {
        super(stageWidth, stageHeight);
        this.heroToUpgrade = heroToUpgrade;
        // Fixed size and padding values are passed to AbstractPanel along with the outer and inner
        // nine-patch backgrounds; heroToUpgrade is assigned before this call so it is already set
        // if the base class fills the panel during it.
        initPanel(990, 600, true, true, 67, 7, 7, 7,
        new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
        new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")));

    }

    @Override
    protected void fillPanel(Stack container) {
        // The close handler runs the default ClickListener processing, then forwards to
        // onExitClicked.
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        // Skin style names are the lowercase enum name, e.g. DEFAULT becomes "default".
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label upgradeTitle = new Label(UIAssetManager.resourceBundle.get("bundle.upgrade"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container(upgradeTitle).align(Align.top).padTop(14));

        topBar = new Stack();

        // The dark-gray tinted nine-patch sits under topBar in the same Stack, so it serves as the
        // background for whatever fillTopBarFor puts into topBar.
        Image bgInfo = new Image(new NinePatch(UIAssetManager.getGraphics().createPatch("text")));
        bgInfo.setColor(new Color(Color.DARK_GRAY));
        Stack topBarContainer = new Stack(bgInfo, topBar);
        // The 75 top padding leaves room for the close button and title that share this container.
        container.add(new Container(topBarContainer).fill().pad(75, 14, 16, 14));

        // Has to come after topBar is created above.
        fillTopBarFor(heroToUpgrade);
    }

    /**
     * Replaces everything in topBar with a two-column table: the troop image and attribute list on
     * the left, and one card per upgrade option on the right. Because it clears topBar first,
     * calling it again rebuilds the view instead of stacking a second copy.
     */
    protected void fillTopBarFor(Troop troop) {
        Table tblContainer = new Table();
        topBar.clearChildren();
        topBar.add(tblContainer);

        GameCatalog catalog = GameCatalog.getInstance();
        Stack itemInfo = new Stack();

        // The character sprite is looked up by the system name of the troop type; when none is
        // found, a fixed fallback sprite from the gameplay set is used.
        Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(troop.getType()));
        if (tRegion == null) tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        itemInfo.add(new Container(new Image(new SpriteDrawable(tRegion))).width(195).height(195).align(Align.top));

        Table troopInfo = new Table();
        fillAttributesInfo(troopInfo, troop);
        itemInfo.add(new Container(troopInfo).bottom().padBottom(10));
        // The left cell is fixed at 335 high and pinned to the top, with the 195-square image
        // (top) and attribute table (bottom) overlapping in one Stack.
        tblContainer.add(itemInfo).height(335).top().padTop(10).padLeft(10).expandY();


        Table upgradeOptionsContainer = new Table();

        TroopUpgradeData troopUpgradeInfo = CatalogUtil.getTroopUpgradeInfo(troop);
        Map<EntityLvl, Integer> requirementEntityLevelExistState = troopUpgradeInfo.getRequirementExistence();
        // Starts true, so an empty requirement map means nothing blocks the next level.
        boolean nextLvlReqsAchieved = true;
        // Each entry maps a required entity and level to the level found. A null value or a value
        // below the required level fails the check and ends the loop. Example: required level 3
        // with found value 2 fails, while 3 or 5 passes.
        for (Map.Entry<EntityLvl, Integer> entry : requirementEntityLevelExistState.entrySet()) {
            if (entry.getValue() == null || entry.getValue() < entry.getKey().getEntityLvl()){
                nextLvlReqsAchieved = false;
                break;
            }
        }

        // All cards go into a single row because row() is never called on this table; the same
        // requirement result and upgrade counts are passed to every card.
        for (UpgradeOption upgradeOption : troopUpgradeInfo.getUpgradeOptions()){
            WidgetGroup optTbl =
            makeAndFillOption(upgradeOption, troop, nextLvlReqsAchieved, requirementEntityLevelExistState, troopUpgradeInfo.getTotalUpgradeDone(), troopUpgradeInfo.getMaxPossibleUpgrade());
            upgradeOptionsContainer.add(optTbl).expand().fillY().pad(7,0,7,0).top();
        }
        tblContainer.add(new Container(upgradeOptionsContainer).background(
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel"))).pad(2).fill()).fill().expand().pad(10);
    }

    /**
     * Adds one row per non-zero troop attribute, with the value on the left and the localized name
     * on the right. Name keys are the attribute enum name followed by the troop type, so each type
     * can have its own wording. A zero attribute gets no row.
     */
    private void fillAttributesInfo(Table troopInfo, Troop troop) {
        if (troop.getPower() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.power.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getPower(), SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getSpeed() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.speed.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getSpeed(), SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getArray() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.array.name() + troop.getType()), SkinStyle.NORMALS);
            // The array value is divided by 100 for display, so a stored 250 shows as "2.5" and
            // 300 as "3.0".
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getArray() / 100f, SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getCapacity() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getCapacity(), SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getStrength() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.strength.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getStrength(), SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

        if (troop.getStealingCapacity() != 0) {
            MyGameLabel attributeName = new MyGameLabel(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + troop.getType()), SkinStyle.NORMALS);
            MyGameLabel currentValLbl = new MyGameLabel("" + troop.getStealingCapacity(), SkinStyle.NORMALS);
            troopInfo.add(currentValLbl).left();
            troopInfo.add(attributeName).expandX().right().row();
        }

    }

    /**
     * Builds one upgrade card with four parts: a title with the current and max level, a row for
     * each attribute the upgrade changes, the resource costs, and at the bottom an upgrade button,
     * a limit message or the list of unmet requirements.
     */
    private WidgetGroup makeAndFillOption(final UpgradeOption upgradeOption, final Troop troop,
                                          boolean nextLvlReqsAchieved, Map<EntityLvl, Integer> requirementEntityLevelExistState, int totalUpgradeDone, Integer maxPossibleUpgrade) {
        UpgradeEffect upgradeEffect = upgradeOption.getUpgradeEffect();
        Cost cost = upgradeOption.getCost();

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        Table optionTable = new Table().pad(10);
        optionTable.background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerYellow")));
        Label upgradeTypeLbl = new Label(upgradeOption.getOptionLocalName(), UIAssetManager.getSkin(), defaultStyle);
        // set style as red if upgrade done to maxUpgradeLvl
        String lvlSkin = defaultStyle;
        // With current 2 and max 5 the label reads " (2 /5)" in the default style; at 5 of 5 it
        // switches to the red style.
        if (upgradeOption.getCurrentUpgradeLvl() >= upgradeOption.getMaxUpgradeLvlForOption()) lvlSkin = SkinStyle.red.name();
        Label lvlLbl = new Label(" (" + upgradeOption.getCurrentUpgradeLvl() + " /" + upgradeOption.getMaxUpgradeLvlForOption() + ")", UIAssetManager.getSkin() , lvlSkin);
        HorizontalGroup hTitleGr = new HorizontalGroup();
        // The level label is added before the option name, so it comes first in the group.
        hTitleGr.addActor(lvlLbl);
        hTitleGr.addActor(upgradeTypeLbl);
        optionTable.add(hTitleGr).align(Align.center).row();

        Table effectsItems = new Table();
            // Each effect value may be null; null is treated as 0, and a zero effect gets no row.
            // A row shows the troop's current value, then the signed change. Example: power 40
            // with effect 5 shows "40" then " +5" in green. A negative change keeps its own minus
            // sign and the default color.
            Integer newPower = upgradeEffect.getNewPower();
            if (newPower == null) newPower = 0;
            if (newPower != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.power.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + troop.getPower(), UIAssetManager.getSkin(), defaultStyle);
                String s = newPower > 0? " +" : " ";
                Label effectValLbl = new Label(s +newPower, UIAssetManager.getSkin(), defaultStyle);
                if (newPower > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }

            Integer newSpeed = upgradeEffect.getNewSpeed();
            if (newSpeed == null) newSpeed = 0;
            if (newSpeed != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.speed.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + troop.getSpeed(), UIAssetManager.getSkin(), defaultStyle);
                String s = newSpeed > 0? " +" : " ";
                Label effectValLbl = new Label(s +newSpeed, UIAssetManager.getSkin(), defaultStyle);
                if (newSpeed > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }
            // Array uses formatFloat for both the current value and the change, so whole numbers
            // lose the decimal part: 2.0 shows as "2" while 2.5 stays "2.5".
            Float newArray = upgradeEffect.getNewArray();
            if (newArray == null) newArray = 0f;
            if (newArray != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.array.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + formatFloat(troop.getArray()), UIAssetManager.getSkin(), defaultStyle);
                String s = newArray > 0? " +" : " ";
                Label effectValLbl = new Label(s + formatFloat(newArray), UIAssetManager.getSkin(), defaultStyle);
                if (newArray > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }


            Integer newCapacity = upgradeEffect.getNewCapacity();
            if (newCapacity == null) newCapacity = 0;
            if (newCapacity != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + troop.getCapacity(), UIAssetManager.getSkin(), defaultStyle);
                String s = newCapacity > 0? " +" : " ";
                Label effectValLbl = new Label(s +newCapacity, UIAssetManager.getSkin(), defaultStyle);
                if (newCapacity > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }

            Integer newStrength = upgradeEffect.getNewStrength();
            if (newStrength == null) newStrength = 0;
            if (newStrength != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.strength.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + troop.getStrength(), UIAssetManager.getSkin(), defaultStyle);
                String s = newStrength > 0? " +" : " ";
                Label effectValLbl = new Label(s +newStrength, UIAssetManager.getSkin(), defaultStyle);
                if (newStrength > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }

            Integer stealingCapacity = upgradeEffect.getStealingCapacity();
            if (stealingCapacity == null) stealingCapacity = 0;
            if (stealingCapacity != 0){
                Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + troop.getType()), UIAssetManager.getSkin(), defaultStyle);
                HorizontalGroup valueEffectGroup = new HorizontalGroup();
                Label currentValLbl = new Label("" + troop.getStealingCapacity(), UIAssetManager.getSkin(), defaultStyle);
                String s = stealingCapacity > 0? " +" : " ";
                Label effectValLbl = new Label(s + stealingCapacity, UIAssetManager.getSkin(), defaultStyle);
                if (stealingCapacity > 0) effectValLbl.setColor(Color.GREEN);
                valueEffectGroup.addActor(currentValLbl);
                valueEffectGroup.addActor(effectValLbl);
                effectsItems.add(valueEffectGroup).left();
                effectsItems.add(attributeName).expandX().right().row();
            }
        optionTable.add(effectsItems).fillX().left().row();


        // Cost rows come in a fixed order: food, wood, stone, iron, elixir. Each HorizontalGroup
        // is added even when its cost is zero, and then it stays empty. An amount turns red when
        // the player's current stock from WorldScreen.instance is below it. This only colors the
        // label and does not affect whether the upgrade button is offered.
        VerticalGroup costItems = new VerticalGroup().align(Align.left);

        HorizontalGroup costItem = new HorizontalGroup();
        if (cost.getFood() > 0){
            String style; if (WorldScreen.instance.gameInfo.resources.getCurval_food() >= cost.getFood()) style = defaultStyle; else style = SkinStyle.red.name();
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
            costItem.addActor(new Label("" + cost.getFood(), UIAssetManager.getSkin(), style));costItem.addActor(new Container(icon).pad(3).size(30,30));
        }
        costItems.addActor(costItem);
        HorizontalGroup costItem1 = new HorizontalGroup();
        if (cost.getWood() > 0 ) {
            String style; if (WorldScreen.instance.gameInfo.resources.getCurval_wood() >= cost.getWood()) style = defaultStyle; else style = SkinStyle.red.name();
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood")));
            costItem1.addActor(new Label("" + cost.getWood(), UIAssetManager.getSkin(), style));costItem1.addActor(new Container(icon).pad(3).size(30,30));
        }
        costItems.addActor(costItem1);
        HorizontalGroup costItem2 = new HorizontalGroup();
        if (cost.getStone() > 0) {
            String style; if (WorldScreen.instance.gameInfo.resources.getCurval_stone() >= cost.getStone()) style = defaultStyle; else style = SkinStyle.red.name();
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone")));
            costItem2.addActor(new Label("" + cost.getStone(), UIAssetManager.getSkin(), style));costItem2.addActor(new Container(icon).pad(3).size(30,30));
        }
        costItems.addActor(costItem2);
        HorizontalGroup costItem3 = new HorizontalGroup();
        if (cost.getIron() > 0) {
            String style; if (WorldScreen.instance.gameInfo.resources.getCurval_iron() >= cost.getIron()) style = defaultStyle; else style = SkinStyle.red.name();
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron")));
            costItem3.addActor(new Label("" + cost.getIron(), UIAssetManager.getSkin(), style));costItem3.addActor(new Container(icon).pad(3).size(30,30));
        }
        costItems.addActor(costItem3);
        HorizontalGroup costItem4 = new HorizontalGroup();
        if (cost.getElixir() > 0){
            String style; if (WorldScreen.instance.gameInfo.resources.getCurval_exir() >= cost.getElixir()) style = defaultStyle; else style = SkinStyle.red.name();
            Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir")));
            costItem4.addActor(new Label("" + cost.getElixir(), UIAssetManager.getSkin(), style));costItem4.addActor(new Container(icon).pad(3).size(30,30));
        }
        costItems.addActor(costItem4);

        optionTable.add(costItems).align(Align.left).minWidth(140).left().row();

        // Picks the bottom actor. A button is shown when requirements are met, the option is below
        // its level cap and total upgrades are below the overall cap. A red limit label is shown
        // when only the overall cap is reached. In every other case, a red list of unmet
        // requirements is shown.
        Actor actor;
        Attribute upgradeType = upgradeOption.getOption();
        int currentUpgradeLvl = upgradeOption.getCurrentUpgradeLvl();
        // For the total option, the current level is lowered by one before the cap check, which
        // gives it one extra step. With current 3 and max 3, other options fail (3 < 3 is false),
        // but total compares 2 < 3 and can still get a button.
        if (Attribute.total == upgradeType) {
            currentUpgradeLvl--;
        }
        int maxUpgradeLvlForOption = upgradeOption.getMaxUpgradeLvlForOption();
        if (nextLvlReqsAchieved
                && currentUpgradeLvl <  maxUpgradeLvlForOption ) {
            // maxPossibleUpgrade is an Integer unboxed here, so it must be non-null when this
            // branch runs. Example: 4 upgrades done with a cap of 4 shows the limit label.
            if (totalUpgradeDone < maxPossibleUpgrade) {
                // The button text is the localized duration label plus the cost time converted
                // from milliseconds to seconds, e.g. 90000 ms passes 90 to TimeUtil.getSplitTime.
                final MyGameTextButton upgradeBtn = new MyGameTextButton( UIAssetManager.resourceBundle.get("bundle.upgradeDuration") + ": " + TimeUtil.getSplitTime(cost.getTimeInMill() / 1000), SkinStyle.green);
                upgradeBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicks are ignored while the button is disabled. The subclass is
                        // notified first, and the button is disabled right after that. The onDone
                        // runnable is the only place in this code that enables it again.
                        if (!upgradeBtn.isDisabled()) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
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
            }else {
                Label limit = new Label(UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"), UIAssetManager.getSkin(), SkinStyle.red.name().toLowerCase());
                actor = limit;
            }
        }else {
            // Reached when a requirement fails or the option is at its level cap. Each requirement
            // whose found level is null or too low is appended, prefixed by the localized "and"
            // plus a space, in the map's iteration order. If every requirement is met and only the
            // cap blocks, no entry qualifies and the label text is empty.
            String reqVal = "";
            String separator = UIAssetManager.resourceBundle.get("bundle.and") + " ";
            for (Map.Entry<EntityLvl, Integer> entry : requirementEntityLevelExistState.entrySet()) {
                if (entry.getValue() == null ) {
                    reqVal += separator + GameCatalog.getInstance().getLocalName(entry.getKey().getEntityCode()) + ")" + entry.getKey().getEntityLvl() + "(";
                }else if (entry.getValue() < entry.getKey().getEntityLvl()) {
                    reqVal += separator + GameCatalog.getInstance().getLocalName(entry.getKey().getEntityCode()) + ")" + entry.getKey().getEntityLvl() + "(";
                }
            }
            // Strips the leading separator so the text starts with the first entity name. With two
            // unmet entries A and B, it reads A's part, then the separator, then B's part.
            if (reqVal.startsWith(separator)) reqVal = reqVal.substring(separator.length());
            Label lblNextLvlReqs = new Label(reqVal, UIAssetManager.getSkin(), SkinStyle.red.name());
            actor = lblNextLvlReqs;
        }

        // bottom() with expandY keeps the action at the foot of the card, however many effect and
        // cost rows are above it.
        optionTable.add(actor).pad(5).bottom().expandY();

        return optionTable;
    }

    /**
     * Drops the fraction for whole values: 3.0f gives "3" and 2.5f gives "2.5". The int cast
     * truncates, so the check is equal only when val has no fractional part and fits in the int
     * range.
     */
    private String formatFloat(float val) {
        if (val == (int)val) return String.valueOf((int)val);
        return String.valueOf(val);
    }

    /**
     * Called when an enabled upgrade button is clicked, with the card's troop and option
     * attribute. Running onDone re-enables that button, which stays disabled until then.
     */
    public abstract void onUpgradeBtnClicked(Troop troop, Attribute upgradeType, final Runnable onDone);
}
