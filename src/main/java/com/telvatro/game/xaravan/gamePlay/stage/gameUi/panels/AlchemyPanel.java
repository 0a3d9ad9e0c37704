/*
 * Builds a scrollable panel where the player assigns cards to two lists, attack (att) and defence
 * (deff), and takes them off again. The top section shows each list with a capacity/used-space
 * label and removable card tiles. The bottom section is a wrapping grid of every catalog card from
 * four tags that is in neither list. Clicking an owned card in the grid opens a menu; the abstract
 * addForAtt/addForDef decide whether the add succeeds, and on success the card animates out. The
 * local list copies are re-synced from gameInfo whenever isInvalid is set, and fillPanel must
 * build the label and group fields before the update methods read them.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.AlchemyActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.CartSelectComponent;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply the actual list changes and the details screen through the four abstract
 * callbacks; this class only keeps its local copies of the lists and its widgets in step with
 * them.
 */
public abstract class AlchemyPanel extends AbstractPanel {

    /**
     * Holds only grid cards the player owns (count above zero), so that selecting one card or
     * removing a list card can deselect every interactive grid card.
     */
    List<CartSelectComponent> allCarts = new ArrayList<>();

    private AlchemyActor alchemyActor;
    private MyGameLabel lbAttList;
    private MyGameLabel lbDeffList;
    private HorizontalGroup attHg;
    private HorizontalGroup defHg;
    /**
     * The one open selection menu, or null; hideSelected fades it out and clears this, so at most
     * one menu stays tracked.
     */
    WidgetGroup cartSelectedContainer;
    private HorizontalGroup bottomHG;
    /**
     * Local copies of the att and deff code lists. validateLists edits these same Array objects in
     * place, so references from getAttCarts/getDeffCarts stay usable after a resync.
     */
    private Array<Integer> attList = new Array<Integer>();
    private Array<Integer> deffList = new Array<Integer>();
    /**
     * Starts true so the first read of either list pulls it from gameInfo.
     */
    boolean isInvalid = true;

