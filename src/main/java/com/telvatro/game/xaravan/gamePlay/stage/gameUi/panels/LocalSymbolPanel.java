/*
 * Builds a modal panel that lists four totem types as cards and lets the player buy one. fillPanel
 * counts the totems already placed against the capacity of boomiBuilding and sets
 * isMaxLimitReached. It then adds a clickable card for each type whose requirements are met, and a
 * darkened, blocked card listing the missing requirements otherwise. Clicking a card stores its
 * BuyEntityInfo in currentInfo and calls updateTop, which rebuilds the upper area with the image,
 * cost rows, description and, below the limit, a buy button. Buying runs onTotemSelect, then
 * doWork, which spawns the actor in buy mode and closes the panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.IconValue;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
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

public class LocalSymbolPanel extends AbstractPanel {
    /**
     * Info of the card last clicked; read by updateTop and by the buy button and null until a card
     * is clicked.
     */
    BuyEntityInfo currentInfo;
    /**
     * Resource widgets built once by makeResources and returned unchanged on later calls.
     */
    List<Container<IconValue>> resGroup;
    Container<Stack> topContainer;
    /**
     * Each card's Stack, appended in card order by fillPanel.
     */
    List<Group> symCGL = new ArrayList<>();
    /**
     * Sprites per entity code, filled by updateTop so reselecting a card skips the DynamicAsset
     * lookup.
     */
    private Map<Integer, Sprite> assetCache = new HashMap<Integer, Sprite>();
    /**
     * Set once in fillPanel when placed totems reach capacity; hides the buy button and reddens
     * the count in updateTop.
     */
    private boolean isMaxLimitReached = false;
    /**
     * Content size handed to initPanel by the constructor.
     */
    private float contentWidthScaled = 700;
    private float contentHeightScaled = 530;

    public LocalSymbolPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(contentWidthScaled, contentHeightScaled);

    }

    @Override
    protected void fillPanel(final Stack container) {

        //Button
        {
            Button close = makeExitBtn();
            close.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onExitClicked();
                }
            });
            container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));
        }
        //Title label
        Table titleTbl = new Table().align(Align.top).padTop(22);
        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("symbolActive"), SkinStyle.DEFAULT);
        MyGameLabel titleCount = new MyGameLabel("", SkinStyle.DEFAULT);
        // Count is added before the title, so it shows first in the row.
        titleTbl.add(titleCount, title);
        container.add(titleTbl);
        //symbolCHG

        HorizontalGroup symbolCHG = new HorizontalGroup();
        symbolCHG.setPosition(0, 0, Align.bottomLeft);
        symbolCHG.space(10);

        {
            GameCatalog catalog = GameCatalog.getInstance();

            int currentTotems = 0;
            // Counts every building the catalog reports as a totem, whatever its type.
            for (Building building : WorldScreen.instance.gameInfo.buildings) {
                if (catalog.isTotem(building.getType())) {
                    currentTotems++;
                }
            }
            Integer maxCount = WorldScreen.instance.gameInfo.boomiBuilding.getCapacity();
            // With 3 totems and a capacity of 5 this reads " (3/5) "; the "/max" part is dropped
            // when capacity is null.
            titleCount.setText(" (" + currentTotems + (maxCount != null ? "/" + maxCount : "") + ") ");

            if (currentTotems >= maxCount) {
                isMaxLimitReached = true;
                titleCount.setColor(Color.RED.cpy());
            }

            // Four cards, one per totem code from 147 to 150.
            for (int i = 0; i < 4; i++) {
                Stack stack = new Stack();
                final Image imageBg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")));

                stack.addActor(new Container<Image>(imageBg).size(140, 140).align(Align.center));
                // totem entity codes are consecutive starting at 147
                int totemType = i + 147;
                final BuyEntityInfo info = CatalogUtil.buyTotemInfo(totemType);
                String titleStr = catalog.getLocalName(info.getEntity().getCode());
                String count = " (" + info.getCurrentCount() + ")";
                Label lblName = new MyGameLabel(titleStr, SkinStyle.NORMALS, new Color(0, 0, 0, 1));
                // Count turns red when this type's max count is not above the number of totems
                // already placed.
                Label lblCount = new MyGameLabel(count, SkinStyle.NORMALS, info.getMaxCount() > currentTotems ? new Color(0, 0, 0, 1) : new Color(0xff0000ff));
                HorizontalGroup titleGr = new HorizontalGroup().align(Align.top);
                titleGr.addActor(lblCount);
                titleGr.addActor(lblName);
                stack.addActor(new Container<HorizontalGroup>(titleGr).align(Align.top).padTop(10));
                // Only cards whose requirements are met get a click listener that selects them.
                if (info.isRequirementsAchieved()) {
                    stack.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            currentInfo = info;
                            updateTop();
                        }
                    });
                } else {
                    String reqVal = "";
                    String separator = UIAssetManager.resourceBundle.get("bundle.and") + " ";
                    for (Map.Entry<EntityLvl, Integer> entry : info.getRequirementStatus().entrySet()) {
                        // A requirement is unmet when the player has no such entity (null level)
                        // or its level is below the required one.
                        if (entry.getValue() == null || entry.getValue() < entry.getKey().getEntityLvl()) {
                            // Each unmet entry appends separator, name, ")", level and "(", so
                            // entries A lvl 2 and B lvl 3 give sep+"A)2("+sep+"B)3(".
                            reqVal += separator + (catalog.getLocalName(entry.getKey().getEntityCode())) + ")" + entry.getKey().getEntityLvl() + "(";
                        }
                    }

                    // Strips the leading separator so the text starts with the first requirement's
                    // name.
                    if (reqVal.startsWith(separator)) {
                        reqVal = reqVal.substring(separator.length());
                    }
                    Label lblReqs = new MyGameLabel(reqVal, SkinStyle.NORMALS, Color.RED.cpy());
                    stack.addActor(new Container<Label>(lblReqs).align(Align.bottom).padBottom(22));
                }
                Sprite sprite = DynamicAsset.getInstance().getSprite(totemType, 1, "main");
                // Falls back to the generic "Unknone" sprite when no level-1 main sprite exists
                // for the code.
                if (sprite == null) {
                    sprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }
                Image image = new Image(new SpriteDrawable(sprite));
                stack.addActor(new Container<Image>(image).size(100, 100).align(Align.center));
                // Locked cards get a black-tinted sprite and a 60% dark overlay on top.
                if (!info.isRequirementsAchieved()) {
                    final Image block = new Image((UIAssetManager.getGraphics().createPatch("mainPanel")));
                    image.setColor(Color.BLACK.cpy());
                    block.addCaptureListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The capture listener cancels the click on the overlay, so it only
                            // plays the click sound.
                            event.cancel();
                            GameSoundEffectManager.play("sound/click.mp3");
                            super.clicked(event, x, y);
                        }
                    });
                    block.setColor(0, 0, 0, 0.6f);
                    stack.add(new Container<Image>(block).size(140, 140).align(Align.center));
                }
                symbolCHG.addActor(new Container<Stack>(stack).size(140, 160));
                symCGL.add(stack);
            }
        }
        // Cards scroll horizontally inside a 600-wide, 160-high strip near the bottom.
        ScrollPane scrollPane = new ScrollPane(symbolCHG);
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null
                , new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")), null
                , null);
        scrollPane.setStyle(scrollPaneStyle);
        scrollPane.setPosition(0, 0);
        container.add(new Container<ScrollPane>(scrollPane).width(600).height(160).align(Align.bottom).padBottom(25));
        //Top
        NinePatchDrawable topBg = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")).tint(new Color(0xfec94ab5));
        topContainer = new Container<Stack>().background(topBg).pad(10);
        Table desc = new Table();
        // Placeholder text, split into lines that fit 550 wide, shown until a card is clicked and
        // updateTop replaces it.
        for (String string : CommonUtil.splitTextByWidth(UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalBoomiLvl"), 550f, SkinStyle.NORMAL)) {
            desc.add(new MyGameLabel(string, SkinStyle.NORMAL, Color.BLACK.cpy())).row();
        }
        topContainer.setActor(new Stack(desc));
        container.add(new Container<Container<Stack>>(topContainer).width(650).height(210).align(Align.top).pad(0).padTop(130));
        //Resource bar
        {
            // This local group shadows the resGroup field; makeResources supplies its children.
            HorizontalGroup resGroup = new HorizontalGroup()
                    .align(Align.left);

            resGroup.space(10);
            for (WidgetGroup widget : makeResources()) {
                resGroup.addActor(widget);
            }

            container.add(new Container<HorizontalGroup>(resGroup).width(414).height(30).align(Align.top).padTop(83));
        }
    }

    private void updateTop() {
        GameCatalog catalog = GameCatalog.getInstance();
        // Drops the previous selection's content (or the placeholder) before building the new one.
        topContainer.clear();
        Stack container = new Stack();
        topContainer.setActor(container);
        topContainer.fill();

        {
            // Loads the sprite only on a cache miss; a null result is stored but looked up again
            // next time.
            int itemCode = currentInfo.getEntity().getCode();
            Sprite textureRegion = assetCache.get(itemCode);
            if (textureRegion == null) {
                textureRegion = DynamicAsset.getInstance().getSprite(itemCode, 1, "main");
                assetCache.put(itemCode, textureRegion);
            }

            Sprite region = assetCache.get(currentInfo.getEntity().getCode());
            final Image imageItemBk = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("g6")));
            Group groupImage = new Group();
            Image imageItem;
            if (region != null) {
                imageItem = new Image(new SpriteDrawable(region));
            } else {
                imageItem = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("Unknone")));
            }

            groupImage.addActor(imageItemBk);
            groupImage.addActor(imageItem);
            float imageW = 150;
            // Keeps the sprite's aspect at a fixed 150 width, e.g. a 200x100 sprite becomes
            // 150x75.
            float imageH = imageItem.getHeight() * imageW / imageItem.getWidth();
            // The "g6" background is scaled to the same width with its own aspect ratio.
            imageItemBk.setBounds(0, 0, imageW, imageItemBk.getHeight() * imageW / imageItemBk.getWidth());
            imageItem.setBounds(0, 0, imageW, imageH);
            groupImage.setSize(imageW, imageH);
            container.add(new Container<Group>(groupImage).size(imageW, imageH).align(Align.topLeft).pad(0));
        }

        //Buy
        {

            // No buy button once capacity is reached, so the panel is view-only then.
            if (!isMaxLimitReached) {
                String buyTxt = UIAssetManager.resourceBundle.get("bundle.buy");
                final MyGameTextButton buyBtn = new MyGameTextButton(buyTxt, SkinStyle.green);


                buyBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicks on a disabled button are ignored, blocking repeat purchases while
                        // one is pending.
                        if (!buyBtn.isDisabled()) {

                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            // The cancel runnable re-enables the button if the player cancels the
                            // buy-resource panel.
                            onTotemSelect(currentInfo, new Runnable() {
                                @Override
                                public void run() {
                                    buyBtn.setDisabled(false);
                                }
                            });
                            // Disabled only after onTotemSelect returns, so a purchase that
                            // succeeds at once still leaves it disabled.
                            buyBtn.setDisabled(true);
                        }
                    }
                });


                container.add(new Container<MyGameTextButton>(buyBtn).size(150, 45).align(Align.bottomRight).padBottom(5).padRight(320));
            }
        }

        //Cost
        {
            Table table = new Table().right();
            String title = catalog.getLocalName(currentInfo.getEntity().getCode());
            String count = " (" + currentInfo.getCurrentCount() + ")";
            Label lblName = new Label(title, UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
            // The count uses the red style when the totem limit is reached, otherwise the default
            // style.
            Label lblCount = new Label(count, UIAssetManager.getSkin(), isMaxLimitReached ? SkinStyle.red.name() : SkinStyle.DEFAULT.name().toLowerCase());
            HorizontalGroup titleGr = new HorizontalGroup().padBottom(20);
            titleGr.addActor(lblCount);
            titleGr.addActor(lblName);
            table.add(titleGr).colspan(2).right().expandX().row();
            String style = null;
            String defaultSkin = SkinStyle.DEFAULT.name().toLowerCase();

            // One row per cost resource: the amount right-aligned, then its 30x30 icon.
            for (Map.Entry<ResourceType, Long> entry : CatalogUtil.makeCostMap(currentInfo.getCost()).entrySet()) {
                // Time entries and null or non-positive amounts are skipped.
                if (entry.getKey() != ResourceType.time && entry.getValue() != null && entry.getValue() > 0) {
                    // Amount is red when the player holds less than it; 500 wool against 300 held
                    // shows red.
                    if (CatalogUtil.fetchResourceVal(entry.getKey()) >= entry.getValue()) {
                        style = defaultSkin;
                    } else {
                        style = SkinStyle.red.name();
                    }
                    Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
                    table.add(new Label("" + entry.getValue(), UIAssetManager.getSkin(), style)).right().expandX();
                    table.add(icon).pad(5).padRight(20).size(30, 30).row();
                }
            }

            container.add(new Container<Table>(table).align(Align.topLeft).width(280).padRight(150));

            // Flipped and rotated, the shadow bar becomes a 5x190 vertical divider between cost
            // and description.
            Sprite sprite = UIAssetManager.getGameUI().createSprite("shadowBar");
            sprite.flip(false, true);
            sprite.rotate90(true);
            container.add(new Container<Image>(new Image(new SpriteDrawable(sprite))).size(5, 190).align(Align.center));
        }

        //Description
        {
            // Description text comes from the bundle key "building.info." plus the code, e.g.
            // "building.info.147".
            String desc = UIAssetManager.resourceBundle.get("building.info." + currentInfo.getEntity().getCode());
            // Wrapped to 155-wide lines stacked vertically in a 310-wide scroll pane on the right.
            List<String> strings = CommonUtil.splitTextByWidth(desc, 155f, SkinStyle.NORMALS);
            VerticalGroup vr = new VerticalGroup();
            for (String string : strings) {
                vr.addActor(new MyGameLabel(string, SkinStyle.NORMALS, new Color(0, 0, 0, 1)));
            }

            ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null
                    , null
                    , null
                    , new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));
            container.add(new Container<ScrollPane>(new ScrollPane(vr, scrollPaneStyle)).align(Align.right).width(310));
        }
    }

    /**
     * Builds the resource widgets on the first call only, from the values current at that moment.
     */
    private List<Container<IconValue>> makeResources() {
        SpriteDrawable woolIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wool"));
        SpriteDrawable skinIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("skin"));
        SpriteDrawable saltIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("salt"));
        SpriteDrawable diamondIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("diamond"));


        Resources resources = WorldScreen.instance.gameInfo.resources;

        if (resGroup == null) {
            resGroup = new ArrayList<Container<IconValue>>();

            IconValue iconValue = new IconValue(woolIcon, resources.getWool(), null, true, 60, null);
            // Each widget is inserted at index 0, so the list ends up diamond, salt, skin, wool.
            resGroup.add(0, new Container<IconValue>(iconValue).height(50));

            IconValue iconValue1 = new IconValue(skinIcon, resources.getSkin(), null, true, 61, null);
            resGroup.add(0, new Container<IconValue>(iconValue1).height(50));

            IconValue iconValue2 = new IconValue(saltIcon, resources.getSalt(), null, true, 64, null);
            resGroup.add(0, new Container<IconValue>(iconValue2).height(50));

            IconValue iconValue3 = new IconValue(diamondIcon, resources.getDiamond(), null, true, 62, null);
            resGroup.add(0, new Container<IconValue>(iconValue3).height(50));
        }


        return resGroup;
    }

    @Override
    public boolean remove() {
        return super.remove();
    }

    /**
     * Does nothing when the buy prerequisites for the code fail.
     */
    protected void onTotemSelect(final BuyEntityInfo data, final Runnable cancelRunnable) {
        if (CatalogUtil.checkBuyPreReqs(data.getEntity().getCode())) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    doWork(data);
                }
            };
            // With enough resources the purchase runs at once; otherwise the buy-resource panel
            // gets it as a continuation, with cancelRunnable for cancel.
            if (CatalogUtil.checkCost(data.getCost())) {
                runnable.run();
            } else {
                UIStage.instance.showBuyResourcePanel(data.getCost(), runnable, cancelRunnable);
            }
        }
    }

    /**
     * Creates a fresh model with a new id for its type, then wraps it in the catalog's actor class
     * for the code.
     */
    public void doWork(BuyEntityInfo data) {
        Model model = GameCatalog.getInstance().getModelInstance(data.getEntity().getCode());
        model.setId(CatalogUtil.makeNewIDFor(model.getType()));

        // Clears any existing move and selection state before the new actor joins the stage.
        UIStage.instance.findMoveListener().undoSelected(false);
        UIStage.instance.findSelectListener().unSelect();

        Class<? extends Actor> actorType = GameCatalog.getInstance().getActorType(data.getEntity().getCode());
        BaseObjectActor baseObjectActor = BaseObjectActor.newInstance(actorType, model);
        baseObjectActor.addToStage(false);
        // Buy mode is entered after the actor is on the stage, then it is selected manually with
        // auto-unselect turned off.
        baseObjectActor.gotoBuyMode();

        UIStage.instance.findMoveListener().undoSelected(false);
        UIStage.instance.findMoveListener().disableAutoUnSelect();
        UIStage.instance.findMoveListener().manualSelectBuilding(baseObjectActor);
        // Moves the view to the new actor's position.
        WorldScreen.instance.gestureListener.changePos(new Vector2(baseObjectActor.getX(), baseObjectActor.getY()));


        // Closes the panel, then switches the UI to the building buttons.
        onExitClicked();

        UIStage.instance.switchMode(UIStage.instance.buildingButtons);
    }


    @Override
    protected void onExitClicked() {
        // Calls the parent close, then closeMainPanel (which calls it again), then restores the
        // world screen's normal listener.
        super.onExitClicked();
        closeMainPanel();
        WorldScreen.instance.normalListenerActive();
    }

    /**
     * Calls the parent close and restores the normal listener through the game screen reached from
     * UIStage.
     */
    private void closeMainPanel() {
        super.onExitClicked();
        UIStage.instance.gameScreen.normalListenerActive();
    }
}
