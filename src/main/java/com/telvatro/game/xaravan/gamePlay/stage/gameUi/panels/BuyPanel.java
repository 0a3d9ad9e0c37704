/*
 * Builds an abstract shop panel with a header, a resource strip, a column of five category tabs
 * and a vertically scrolling grid of items for the selected tab. The header holds exit and help
 * buttons and a title. The resource strip shows current amounts plus gold, and tapping gold opens
 * a package-buying panel. Each tab click unchecks every tab through the shared tab list, checks
 * itself and swaps bottomLeft's actor for a freshly built grid. Item clicks flow into overridable
 * hooks: most default to onExitClicked, and shield and card purchases go to abstract methods.
 * Sprites are cached per entity code for the panel's lifetime, and the resource icons are disposed
 * when the panel exits.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyItemGroup;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.IconValue;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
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

public abstract class BuyPanel extends AbstractPanel {

    /**
     * Width and height of the container holding the tab column, placed in the top-right corner of
     * the main body.
     */
    private static final float rightBarWidth = 140f;
    private static final float rightBarHeight = 500f;
    /**
     * Built once by makeResources and reused on later calls; onExitClicked disposes every
     * IconValue in it. The local HorizontalGroup of the same name in fillPanel is a separate
     * variable.
     */
    List<Container<IconValue>> resGroup;
    /**
     * Keyed by entity code and kept for the panel's lifetime, so switching back to a tab reuses
     * already loaded sprites; the same map is handed to each BuyItemPnl through makeBuyItem.
     */
    private Map<Integer, Sprite> assetCache = new HashMap<>();
    /**
     * Stage width and height divided by the inherited ratio; fillPanel sizes the main body from
     * these.
     */
    private float contentWidthScaled;
    private float contentHeightScaled;
    /**
     * Holds the current tab's scroll pane; replaced wholesale on every tab click.
     */
    private Container<WidgetGroup> bottomLeft;

    public BuyPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        // Both scaled sizes are assigned before initPanel, so they are already set for it and for
        // fillPanel's main-body sizing.
        contentWidthScaled = stageWidth / ratio;
        contentHeightScaled = stageHeight / ratio;
        initPanel(contentWidthScaled, contentHeightScaled);
    }

    /**
     * Layers the header, resource strip, main body and help button into the given Stack, so they
     * overlap; each child Container positions itself through its own alignment and padding.
     */
    @Override
    protected void fillPanel(Stack container) {
        // exit button
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The panel's exit logic runs first, then the click sound plays. The tutorial
                // pointer is reset only while the tutorial is enabled.
                onExitClicked();
                GameSoundEffectManager.play("sound/click.mp3");
                if (TutorialListener.isEnableTutorial()) {
                    PointerTutorial.resetPointerIfHintActive();
                }
            }
        });
        // The exit button sits in a square container whose side equals the button's width, inset 5
        // px from the top-left.
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(
                Align.topLeft));
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.shop"), UIAssetManager.getSkin(),
                SkinStyle.DEFAULT.name().toLowerCase());
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));


        // Lays the resource icons from makeResources left to right, 10 px apart.
        HorizontalGroup resGroup = new HorizontalGroup().align(Align.left);
        resGroup.space(10);
        for (WidgetGroup widget : makeResources()) {
            resGroup.addActor(widget);
        }
        final Stack resStack = new Stack();
        // Resource strip is 1220 by 40 and sits 80 px below the top of the panel.
        Container<Stack> resources = new Container<Stack>(resStack).align(Align.top).size(1220, 40).padTop(80);
        container.add(resources);
        // The resource row is centred in resStack, while the gold stack added below is aligned to
        // the right of the same strip, so the two overlap in one band.
        resStack.add(new Container<HorizontalGroup>(resGroup).height(50).align(Align.center));

        SpriteDrawable rimg = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("gold"));
        // Gold is read once when the panel is built; this panel does not refresh the displayed
        // value.
        int val = WorldScreen.instance.gameInfo.resources.getGold();
        final IconValue gold = new IconValue(rimg, val, null, true, 63, null);
        gold.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The package panel is added to UIStage sized to the whole stage, on top of this
                // panel, which stays open.
                BuyPackagePnl buyPackagePnl = new BuyPackagePnl(UIStage.instance.getWidth(), UIStage.instance
                        .getHeight());
                UIStage.instance.addActor(buyPackagePnl);
            }
        });

        Stack stack = new Stack();
        stack.addActor(new Container<IconValue>(gold).height(50).padRight(5));

        TextureRegion textureInfo = UIAssetManager.getGameUI().findRegion("info_icon");
        Image imgInfo = new Image(textureInfo);
        // The info badge image ignores touches and is drawn over the top-right corner of the gold
        // icon through negative padding.
        imgInfo.setTouchable(Touchable.disabled);
        stack.addActor(new Container<Image>(imgInfo).align(Align.topRight).pad(-8).padRight(-8));
        resStack.addActor(new Container<Stack>(stack).height(50).padRight(5).align(Align.right));

        // main body
        Stack center = new Stack();
        // Main body is 30 px narrower and 145 px shorter than the scaled content and starts 130 px
        // from the top, below the resource strip.
        Container<Stack> size = new Container<Stack>(center).align(Align.top).size(contentWidthScaled - 30,
                contentHeightScaled - 145).padTop(130);
        container.add(size);
        VerticalGroup tabs = new VerticalGroup();
        tabs.align(Align.topLeft).padTop(15).space(7);
        for (Stack tabItemContainer : makeTabs()) {
            tabs.addActor(tabItemContainer);
        }

        // Tab column, 140 by 500, pinned to the top-right of the main body.
        center.add(new Container<VerticalGroup>(tabs).size(rightBarWidth, rightBarHeight).align(Align.topRight));

        Image innerPanelBg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        innerPanelBg.setColor(new Color(0xf8f0faff));
        // The 120 px right padding keeps the background clear of the tab column on the right.
        center.add(new Container(innerPanelBg).fill().padRight(120).align(Align.bottomLeft).padLeft(15));


        // Uses the same 120 px right padding as the background so the item grid stays over it. It
        // starts on the GOLD group to match the GOLD tab that makeTabs checks initially.
        bottomLeft = new Container<WidgetGroup>().align(Align.bottomLeft).fill().padTop(10).padBottom(20).padRight(120);
        bottomLeft.setActor(fillBottomLeft(BuyItemGroup.GOLD));
        center.add(bottomLeft);

        Button help = makeHelpBtn();
        help.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the help address stored in the resource bundle under the help key.
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("help.buypanel"));
            }
        });
        container.add(new Container<Button>(help).size(help.getWidth(), help.getHeight()).pad(5)
                .align(Align.topRight));

    }

    /**
     * Protected so subclasses can supply a different help button; fillPanel sizes its container
     * from this button's width and height.
     */
    protected Button makeHelpBtn() {
        MyGameTextButton close = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        close.setSize(124, 62);
        return close;
    }

    /**
     * Builds the list only on the first call, so values are a snapshot from then. A resource
     * appears only when its capacity is above 0. Each entry is inserted at index 0, which reverses
     * the order: with all five present the list reads elixir, iron, stone, wood, food.
     */
    private List<Container<IconValue>> makeResources() {
        final SpriteDrawable foodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food"));
        final SpriteDrawable woodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood"));
        final SpriteDrawable stoneIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone"));
        final SpriteDrawable ironIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron"));
        final SpriteDrawable elixirIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir"));

        Resources resources = WorldScreen.instance.gameInfo.resources;
        if (resGroup == null) {
            resGroup = new ArrayList<>();
            if (resources.getCapacity_food() > 0) {
                IconValue food = new IconValue(foodIcon, resources.getCurval_food(), null, true, 50, null);
                resGroup.add(0, new Container<IconValue>(food).height(50));
            }
            if (resources.getCapacity_wood() > 0) {
                IconValue wood = new IconValue(woodIcon, resources.getCurval_wood(), null, true, 52, null);
                resGroup.add(0, new Container<IconValue>(wood).height(50));
            }
            if (resources.getCapacity_stone() > 0) {
                IconValue stone = new IconValue(stoneIcon, resources.getCurval_stone(), null, true, 55, null);
                resGroup.add(0, new Container<IconValue>(stone).height(50));
            }
            if (resources.getCapacity_iron() > 0) {
                IconValue iron = new IconValue(ironIcon, resources.getCurval_iron(), null, true, 57, null);
                resGroup.add(0, new Container<IconValue>(iron).height(50));
            }
            if (resources.getCapacity_exir() > 0) {
                IconValue exir = new IconValue(elixirIcon, resources.getCurval_exir(), null, true, 59, null);
                resGroup.add(0, new Container<IconValue>(exir).height(50));
            }
        }
        return resGroup;

    }

    /**
     * Counts free slots for badge display. An entry counts only when maxCount is non-null, its
     * requirements are met and its limit is not reached; it adds maxCount minus currentCount. For
     * example, entries at 3/1 and 2/0 give 2 + 2 = 4, returned as "4". A total of 0 returns an
     * empty string, so the badge shows no text.
     */
    private String calcNewItemsOf(BuyItemGroup itemGroup) {
        List<BuyEntityInfo> list = CatalogUtil.buyEntityInfosForGroup(itemGroup);
        int total = 0;
        for (BuyEntityInfo data : list) {
            boolean maxLimitReached = data.isMaxLimitReached();
            int count = 0;
            if (data.getMaxCount() != null && data.isRequirementsAchieved() && !maxLimitReached) {
                count = data.getMaxCount() - data.getCurrentCount();
            }
            total += count;
        }
        return total == 0 ? "" : total + "";
    }

    /**
     * Builds five tab stacks in the order gold, village, defence, army, decoration. Only the
     * village, defence and army tabs carry a red count badge. In every stack the button's
     * Container must stay the first child, because makeBtn's click handler casts child 0 to find
     * each button.
     */
    private List<Stack> makeTabs() {
        final List<Stack> tabs = new ArrayList<>();
        NinePatchDrawable btnImg = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("yellowB"));
        SpriteDrawable bimg = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("gold"));
        Button btn = makeBtn(tabs, btnImg, BuyItemGroup.GOLD, bimg);
        // Checking the button here only sets its look; ClickListener reacts to clicks, not to
        // setChecked. The grid is filled separately in fillPanel.
        btn.setChecked(true);

        // Each tab button is registered with the tutorial pointer under its own tab key.
        PointerTutorial.registerActorsPointer(PointerEnum.GOLD_TAB, btn, true);
        tabs.add(new Stack(new Container<Button>(btn).size(120, 100)));

        NinePatchDrawable btnImg1 = new NinePatchDrawable(UIAssetManager.getGraphics()
                .createPatch(UIAssetManager.blueB));
        SpriteDrawable bimg1 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("home"));
        btn = makeBtn(tabs, btnImg1, BuyItemGroup.VILLAGE, bimg1);
        tabs.add(new Stack(new Container<Button>(btn).size(120, 100), new Container<MyGameLabel>(new MyGameLabel
                (calcNewItemsOf(BuyItemGroup.VILLAGE) + "", SkinStyle.smalldefault, Color.RED.cpy())).align(
                Align.topRight).padRight(5)));
        PointerTutorial.registerActorsPointer(PointerEnum.HOME_TAB, btn, true);

        NinePatchDrawable btnImg2 = new NinePatchDrawable(UIAssetManager.getGraphics()
                .createPatch(UIAssetManager.blueB));
        SpriteDrawable bimg2 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("defence"));
        btn = makeBtn(tabs, btnImg2, BuyItemGroup.DEFENCE, bimg2);
        tabs.add(new Stack(new Container<Button>(btn).size(120, 100), new Container<MyGameLabel>(new MyGameLabel
                (calcNewItemsOf(BuyItemGroup.DEFENCE) + "", SkinStyle.smalldefault, Color.RED.cpy())).align(
                Align.topRight).padRight(5)));
        PointerTutorial.registerActorsPointer(PointerEnum.DEFENCE_TAB, btn, true);

        NinePatchDrawable btnImg3 = new NinePatchDrawable(UIAssetManager.getGraphics()
                .createPatch(UIAssetManager.blueB));
        SpriteDrawable bimg3 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attack"));
        btn = makeBtn(tabs, btnImg3, BuyItemGroup.ARMY, bimg3);
        tabs.add(new Stack(new Container<Button>(btn).size(120, 100), new Container<MyGameLabel>(new MyGameLabel
                (calcNewItemsOf(BuyItemGroup.ARMY) + "", SkinStyle.smalldefault, Color.RED.cpy())).align(
                Align.topRight).padRight(5)));
        PointerTutorial.registerActorsPointer(PointerEnum.ATTACK_TAB, btn, true);

        NinePatchDrawable btnImg4 = new NinePatchDrawable(UIAssetManager.getGraphics()
                .createPatch(UIAssetManager.blueB));
        SpriteDrawable bimg4 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("decoration"));
        btn = makeBtn(tabs, btnImg4, BuyItemGroup.DECORATION, bimg4);
        tabs.add(new Stack(new Container<Button>(btn).size(120, 100)));
        PointerTutorial.registerActorsPointer(PointerEnum.DECORATION_TAB, btn, true);

        return tabs;
    }

    /**
     * Unchecked states use gray-tinted copies of the background and icon, while the checked state
     * uses the untinted ones, so only the selected tab shows full colour. The tabs list is the one
     * makeTabs is still filling, and it holds all five stacks by the time a click happens.
     */
    private Button makeBtn(final List<Stack> tabs, final NinePatchDrawable btnImg, final BuyItemGroup itemGroup, final
            SpriteDrawable bimg) {
        final ImageButton imgBtn = new ImageButton(new ImageButton.ImageButtonStyle(
                btnImg.tint(Color.GRAY), btnImg.tint(Color.GRAY), btnImg,
                bimg.tint(Color.GRAY), bimg.tint(Color.GRAY), bimg));
        imgBtn.getImage().setScaling(Scaling.fit);
        imgBtn.getImageCell().expand().fill();
        imgBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // unset others
                for (Stack widgetGroup : tabs) {
                    ((Button) ((Container<Button>) widgetGroup.getChildren().get(0)).getChildren().get(0)).setChecked
                            (false);
                }
                // A new ScrollPane is built on every click, so scroll position resets to the top;
                // sprites still come from assetCache.
                bottomLeft.setActor(fillBottomLeft(itemGroup));
                imgBtn.setChecked(true);
            }
        });
        return imgBtn;
    }

    /**
     * Builds one item panel per catalog entry of the group. For GOLD it then appends a shield
     * item, a card item when a card count is configured, and five resource-fill items. It lays
     * them out two per row in a vertically scrolling pane.
     */
    private ScrollPane fillBottomLeft(BuyItemGroup itemGroup) {
        final float margin = 10;
        HorizontalGroup currentRow = null;
        VerticalGroup contentVg = new VerticalGroup().align(Align.left).space(margin).padTop(margin).padBottom(margin);
        AbstractBuyItem item;
        List<BuyEntityInfo> list = CatalogUtil.buyEntityInfosForGroup(itemGroup);
        List<AbstractBuyItem> items = new ArrayList<AbstractBuyItem>();
        for (final BuyEntityInfo buyEntityInfo : list) {
            int itemCode = buyEntityInfo.getEntity().getCode();
            // Sprites are loaded at most once per entity code for this panel and then reused from
            // the cache.
            Sprite textureRegion = assetCache.get(itemCode);
            if (textureRegion == null) {
                textureRegion = DynamicAsset.getInstance().getSprite(itemCode, 1, "main");
                assetCache.put(itemCode, textureRegion);
            }
            // For the worker-home entity the gold cost is recomputed and written into the entry's
            // cost object before its item panel is built, so that panel shows the computed cost.
            if (GameCatalog.getInstance().isWorkerHome(buyEntityInfo.getEntity().getCode())) {
                int goldCost = CatalogUtil.calcNipRequiredForWorkerHome();
                buyEntityInfo.getCost().setGold(goldCost);
            }
            item = makeBuyItem(buyEntityInfo, assetCache);
            items.add(item);

        }
        if (itemGroup == BuyItemGroup.GOLD) {
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attack"));
            ShieldItemPnl shieldItemPnl = new ShieldItemPnl(icon, UIAssetManager.resourceBundle.get("bundle.Shield"),
                    WorldScreen.instance.gameInfo.resources.getGold(), 3600, 604800, ResourceType.shield) {
                @Override
                protected void onItemClicked(int value, Integer gold) {
                    super.onItemClicked(value, gold);
                    // The item panel's own handling runs first, then the subclass's shield hook
                    // receives the chosen value and gold.
                    onShieldClicked(value, gold);
                }
            };
            items.add(shieldItemPnl);

            // The card item is offered only when the catalog reports a non-null card count for the
            // level.
            if (GameCatalog.getInstance().getCartCountForLevel() != null) {
                Drawable icon1 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("potion"));
                CardItemPnl cardItemPnl = new CardItemPnl(icon1, UIAssetManager.resourceBundle.get("bundle.buyCard"),
                        WorldScreen.instance.gameInfo.resources.getGold(), 10, 500, ResourceType.card) {
                    @Override
                    protected void onItemClicked(int value, Integer gold) {
                        super.onItemClicked(value, gold);
                        onCardBuyClicked(value, gold);
                    }
                };
                items.add(cardItemPnl);
            }

            List<AbstractBuyItem> goldItems = makeGoldItems();
            items.addAll(goldItems);

        }

        // two items per row
        int c = 0;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // A new row starts whenever c is even, so five items produce rows of 2, 2 and 1.
            if (c % 2 == 0) {
                currentRow = new HorizontalGroup().space(margin).padLeft(margin).padRight(margin);
                contentVg.addActor(currentRow);
            }
            // Every cell is a fixed 520 by 250 with a 20 px left pad, whatever the item's own
            // preferred size.
            currentRow.addActor(new Container<AbstractBuyItem>(item).size(520, 250).padLeft(20));
            c += 1;

        }

        // An all-null style draws no background or scroll bars; with horizontal scrolling disabled
        // the pane scrolls only vertically.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, null, null);
        final ScrollPane scrollPane = new ScrollPane(contentVg, scrollStyle);
        scrollPane.setScrollingDisabled(true, false);
        return scrollPane;
    }

    /**
     * Subclasses carry out the shield purchase with the count and gold values passed up from the
     * shield item panel.
     */
    protected abstract void onShieldClicked(int count, Integer val_Required);

    /**
     * Subclasses carry out the card purchase with the count and gold values passed up from the
     * card item panel.
     */
    protected abstract void onCardBuyClicked(int count, Integer val_Required);

    /**
     * Protected so subclasses can supply a different item panel. The default wraps BuyItemPnl so a
     * click runs the item's own handling and then this panel's onItemClicked with the same data
     * and cancel callback.
     */
    protected AbstractBuyItem makeBuyItem(final BuyEntityInfo buyEntityInfo, Map<Integer, Sprite> assetCache) {

        BuyItemPnl buyItemPnl = new BuyItemPnl(buyEntityInfo, assetCache) {
            @Override
            protected void onItemClicked(BuyEntityInfo data, Runnable cancelRunnable) {
                super.onItemClicked(data, cancelRunnable);
                BuyPanel.this.onItemClicked(data, cancelRunnable);
            }
        };
        return buyItemPnl;
    }

    /**
     * Default reaction to an item click just closes the panel; subclasses override this to act on
     * the chosen entry.
     */
    protected void onItemClicked(BuyEntityInfo data, Runnable cancelRunnable) {
        onExitClicked();
    }

    /**
     * For each resource in the order food, wood, stone, iron, elixir, empty is capacity minus
     * current amount and the fixed offer is the smaller of 1000 and empty. Capacity 5000 with 4500
     * held gives empty 500 and offer 500; with 1000 held it gives empty 4000 and offer 1000.
     * Unlike makeResources, items are created even when capacity is 0.
     */
    private List<AbstractBuyItem> makeGoldItems() {

        List<AbstractBuyItem> goldItems = new ArrayList<>();
        List<AbstractBuyItem> fixAmountResources = new ArrayList<>();

        Resources resources = WorldScreen.instance.gameInfo.resources;
        int currentGold = resources.getGold();

        int fixedValResource;
        String title;

        int empty;

        empty = resources.getCapacity_food() - resources.getCurval_food();
        fixedValResource = 1000;
        // Caps the fixed amount at the free space so the offer never exceeds what the store can
        // hold.
        if (fixedValResource > empty) {
            fixedValResource = empty;
        }
        {
            title = UIAssetManager.resourceBundle.get("bundle.fill") + " " + UIAssetManager.resourceBundle.get
                    ("bundle.food");
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food"));
            goldItems.add(getGoldItemPnl(currentGold, ResourceType.food, fixedValResource, empty, title, icon));
        }

        empty = resources.getCapacity_wood() - resources.getCurval_wood();
        fixedValResource = 1000;
        if (fixedValResource > empty) {
            fixedValResource = empty;
        }
        {
            title = UIAssetManager.resourceBundle.get("bundle.fill") + " " + UIAssetManager.resourceBundle.get
                    ("bundle.wood");
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood"));
            goldItems.add(getGoldItemPnl(currentGold, ResourceType.wood, fixedValResource, empty, title, icon));
        }

        empty = resources.getCapacity_stone() - resources.getCurval_stone();
        fixedValResource = 1000;
        if (fixedValResource > empty) {
            fixedValResource = empty;
        }
        {
            title = UIAssetManager.resourceBundle.get("bundle.fill") + " " + UIAssetManager.resourceBundle.get
                    ("bundle.stone");
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone"));
            goldItems.add(getGoldItemPnl(currentGold, ResourceType.stone, fixedValResource, empty, title, icon));
        }

        empty = resources.getCapacity_iron() - resources.getCurval_iron();
        fixedValResource = 1000;
        if (fixedValResource > empty) {
            fixedValResource = empty;
        }
        {
            title = UIAssetManager.resourceBundle.get("bundle.fill") + " " + UIAssetManager.resourceBundle.get
                    ("bundle.iron");
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron"));
            goldItems.add(getGoldItemPnl(currentGold, ResourceType.iron, fixedValResource, empty, title, icon));
        }

        empty = resources.getCapacity_exir() - resources.getCurval_exir();
        fixedValResource = 1000;
        if (fixedValResource > empty) {
            fixedValResource = empty;
        }
        {
            title = UIAssetManager.resourceBundle.get("bundle.fill") + " " + UIAssetManager.resourceBundle.get
                    ("bundle.elixir");
            Drawable icon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir"));
            goldItems.add(getGoldItemPnl(currentGold, ResourceType.elixir, fixedValResource, empty, title, icon));
        }

        goldItems.addAll(fixAmountResources);

        return goldItems;
    }

    /**
     * The fill flag is true when the clicked value equals the resource's free space, compared
     * through Integer.equals on the boxed value. With empty 4000, a click of 4000 is a fill
     * request and a click of 1000 is not.
     */
    private GoldItemPnl getGoldItemPnl(int currentGold, final ResourceType resourceType, Integer effect, final
    Integer resourceEmptySpace, final String title, Drawable icon) {
        return new GoldItemPnl(icon, title, currentGold, effect, resourceEmptySpace, resourceType) {
            @Override
            protected void onItemClicked(int value, int requiredGoldVal) {
                super.onItemClicked(value, requiredGoldVal);
                onGoldItemClicked(requiredGoldVal, resourceType, value, resourceEmptySpace.equals(value), title);
            }
        };
    }

    /**
     * Default reaction to a gold purchase only closes the panel; subclasses override it to apply
     * the purchase.
     */
    protected void onGoldItemClicked(int requiredGold, ResourceType resourceType, Integer effect, boolean
            isFillRequest, String title) {
        // override this method to achieve more
        onExitClicked();
    }

    /**
     * Passes the base class a runnable that disposes every IconValue held in resGroup, so the
     * resource icons are released when the base class runs it during exit.
     */
    @Override
    protected void onExitClicked() {
        // dispose the resource icons
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (final Container<IconValue> iconValue : resGroup) {
                    iconValue.getActor().dispose();
                }
            }
        };
        super.onExitClicked(runnable);
    }

    /**
     * Defers entirely to the superclass finaliser and adds no cleanup of its own.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