    public AlchemyPanel(float stageWidth, float stageHeight, AlchemyActor alchemyActor) {
        super(stageWidth, stageHeight);
        this.alchemyActor = alchemyActor;

        initPanel(scaledScreenWidth, scaledScreenHeight, true, true, 67,7,7,7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.DARK_GRAY)
        );
    }

    @Override
    protected void fillPanel(Stack container) {
        container.setSize(container.getPrefWidth(), container.getPrefHeight());
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // The close button is wrapped in a Container so it keeps its own size and corner alignment
        // instead of being stretched to fill the Stack.
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.top | Align.left));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.alchemy"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

        MyGameTextButton createHelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        // The help dialog's link button has no action
        Runnable runnableLink = new Runnable() {
            @Override
            public void run() {
            }
        };
        createHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("help"), UIAssetManager.resourceBundle.get("Carts.info.help"),
                        getStage(), runnableLink, UIAssetManager.resourceBundle.get("bundle.tournament.mainPageClick"), null, true);
                super.clicked(event, x, y);
            }
        });
        container.add(new Container<MyGameTextButton>(createHelp).height(64).width(createHelp.getWidth()).padTop(5).padRight(25).align(Align.topRight));

        // Leaves a 15-unit margin on each side. With a preferred width of 800, for example, the
        // scroll content is 770 wide, and the pane height is the preferred height minus 75 at the
        // top and 15 at the bottom.
        float contentWidth = container.getPrefWidth() - 15 - 15;
        Table pageContent = new Table();
        ScrollPane scrollPane = new ScrollPane(
                new Container(pageContent)
                        .padBottom(120)
                        .width(contentWidth)
                        .align(Align.top));
        container.add(new Container<ScrollPane>(scrollPane).pad(75, 15, 15, 15).size(contentWidth, container.getPrefHeight() - 75 - 15));

        //CONTENT
        fillSelected(pageContent);
        // fillSelected must run first: it creates lbAttList, lbDeffList, attHg and defHg, which
        // the update methods write to, and it adds the list rows above the grid that fillCarts
        // appends.
        fillCarts(pageContent);
    }

    private Array<Integer> getAttCarts() {
        validateLists();
        return attList;
    }

    private Array<Integer> getDeffCarts() {
        validateLists();
        return deffList;
    }

    /**
     * Brings each local list into line with gameInfo without replacing the Array. Codes that are
     * gone are removed, new codes are appended and surviving codes keep their order. For local
     * [7,5,3] and server [5,7,9], 3 is dropped and 9 is added, giving [7,5,9]. contains with
     * identity false compares by equals, so boxed codes with the same value match.
     */
    private void validateLists() {
        if (isInvalid) {
            Array<Integer> newList = WorldScreen.instance.gameInfo.cartInAttList();
            Array<Integer> localList = attList;
            Array<Integer> toAddList = new Array<>();
            for (Integer code : newList) {
                if (!localList.contains(code, false)) toAddList.add(code);
            }
            Array<Integer> toRemoveList = new Array<>();
            for (Integer code : localList) {
                if (!newList.contains(code, false)) toRemoveList.add(code);
            }
            // Removals are collected first and applied after the loop, because removing from
            // localList while iterating over it would break the iteration.
            localList.removeAll(toRemoveList, false);
            localList.addAll(toAddList);

            newList = WorldScreen.instance.gameInfo.cartInDefList();
            localList = deffList;
            toAddList = new Array<>();
            for (Integer code : newList) {
                if (!localList.contains(code,false)) toAddList.add(code);
            }
            toRemoveList = new Array<>();
            for (Integer code : localList) {
                if (!newList.contains(code,false)) toRemoveList.add(code);
            }
            localList.removeAll(toRemoveList, false);
            localList.addAll(toAddList);
        }
    }

    /**
     * Marks both lists for a resync from gameInfo on the next getAttCarts or getDeffCarts call.
     */
    protected void invalidateCarts() {
        this.isInvalid = true;
    }

    /**
     * Builds the upper section: for each list a right-aligned header label, then a brown-backed
     * row of card tiles. An empty coral label follows as a spacer before the grid.
     */
    private void fillSelected(Table pageContent) {
        Table table = new Table();
        pageContent.add(table).expand().fill();

        lbAttList = new MyGameLabel("", SkinStyle.DEFAULT);
        table.add(lbAttList).align(Align.right).row();
        attHg = new HorizontalGroup().space(5);
        updateAttList();
        table.add(new Container<HorizontalGroup>(attHg)
                .background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.BROWN))
                .fillX()).fill().expand();

        table.row();

        lbDeffList = new MyGameLabel("", SkinStyle.DEFAULT);
        table.add(lbDeffList).align(Align.right).row();
        defHg = new HorizontalGroup().space(5);
        updateDeffList();
        table.add(new Container<HorizontalGroup>(defHg)
                .background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.BROWN))
                .fillX()).fill().expand();

        pageContent.row();
        pageContent.add(new MyGameLabel(" ", SkinStyle.DEFAULT, Color.CORAL));
        pageContent.row();
    }

    /**
     * Resets the label to its bare title before updateLblFor appends the totals. Without that
     * reset, each call would add another totals suffix.
     */
    protected void updateDeffList() {
        lbDeffList.setText(UIAssetManager.resourceBundle.get("bundle.deffCardList") + ":");
        Array<Integer> cardList = getDeffCarts();
        updateLblFor(lbDeffList, cardList);
        updateHgFromList(defHg, cardList);
    }

    protected void updateAttList() {
        lbAttList.setText(UIAssetManager.resourceBundle.get("bundle.attCardList") + ":");
        Array<Integer> cardList = getAttCarts();
        updateLblFor(lbAttList, cardList);
        updateHgFromList(attHg, cardList);
    }

    /**
     * Adds up getCellSpace of every card in the list and appends the actor's capacity and that sum
     * to the existing label text. With a capacity of 10 and cards using 3 and 4, the label ends
     * with " )10/7(". Every code must be a key of gameInfo.carts.
     */
    private void updateLblFor(Label lblList, Array<Integer> cardList) {
        int filledSpace = 0;
        for (Integer code : cardList) {
            Troop card = WorldScreen.instance.gameInfo.carts.get(code);
            filledSpace += card.getCellSpace();
        }
        lblList.setText(lblList.getText() + " )" + alchemyActor.model.getCapacity() + "/" + filledSpace + "(");
    }

    /**
     * Rebuilds a list row from scratch. Each card becomes a Stack of its tile plus a small red "-"
     * button hanging over the top-right corner by 5 units.
     */
    private void updateHgFromList(final HorizontalGroup hg, Array<Integer> cardList) {
        hg.clear();
        // The left alignment is set only when at least one card is present; an empty group keeps
        // its previous alignment.
        if (cardList.size > 0) {
            hg.align(Align.left);
            for (final Integer code : cardList) {
                final MyGameTextButton btnRemoveCard = new MyGameTextButton("-", SkinStyle.red);
                Troop card = WorldScreen.instance.gameInfo.carts.get(code);
                int level = card.getLevel();
                int count = card.getEntity().getCount();
                CartSelectComponent cartSelectComponent = new CartSelectComponent(code, level, count, true);

                // The tile's upgrade action opens the card's details and then closes this panel.
                cartSelectComponent.setUpgradeListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        onDetailsClicked(code);
                        onExitClicked();
                    }
                });

                final Stack stack = new Stack(
                        cartSelectComponent,
                        new Container(
                                new Container(btnRemoveCard).size(40, 40))
                                .align(Align.topRight)
                                .padRight(-5)
                                .padTop(-5)
                );
                ClickListener removeBtnListener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // The disabled check keeps a second click during the 0.3 s exit animation
                        // from removing the same card twice.
                        if (btnRemoveCard.isDisabled()) return;
                        for (CartSelectComponent cart : allCarts) {
                            cart.makeUnselected();
                        }
                        hideSelected();

                        // Transform must be on for the scale action to be drawn. scaleTo(0,1)
                        // collapses the tile horizontally while it fades, and removeActor detaches
                        // it at the end.
                        btnRemoveCard.setDisabled(true);
                        stack.setTransform(true);
                        float actionDuration = 0.3f;
                        stack.addAction(Actions.parallel(
                                Actions.alpha(0,actionDuration),
                                Actions.sequence(
                                        Actions.scaleTo(0,1,actionDuration, Interpolation.circleIn),
                                        Actions.removeActor()
                        )));

                        // Order matters: fetchCardList leaves out codes still in either list, so
                        // the code must leave the lists before addToBottom looks up its grid
                        // position. The other way round, indexOf returns -1 and the card never
                        // reappears in the grid.
                        doRemoveFromList(code);
                        addToBottom(code);
                    }
                };
                btnRemoveCard.addListener(removeBtnListener);
                hg.addActor(stack);
            }
        }
    }

    /**
     * Drops the code from whichever local list holds it (a code in both lists is dropped from
     * both), then lets the subclass apply the change through removeFromList.
     */
    private void doRemoveFromList(int code) {
        Array<Integer> attList = getAttCarts();
        if (attList.contains(code, false)) attList.removeValue(code, false);
        Array<Integer> deffList = getDeffCarts();
        if (deffList.contains(code, false)) deffList.removeValue(code, false);
        removeFromList(code);
    }

    /**
     * Returns, in catalog order, the entity codes tagged helper, dangerous, mysterious and
     * terminator. Codes with no EntityData are dropped, as are codes already in the att or deff
     * list.
     */
    private List<Integer> fetchCardList() {
        GameCatalog catalog = GameCatalog.getInstance();
        List<Integer> list = new ArrayList<>();
        list.addAll(catalog.getTagToEntity().get("helper"));
        list.addAll(catalog.getTagToEntity().get("dangerous"));
        list.addAll(catalog.getTagToEntity().get("mysterious"));
        list.addAll(catalog.getTagToEntity().get("terminator"));

        // Missing codes are gathered first and removed after the loop, because removing from list
        // while iterating over it would throw a ConcurrentModificationException.
        List<Integer> toRemove = new ArrayList<>();
        for (Integer type : list) {
            EntityData entityData = catalog.getEntityType().get(type);
            if (entityData == null) {
                toRemove.add(type);
            }
        }
        list.removeAll(toRemove);

        list.removeAll(Arrays.asList(getAttCarts().toArray(Integer.class)));
        list.removeAll(Arrays.asList(getDeffCarts().toArray(Integer.class)));
        return list;
    }

    /**
     * Puts a card back into the grid at the position it has in the freshly computed card list,
     * with a short 0.25 s entrance delay. Codes not in the list are ignored.
     */
    private void addToBottom(Integer code) {
        List<Integer> newList = fetchCardList();
        int i = newList.indexOf(code);
        if (i >= 0) {
            addToBottomHg(bottomHG, code, .25f, i);
        }
    }

    /**
     * Builds the bottom grid. It wraps onto new rows with 7 units of spacing, and each card gets a
     * staggered entrance.
     */
    private void fillCarts(Table pageContent) {
        List<Integer> list = fetchCardList();

        bottomHG = new HorizontalGroup()
                .rowAlign(Align.top | Align.left)
                .fill()
                .expand()
                .wrap()
                .wrapSpace(7)
                .space(7);
        // Spreads the entrance delays across 1.5 s. With 6 cards the step is 0.25, so the delays
        // run 0, 0.25, … 1.25. On an empty list the division yields Infinity, but the loop never
        // uses it.
        float delayConst = 1.5f;
        delayConst /= list.size();
        for (int i = 0; i < list.size(); i++) {
            Integer code = list.get(i);
            float delay = delayConst * i;
            // The current child count is used as the index, rather than i, because cards without a
            // sprite are skipped and would otherwise leave gaps.
            int index = bottomHG.getChildren().size;
            addToBottomHg(bottomHG, code, delay, index);
        }
        // bottomHG is wrapped in a Stack because the selection handler casts the group's parent to
        // Stack and layers its menu onto it.
        pageContent.add(new Stack(bottomHG)).expand().fillX();
    }

    /**
     * Creates one grid card and inserts it at index. Count and level come from the first troop in
     * LoadStage.gameInfo.carts whose type equals the code, and both default to 0 when no troop
     * matches or a value is null.
     */
    private void addToBottomHg(final HorizontalGroup horizontalGroup, final Integer code, float delay, int index) {
        Sprite backSprite = DynamicAsset.getInstance().getCartAtlas().createSprite("cart" + code);
        // A code without a "cart" sprite in the atlas is only logged and gets no card.
        if (backSprite == null) System.out.println("cart" + code);
        else {
            Troop find = null;
            for (Troop troop : LoadStage.gameInfo.carts.values()) {
                if (troop.getType() == code) {
                    find = troop;
                    break;
                }
            }
            int count = 0;
            int level = 0;

            if (find != null) {
                Integer val = find.getEntity().getCount();
                if (val == null) val = 0;
                count = val;

                Integer lvlVal = find.getLevel();
                if (lvlVal == null) lvlVal = 0;
                level = lvlVal;
            }

            final CartSelectComponent cartComponent = new CartSelectComponent(code, level, count);
            // Cards with a count of zero are still shown but get no listener and are not added to
            // allCarts, so they cannot be selected.
            if (count > 0) {
                allCarts.add(cartComponent);
                final int finalLevel = level;
                final int finalCount = count;
                cartComponent.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // A second click on a selected card only unselects it. A click on an
                        // unselected card unselects all other cards, closes any open menu and
                        // opens a new menu over this card.
                        if (cartComponent.isInSelectMode()) {
                            cartComponent.makeUnselected();
                        } else {
                            for (CartSelectComponent cart : allCarts) {
                                if (cart != cartComponent) cart.makeUnselected();
                            }
                            hideSelected();
                            WidgetGroup menu = makeCurrentBtn(cartComponent);
                            cartComponent.makeSelected();
                            Stack stackContainer = (Stack) horizontalGroup.getParent();
                            // The card's top is measured upward from the bottom, so it is
                            // converted to a distance from the top. With a stack height of 600 and
                            // a card top of 450, the menu is padded 150 down and sits level with
                            // the card.
                            stackContainer.add(new Container<WidgetGroup>(menu).align(Align.top | Align.left)
                                    .padLeft(cartComponent.getX())
                                    .padTop(stackContainer.getHeight() - cartComponent.getTop())
                            );
                        }
                    }

                    // Builds the selection menu: a blue-tinted copy of the card over an innerPanel
                    // background. The background reaches 10 units past each side and, through a
                    // negative bottom pad, far enough down to cover the button table that hangs
                    // below the card.
                    private WidgetGroup makeCurrentBtn(CartSelectComponent cartComponent) {
                        CartSelectComponent cartBtnOverlay = new CartSelectComponent(code, finalLevel, finalCount, false);

                        cartBtnOverlay.setColor(Color.BLUE);


                        final Table downBtnContainer = makeButtonList(cartComponent, code);
                        final float bottomPad = downBtnContainer.getPrefHeight();
                        cartSelectedContainer = new Container(
                                new Stack(
                                        new Container(new Image(UIAssetManager.getGraphics().createPatch("innerPanel"))).pad(-10, -10, -bottomPad, -10).fill(),
                                        cartBtnOverlay,
                                        new Container(downBtnContainer).align(Align.bottom).fillX().padBottom(-bottomPad)
                                ));
                        // Clicking the blue copy closes the menu and unselects the grid card under
                        // it.
                        cartBtnOverlay.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                hideSelected();
                                cartComponent.makeUnselected();
                            }
                        });
                        return cartSelectedContainer;
                    }

                    // Builds the menu's buttons: att and deff entries, each only if the card
                    // allows that use, then either an upgrade or an info button, both of which
                    // open details and close the panel.
                    private Table makeButtonList(final CartSelectComponent cartSelectComponent, final int cardCode) {
                        final Table list = new Table().padBottom(3);
                        // Run after a successful add. It closes the menu, disables every button so
                        // no second add can start, then fades and collapses the grid card over 0.5
                        // s and removes it.
                        final Runnable hideCart = new Runnable() {
                            @Override
                            public void run() {
                                hideSelected();
                                for (Actor actor : list.getChildren()) {
                                    Button button = (Button) actor;
                                    button.setDisabled(true);
                                }

                                cartSelectComponent.setTransform(true);
                                cartSelectComponent.addAction(Actions.parallel(Actions.alpha(0, 0.5f), Actions.sequence(Actions.scaleTo(0,1, 0.5f), Actions.removeActor())));
                            }
                        };
                        final MyGameTextButton defBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.setForDeff"), SkinStyle.smalldefault);
                        defBtn.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                // The subclass decides the outcome. On true the card leaves the
                                // grid; on false all buttons in the table are set enabled so the
                                // player can try again.
                                if (defBtn.isDisabled()) return;
                                if (addForDef(cardCode)) {
                                    hideCart.run();
                                } else {
                                    for (Actor actor : list.getChildren()) {
                                        ((Button) actor).setDisabled(false);
                                    }
                                }
                            }
                        });
                        final MyGameTextButton attBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.setForAtt"), SkinStyle.smalldefault);
                        attBtn.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                if (attBtn.isDisabled()) return;
                                if (addForAtt(cardCode)) {
                                    hideCart.run();
                                } else {
                                    for (Actor actor : list.getChildren()) {
                                        ((Button) actor).setDisabled(false);
                                    }
                                }
                            }
                        });
                        // The row break is added only when the att button is present, so a
                        // deff-only card does not start with an empty row.
                        if (cartComponent.canUseInAtt()) list.add(attBtn).height(50).expandX().fillX();
                        if (list.hasChildren()) list.row();
                        if (cartComponent.canUseInDeff()) list.add(defBtn).height(50).expandX().fillX();

                        // The upgrade button reuses the smalldefault label style so its text
                        // matches the size of the other buttons while keeping the green button
                        // skin.
                        if (cartSelectComponent.isUpgradable()) {
                            list.row();
                            final MyGameTextButton btnUpgrade = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.green);
                            btnUpgrade.getLabel().setStyle(UIAssetManager.getSkin().get(SkinStyle.smalldefault.name(), Label.LabelStyle.class));
                            btnUpgrade.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    if (btnUpgrade.isDisabled()) return;
                                    onDetailsClicked(cardCode);
                                    onExitClicked();
                                }
                            });
                            list.add(btnUpgrade).height(50).expandX().fillX();
                        } else {
                            list.row();
                            final MyGameTextButton btnUpgrade = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.info"), SkinStyle.smalldefault);
                            btnUpgrade.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    if (btnUpgrade.isDisabled()) return;
                                    onDetailsClicked(cardCode);
                                    onExitClicked();
                                }
                            });
                            list.add(btnUpgrade).height(50).expandX().fillX();
                        }
                        return list;
                    }
                });
            }

            // Transform is turned on so the scale actions below are drawn.
            cartComponent.setTransform(true);
            Color color = cartComponent.getColor();
            // Alpha is set to zero at once so the card stays invisible while it waits out its
            // delay.
            color.a = 0;
            cartComponent.setColor(color);
            // After the delay the card fades in over 0.5 s. At the same moment it snaps to half
            // size and bounces back to full size over a span equal to its delay, so a card with
            // delay 0.5 takes 0.5 s and the first card (delay 0) appears at full size at once.
            cartComponent.addAction(Actions.delay(delay,
                    Actions.parallel(
                            Actions.alpha(1,0.5f),
                            Actions.scaleTo(.5f,.5f),
                            Actions.sequence(
                                    Actions.scaleTo(1,1, delay, Interpolation.bounceOut),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Transform is turned off again once scaling has
                                            // finished, since only the animation needs it.
                                            cartComponent.setTransform(false);
                                        }
                                    })
                            )
                    )
            ));

            horizontalGroup.addActorAt(index, cartComponent);
        }
    }

    /**
     * Sets alpha to 1, fades the menu over 0.25 s and then detaches it.
     */
    private void hideSelected() {
        if (cartSelectedContainer != null) {
            cartSelectedContainer.addAction(Actions.parallel(
                    Actions.alpha(1),
                    Actions.sequence(
                            Actions.alpha(0,0.25f, Interpolation.circleIn),
                            Actions.removeActor())
            ));
            // The field is cleared at once, not when the fade ends, so a new menu can be stored
            // right away and a second call does not animate the same menu again.
            cartSelectedContainer = null;
        }
    }

    /**
     * Returns true when the card was accepted into the deff list; that result decides whether the
     * grid card is removed or the buttons are enabled again.
     */
    protected abstract boolean addForDef(int cardCode);

    /**
     * Same contract as addForDef, applied to the att list.
     */
    protected abstract boolean addForAtt(int cardCode);

    /**
     * Called after the code has been dropped from the local att and deff copies.
     */
    protected abstract void removeFromList(int cardCode);

    /**
     * In every shown caller this is followed at once by onExitClicked, which closes the panel.
     */
    protected abstract void onDetailsClicked(int cardCode);
}
