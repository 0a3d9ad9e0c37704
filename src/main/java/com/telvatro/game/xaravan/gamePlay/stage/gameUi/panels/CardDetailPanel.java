/*
 * Builds an abstract 800×700 detail panel for one owned card, looked up by its code in the world
 * screen's game info and in GameCatalog. fillPanel adds a close button, a title and an info stack,
 * then fillInfo fills that stack with a selection component, the XP gained, a usage and type row,
 * a scrollable description, and a grid of current stats beside next-level stats. It also adds the
 * next-level resource cost and an upgrade button. Subclasses supply onUpgradeClicked, and the
 * button stays disabled after a click until the callback passed to it runs.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.InfoUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.CartSelectComponent;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CardDetailPanel extends AbstractPanel {
    /**
     * Catalog code of the card shown; every lookup in this panel is keyed by it.
     */
    private int cardCode;

    public CardDetailPanel(float stageWidth, float stageHeight, int cardCode) {
        super(stageWidth, stageHeight);
        // Set before initPanel so that any content built during that call already sees the card
        // code.
        this.cardCode = cardCode;

        initPanel(800, 700
                , true, true,
                67, 7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel"))
                , new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.DARK_GRAY));
    }

    /**
     * Fills the panel's root stack with three overlaid layers: a close button at the top left, the
     * localized title at the top, and an info stack padded 75 from the top so it starts below the
     * title.
     */
    @Override
    protected void fillPanel(final Stack container) {
        GameCatalog catalog = GameCatalog.getInstance();

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The close button only forwards to onExitClicked, so closing is handled by
                // whoever implements that method.
                onExitClicked();
            }
        });

        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label buildingTitle = new Label(catalog.getLocalName(cardCode), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));



        Stack infoStack = new Stack();
        container.add(new Container<Stack>(infoStack).fill().align(Align.topLeft)
                .pad(75, 14, 14, 14));

        fillInfo(infoStack);
    }

    /**
     * Reads the owned card and builds every info layer into infoStack. The upgrade target is one
     * above the card's "total" attribute: a total of 3 gives nextLvl 4. That level, with the
     * card's type, is the key for the upgrade cost and for the XP the upgrade grants.
     */
    private void fillInfo(final Stack infoStack) {
        GameCatalog catalog = GameCatalog.getInstance();

        Troop card = WorldScreen.instance.gameInfo.carts.get(cardCode);

        final Attribute upgradeAttribute = Attribute.total;
        // The count is read from the attribute map under the enum constant's name, so the map key
        // must match Attribute.total.name().
        final int upgradeCount = card.getEntity().getAttribute().get(upgradeAttribute.name());
        final int nextLvl = upgradeCount + 1;

        final int cardsType = catalog.getCardsType(cardCode);
        EntityLvl key = new EntityLvl(cardsType, nextLvl);
        // Cost lookup uses the card type plus the next level, so every card of the same type
        // shares one cost table.
        final Cost cost = catalog.getCartLvlCostMap().get(key);

        final int nextUpgradeXp = catalog.attribEffectOF(cardCode, upgradeAttribute, nextLvl).getXp();

        final CartSelectComponent cartSelectComponent = new CartSelectComponent(cardCode, card.getLevel(), card.getEntity().getCount());
        infoStack.add(new Container<CartSelectComponent>(cartSelectComponent)
                .align(Align.topLeft).padTop(10).padLeft(10));

        MyGameLabel titleLbl = new MyGameLabel(catalog.getLocalName(cardCode), SkinStyle.DEFAULT);
        // The large right padding pins this title and the XP row below it to the left column,
        // under the selection component.
        infoStack.add(new Container<Label>(titleLbl).align(Align.top).padTop(240).padLeft(10).padRight(780));

        infoStack.add(new Container<Table>(new Table()
                .add(new Label("+" + nextUpgradeXp, UIAssetManager.getSkin()
                        , SkinStyle.smalldefault.name())).getTable()
                .add(new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp"))
                        .tint(new Color(Color.BLUE)))).pad(5).padRight(20).size(35).getTable())
                .align(Align.top).padTop(280).padLeft(10).padRight(780));

        String cartTypeLocaleName = catalog.getLocalName(catalog.getCardTypeName(catalog.getCardsType(cardCode)));

        // Picks one usage text: both, attack only or defence only. If the component allows
        // neither, the text is empty.
        String cardUsage;
        if (cartSelectComponent.canUseInAtt() && cartSelectComponent.canUseInDeff()) {
            cardUsage = UIAssetManager.resourceBundle.get("bundle.cartUseInBoth");
        } else if (cartSelectComponent.canUseInAtt()) {
            cardUsage = UIAssetManager.resourceBundle.get("bundle.cartUseInAtt");
        } else if (cartSelectComponent.canUseInDeff()) {
            cardUsage = UIAssetManager.resourceBundle.get("bundle.cartUseIndDef");
        } else {
            cardUsage = "";
        }

        // Cells are added as value first, then label, inside a right-aligned table, so each reads
        // as "label: value" from the right edge leftwards.
        Table h1 = new Table().align(Align.right).
                background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")))
                .add(new MyGameLabel(cardUsage, SkinStyle.NORMALS, Color.BLACK)).expandX().align(Align.right).space(5).getTable()
                .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.cartUsageType") + ":"
                        , SkinStyle.NORMALS, Color.DARK_GRAY)).getTable()
                .add(new MyGameLabel(cartTypeLocaleName, SkinStyle.NORMALS, Color.BLACK)).expandX().align(Align.right).space(5).getTable()
                .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.cartType") + ":"
                        , SkinStyle.NORMALS, Color.DARK_GRAY)).getTable();

        Stack descContainer = new Stack();
        fillDescriptions(descContainer);

        Table info = new Table().align(Align.right).
                background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")))
                .add(descContainer).getTable();

        Table detail = new Table().align(Align.topRight).
                background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")));

        // Builds a throwaway copy of the card one level higher: a fresh entity with a new id and
        // count 0 takes all current attributes, then "total" is overwritten with nextLvl. InfoUtil
        // then lists its stats for side-by-side comparison.
        BaseEntity baseEntity = catalog.makeEntity(cardCode);
        baseEntity.setId(CatalogUtil.makeNewIDFor(baseEntity.getType()));
        baseEntity.setCount(0);
        for (Map.Entry<String, Integer> entry : card.getEntity().getAttribute().entrySet()) {
            baseEntity.getAttribute().put(entry.getKey(), entry.getValue());
        }
        baseEntity.setLevel(baseEntity.getLevel());
        baseEntity.getAttribute().put(upgradeAttribute.name(), nextLvl);
        Troop nextLvlCard = new Troop(baseEntity);

        List<Map.Entry<String, String>> currentDetails = new ArrayList<Map.Entry<String, String>>(InfoUtil.fetchItemList(card));
        List<Map.Entry<String, String>> nextDetails = new ArrayList<Map.Entry<String, String>>(InfoUtil.fetchItemList(nextLvlCard));

        // Both lists are padded to an even length because the grid below reads two entries per
        // row. Five entries become six, with a null at index 5.
        if (currentDetails.size() % 2 != 0) {
            currentDetails.add(null);
        }
        if (nextDetails.size() % 2 != 0) {
            nextDetails.add(null);
        }

        // Steps two at a time. Each row holds four cells: entry i+1 on the left and entry i on the
        // right, so the list reads right to left. With six entries the rows pair (1,0), (3,2) and
        // (5,4). Index matching assumes the current and next lists give the same stats in the same
        // order.
        for (int i = 0; i < currentDetails.size(); i++, i++) {
            if (i != 0) {
                detail.row();
            }
            Map.Entry<String, String> entry = currentDetails.get(i + 1);
            if (entry != null) {
                Map.Entry<String, String> nextEntry = null;
                boolean showNew = false;
                // The next value is compared only when the card can be upgraded. A changed value
                // is then shown in green as "next < current"; otherwise only the current value
                // appears.
                if (cartSelectComponent.isUpgradable()) {
                    nextEntry = nextDetails.get(i + 1);
                    if (!nextEntry.getValue().equals(entry.getValue())) {
                        showNew = true;
                    }
                }
                String label = entry.getKey();
                String value = entry.getValue();
                if (showNew) {
                    detail.add(new Table().add(new MyGameLabel(nextEntry.getValue(), SkinStyle.smalldefault, Color.GREEN)).getTable()
                            .add(new MyGameLabel(" < ", SkinStyle.smalldefault, Color.GREEN)).getTable()
                            .add(new MyGameLabel(value, SkinStyle.smalldefault)).getTable())
                            .expandX().align(Align.right).spaceBottom(15);
                } else {
                    detail.add(new MyGameLabel(value, SkinStyle.smalldefault)).expandX()
                            .align(Align.right).spaceBottom(15);
                }
                detail.add(new MyGameLabel(label + ":", SkinStyle.NORMALS, Color.DARK_GRAY))
                        .align(Align.right).spaceBottom(15).spaceLeft(10);
            } else {
                // A null padding entry gets an empty actor spanning both of its columns, which
                // keeps the right-hand pair aligned.
                detail.add(new Group()).colspan(2);
            }

            // The right-hand entry at index i is never null, because padding only ever fills the
            // last odd slot.
            entry = currentDetails.get(i);
            Map.Entry<String, String> nextEntry = null;
            boolean showNew = false;
            if (cartSelectComponent.isUpgradable()) {
                nextEntry = nextDetails.get(i);
                if (!nextEntry.getValue().equals(entry.getValue())) {
                    showNew = true;
                }
            }
            String label = entry.getKey();
            String value = entry.getValue();
            if (showNew) {
                detail.add(new Table().add(new MyGameLabel(nextEntry.getValue(), SkinStyle.smalldefault, Color.GREEN)).getTable()
                        .add(new MyGameLabel(" < ", SkinStyle.smalldefault, Color.GREEN)).getTable()
                        .add(new MyGameLabel(value, SkinStyle.smalldefault)).getTable()).expandX()
                        .spaceBottom(15).align(Align.right);
            } else {
                detail.add(new MyGameLabel(value, SkinStyle.smalldefault)).expandX()
                        .spaceBottom(15).align(Align.right);
            }

            detail.add(new MyGameLabel(label + ":", SkinStyle.NORMALS, Color.DARK_GRAY))
                    .align(Align.right).spaceBottom(15).spaceLeft(10);
        }

        // The 180 left padding leaves the left column free for the selection component, the title
        // and the XP row. The right side stacks the usage row, the description and the stats grid,
        // with only the grid expanding vertically.
        infoStack.add(new Table().align(Align.top).pad(10, 180, 10, 10)
                .add(h1).expandX().fill().top().space(5).getTable().row()
                .getTable().add(info).expandX().fill().top().space(5).getTable().row()
                .getTable().add(detail).expand().fill().top().getTable()
        );

        Table resTbl = new Table();
        for (Map.Entry<ResourceType, Long> entry : CatalogUtil.makeCostMap(cost).entrySet()) {

            // Time is not shown as a resource, and missing or non-positive amounts are skipped, so
            // a cost made only of time leaves the table empty.
            if (entry.getKey() == ResourceType.time || entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }

            Image icon = new Image(
                    new SpriteDrawable(
                            UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))
                    )
            );
            Label label = new Label("" + entry.getValue(), UIAssetManager.getSkin(), SkinStyle.smalldefault.name());


            // An amount turns red when the player holds less than it. A cost of 500 with 300 held
            // is red.
            if (CatalogUtil.fetchResourceVal(entry.getKey()) < entry.getValue()) {
                label.setColor(Color.RED);
            }

            resTbl.add(label).right().expandX();
            resTbl.add(icon).pad(5).padRight(20).size(30, 30).row();

        }

        // Sits 100 above the bottom edge, directly above the upgrade button, which sits 10 above
        // it.
        infoStack.add(new Container<Table>(resTbl).width(150).padBottom(100).padRight(780).align(Align.bottom));

        final Button upgradeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.green);
        // Starts disabled when the selection component reports the card cannot be upgraded.
        upgradeBtn.setDisabled(!cartSelectComponent.isUpgradable());
        upgradeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The listener still runs on a disabled button, so this check is what blocks
                // clicks. Disabling right away stops repeat clicks until the subclass runs the
                // cancel runnable to re-enable the button.
                if (!upgradeBtn.isDisabled()) {
                    upgradeBtn.setDisabled(true);
                    Runnable cancelRunnable = new Runnable() {
                        @Override
                        public void run() {
                            upgradeBtn.setDisabled(false);
                        }
                    };
                    onUpgradeClicked(cancelRunnable);
                }
            }
        });
        infoStack.add(new Container<Button>(upgradeBtn).width(150).padBottom(10).padRight(780).align(Align.bottom));
    }

    /**
     * Loads the card's description text, falling back to a default text when the card's own key
     * lookup throws. The text is split into lines that fit 650 pixels, and each line becomes a
     * grey label in a vertical group. That group sits in a 740×130 scroll pane whose only style
     * drawable is the vertical knob. Fade-out is turned off so the scroll bar stays visible.
     */
    private void fillDescriptions(Stack descContainer) {
        VerticalGroup vGroupDesc = new VerticalGroup();
        vGroupDesc.setSize(650, 30);

        String desc = null;
        try {
            desc = UIAssetManager.resourceBundle.get("building.info." + cardCode);
        } catch (Exception e) {
            desc = UIAssetManager.resourceBundle.get("building.info.default");
        }

        List<String> strings = CommonUtil.splitTextByWidth(desc, 650, SkinStyle.NORMALS);

        for (String string : strings) {
            MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
            label.setColor(new Color(0x3f3f3fff));
            vGroupDesc.addActor(label);
        }

        ScrollPane.ScrollPaneStyle scrollPaneStyle
                = new ScrollPane.ScrollPaneStyle(null, null,
                null, null, new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));
        ScrollPane scrollPane = new ScrollPane(vGroupDesc, scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        descContainer.add(new Container<ScrollPane>(scrollPane).align(Align.top).padTop(10)
                .size(740, 130));
    }

    private void fillBuildingInfo(Table troopInfo, Troop card) {
        List<Map.Entry<String, String>> entries = InfoUtil.fetchItemList(card);
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        for (Map.Entry<String, String> entry : entries) {
            Label attributeName = new Label(entry.getKey() + ":", UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label(entry.getValue(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }
    }

    /**
     * Called with the upgrade button already disabled. The implementation must run cancelCallback
     * whenever the button should become usable again, or it stays disabled for the life of this
     * panel.
     */
    protected abstract void onUpgradeClicked(Runnable cancelCallback);


}
