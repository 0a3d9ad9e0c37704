/*
 * Lets the player choose which card (a Troop from the game info's carts map) is placed in one card
 * tower. fillPanel builds the frame, finds the cart whose entity container already equals this
 * tower's model id, and fills two sections: the current assignment at the top and a wrapping list
 * of eligible cards below. Clicking an owned card opens an overlay menu. From there setForDef
 * checks the rules, writes the tower id into the troop's entity container and updates the tower
 * and labels. The red "-" button reverses this through removerFromDef and puts the card back into
 * the list. Subclasses react through three abstract callbacks.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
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
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CardTower;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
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
import java.util.List;

public abstract class CardTowerPanel extends AbstractPanel {
    /**
     * Holds only the card components whose count is above zero, the clickable ones, so that
     * selecting or removing a card can unselect every other card.
     */
    List<CartSelectComponent> allCarts = new ArrayList<>();
    private MyGameLabel nameLbl, countLbl;
    /**
     * Key into the carts map of the card assigned to this tower, or null when none is; set in
     * fillPanel and cleared in removerFromDef.
     */
    private Integer defCard = null;

    /**
     * Slot that shows the assigned card; its actor is replaced each time updateContainerWith runs.
     */
    private Container defCardCon;
    private CardTower cardTower;
    /**
     * Kept as a field so that a card removed from the tower can be inserted back into the list
     * later.
     */
    private HorizontalGroup bottomHG;

    public CardTowerPanel(float stageWidth, float stageHeight, CardTower cardTower) {
        super(stageWidth, stageHeight);
        this.cardTower = cardTower;

        // The panel is fixed at 810 units wide and at the scaled screen height, with two
        // nine-patch drawables, the second tinted dark gray.
        initPanel(810, scaledScreenHeight, true, true, 67,
                7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.DARK_GRAY));
    }

    @Override
    protected void fillPanel(Stack container) {
        // Fixes the stack at its preferred size so the content width and the scroll pane height
        // worked out below match the area actually drawn.
        container.setSize(container.getPrefWidth(), container.getPrefHeight());


        // exit button
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.chooseCartTitle"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container(buildingTitle).align(Align.top).padTop(14));
        final MyGameTextButton createHelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        final Runnable runnableLink = new Runnable() {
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
        container.add(new Container<>(createHelp).height(64).width(createHelp.getWidth()).padTop(5).padRight(25).align(Align.topRight));

        // The content width takes 15 off each side, matching the left and right padding of the
        // scroll pane container; a preferred width of 810 gives 780.
        float contentWidth = container.getPrefWidth() - 15 - 15;

        final Table pageContent = new Table();

        // The 80 units of bottom padding leave scroll room below the last row of cards.
        ScrollPane scrollPane = new ScrollPane(new Container(pageContent).padBottom(80).width(contentWidth).align(Align.top));
        // The height subtracts the 75 top and 15 bottom padding, so the scroll pane starts below
        // the title and the help button.
        container.add(new Container<>(scrollPane)
                .pad(75, 15, 15, 15).size(contentWidth, container.getPrefHeight() - 75 - 15));

        // If more than one cart names this tower as its container, the last one in iteration order
        // wins; defCard has to be set here, before fillSelected, because updateFilled reads it.
        for (IntMap.Entry<Troop> entry : LoadStage.gameInfo.carts) {
            if (cardTower.model.getId().equals(entry.value.getEntity().getContainer())) {
                defCard = entry.key;
            }
        }

        // fillSelected runs first because it creates defCardCon and the labels and adds the top
        // row before the card list is appended below it.
        fillSelected(pageContent);
        fillCarts(pageContent);
    }

    /**
     * Builds the top row: on the left, a description stack holding the help text and the name and
     * capacity labels; on the right, a 180 by 242 slot for the assigned card.
     */
    private void fillSelected(Table pageContent) {
        Table table = new Table();
        Stack descContainer = new Stack();
        // The description is padded 180 on the right so it does not run under the slot table
        // layered above it in the same Stack.
        pageContent.add(new Stack(
                new Container(descContainer).fill().padRight(180),
                table
        )).expand().fill();

        MyGameLabel lbDeffList = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.deffCardTower") + ":", SkinStyle.DEFAULT);
        table.add(lbDeffList).align(Align.right).row();

        defCardCon = new Container<>();
        table.add(new Container(defCardCon)
                .background(
                        new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(Color.BROWN)
                )
        )
                .fill().expand().width(180).height(242).right();

        countLbl = new MyGameLabel("", SkinStyle.DEFAULT);
        nameLbl = new MyGameLabel("", SkinStyle.smalldefault);
        // Must run only after countLbl, nameLbl and defCardCon exist, because it writes into all
        // three.
        updateFilled();

        descContainer.add(new Container<Image>(new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")))).align(Align.bottom)
                .fillX().height(64).padRight(-30).padBottom(5));
        descContainer.add(new Container<Table>(new Table()
                .add(nameLbl).spaceRight(10).getTable()
                .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.cardName") + ":", SkinStyle.NORMALS, Color.DARK_GRAY.cpy())).getTable())
                .align(Align.bottomRight).padBottom(30).padRight(30));
        descContainer.add(new Container<Table>(new Table()
                .add(countLbl).spaceRight(10).getTable()
                .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.cartTowerCap") + ":", SkinStyle.NORMALS, Color.DARK_GRAY.cpy())).getTable())
                .align(Align.bottomLeft).padBottom(30).padLeft(30));

        final String str = UIAssetManager.resourceBundle.get("bundle.cardTowerHelp");
        List<String> strings = CommonUtil.splitTextByWidth(str, 500, SkinStyle.NORMALS); //pre-prepare labels and place in table
        Table verticalTxt = new Table();
        for (String item : strings) {
            verticalTxt.add(new MyGameLabel(item, SkinStyle.NORMALS, Color.WHITE));
            // Each piece returned by the split becomes its own row, so the help text is stacked as
            // separate single-line labels.
            verticalTxt.row();
        }
        descContainer.add(new Container<>(verticalTxt));

        // A blank coral label on its own row acts as a spacer between the assignment section and
        // the card list.
        pageContent.row();
        pageContent.add(new MyGameLabel(" ", SkinStyle.DEFAULT, Color.CORAL));
        pageContent.row();
    }

    /**
     * Brings the labels and the slot in line with the current defCard; a null value clears them.
     */
    protected void updateFilled() {
        updateLblFor(countLbl, nameLbl, defCard);
        updateContainerWith(defCardCon, defCard);
    }

    /**
     * Clears both labels first, so the getText() concatenations below start from empty text; for a
     * card with cell space 3 in a tower of capacity 5, count becomes " (3/5)". The card is read
     * from WorldScreen.instance.gameInfo.
     */
    private void updateLblFor(Label count, MyGameLabel nameLbl, Integer deffCard) {
        count.setText("");
        nameLbl.setText("");
        if (deffCard != null) {
            Troop card = WorldScreen.instance.gameInfo.carts.get(deffCard);
            count.setText(count.getText() + " (" + card.getCellSpace() + "/" + cardTower.model.getCapacity() + ")");
            String localName = GameCatalog.getInstance().getLocalName(deffCard);
            nameLbl.setText(nameLbl.getText() + localName);
        }
    }

    /**
     * Always empties the slot first; for a non-null card it fills the slot with a Stack holding
     * the card component, built with a true flag, and a red "-" button over its top-right corner.
     */
    private void updateContainerWith(Container con, Integer deffCard) {
        con.setActor(null);
        if (deffCard != null) {
            con.align(Align.left);
            final Integer code = deffCard;
            MyGameTextButton btnRemoveCard = new MyGameTextButton("-", SkinStyle.red);
            Troop card = WorldScreen.instance.gameInfo.carts.get(code);
            int level = card.getLevel();
            int count = card.getEntity().getCount();
            CartSelectComponent cartSelectComponent = new CartSelectComponent(code, level, count, true);
            // On this component the upgrade action opens the card's details, then closes the
            // panel.
            cartSelectComponent.setUpgradeListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onDetailsClicked(code);
                    onExitClicked();
                }
            });
            // The negative padding pushes the 40 by 40 remove button slightly past the card's
            // corner.
            final Stack stack = new Stack(cartSelectComponent,
                    new Container(new Container(btnRemoveCard).size(40, 40)).align(Align.topRight).padRight(-5).padTop(-5)
            );
            ClickListener removeBtnListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The button is disabled right after the first accepted click, so repeated
                    // clicks during the animation do nothing.
                    if (!btnRemoveCard.isDisabled()) {
                        for (CartSelectComponent cart : allCarts) {
                            cart.makeUnselected();
                        }
                        hideSelected();

                        btnRemoveCard.setDisabled(true);
                        // Scene2d groups only apply scale actions when transform is enabled, so it
                        // is switched on before the shrink animation.
                        stack.setTransform(true);
                        float actionDuration = 0.3f;

                        // Fades out while shrinking the width to zero over 0.3 seconds, then
                        // removes the stack from its parent.
                        stack.addAction(Actions.parallel(
                                Actions.alpha(0, actionDuration),
                                Actions.sequence(
                                        Actions.scaleTo(0, 1, actionDuration, Interpolation.circleIn),
                                        Actions.removeActor()
                                )
                        ));

                        // The assignment is cleared before addToBottom, because fetchCardList
                        // leaves out any cart that still has a container.
                        CardTowerPanel.this.removerFromDef(code);
                        addToBottom(code);
                    }
                }
            };
            btnRemoveCard.addListener(removeBtnListener);
            con.setActor(stack);
        }
    }

    /**
     * Returns the codes tagged helper, dangerous, mysterious or terminator, in that tag order,
     * keeping only those also tagged cTower that have entity data and are not installed in any
     * container. A code listed under two of the four tags appears twice.
     */
    private List<Integer> fetchCardList() {
        GameCatalog gameCatalog = GameCatalog.getInstance();
        //fetch list of all cards
        List<Integer> list = new ArrayList<>();
        list.addAll(gameCatalog.getTagToEntity().get("helper"));
        list.addAll(gameCatalog.getTagToEntity().get("dangerous"));
        list.addAll(gameCatalog.getTagToEntity().get("mysterious"));
        list.addAll(gameCatalog.getTagToEntity().get("terminator"));

        // remove cards not allowed in the tower or without entity data
        List<Integer> toRemove = new ArrayList<>();
        // A code is dropped when it lacks the cTower tag, or when it has the tag but no EntityData
        // entry.
        List<Integer> towerCards = gameCatalog.getTagToEntity().get("cTower");
        for (Integer type : list) {
            if (towerCards.contains(type)) {
                EntityData entityData = gameCatalog.getEntityType().get(type);
                if (entityData == null) {
                    toRemove.add(type);
                }
            } else {
                toRemove.add(type);
            }
        }

        GameInfo gameInfo = WorldScreen.instance.gameInfo;

        // remove already installed cart
        for (IntMap.Entry<Troop> entry : gameInfo.carts) {
            if (entry.value.getEntity().getContainer() != null) {
                toRemove.add(entry.key);
            }
        }
        // removeAll drops every occurrence of each code, including duplicates.
        list.removeAll(toRemove);
        return list;
    }

    /**
     * Finds where the returned card falls in the freshly computed list and inserts it at that
     * child index with a 0.25 second delay; if the code is not in the list, nothing is added.
     */
    private void addToBottom(Integer code) {
        List<Integer> newList = fetchCardList();
        int i = newList.indexOf(code);
        if (i >= 0) {
            addToBottomHg(bottomHG, code, 0.25f, i);
        }
    }

    private void fillCarts(Table pageContent) {
        List<Integer> list = fetchCardList();

        // fill entities to catalog section
        bottomHG = new HorizontalGroup().rowAlign(Align.topLeft).fill().expand().wrap().wrapSpace(7).space(7);
        // Spreads the start times over 1.5 seconds: with 6 cards the step is 0.25, so the last
        // card starts at 1.25. With an empty list the quotient is infinite, but the loop never
        // uses it.
        float delayConst = 1.5f;
        delayConst /= (float) list.size();


        for (int i = 0; i < list.size(); i++) {
            Integer code = list.get(i);

            float delay = delayConst * i;
            // Using the current child count as the index appends each card at the end.
            int index = bottomHG.getChildren().size;
            addToBottomHg(bottomHG, code, delay, index);
        }
        // The group is wrapped in a Stack because the click handler casts the group's parent to
        // Stack to layer the selection menu over the list.
        pageContent.add(new Stack(bottomHG)).expand().fillX();
    }

    /**
     * Looks up the sprite "cart" plus the code; when it is missing, the code is printed and no
     * card is added. Otherwise level and count come from LoadStage.gameInfo and fall back to 0
     * when the cart or either value is absent.
     */
    private void addToBottomHg(final HorizontalGroup horizontalGroup, final Integer code, float delay, int index) {
        Sprite backSprite = DynamicAsset.getInstance().getCartAtlas().createSprite("cart" + code);

        if (backSprite == null) {
            System.out.println("cart" + code);
        } else {
            // add card to button
            Troop find = LoadStage.gameInfo.carts.get(code);
            int level = 0;
            int count = 0;
            if (find != null) {
                Integer val = find.getEntity().getCount();
                count = val == null ? 0 : val;

                Integer lvlVal = find.getLevel();
                level = lvlVal == null ? 0 : lvlVal;
            }

            final int finalCode = code;
            final int finalLevel = level;
            final int finalCount = count;
            final CartSelectComponent cartComponent = new CartSelectComponent(code, level, count);
            // Cards with count 0 are still shown, but they get no click listener and are not
            // tracked in allCarts.
            if (count > 0) {
                allCarts.add(cartComponent);

                cartComponent.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // A click on the selected card just unselects it; any other click
                        // unselects the other cards, hides the previous menu, then builds and
                        // shows a menu for this card.
                        if (cartComponent.isInSelectMode()) {
                            cartComponent.makeUnselected();
                        } else {
                            for (CartSelectComponent cart : allCarts) {
                                if (cart != cartComponent) {
                                    cart.makeUnselected();
                                }
                            }
                            hideSelected();
                            WidgetGroup menu = makeCurrentBtn(cartComponent);
                            cartComponent.makeSelected();

                            // The menu is placed at the card's position using top-left offsets
                            // taken from the card's coordinates in the list: with a stack height
                            // of 600 and a card top of 500, padTop is 100.
                            Stack stackContainer = ((Stack) horizontalGroup.getParent());
                            stackContainer.add(new Container<>(menu).align(Align.topLeft)
                                    .padLeft(cartComponent.getX())
                                    .padTop(stackContainer.getHeight() - cartComponent.getTop())
                            );
                        }
                    }

                    // Builds a blue copy of the card with a background and a button list below it,
                    // and stores it in cartSelectedContainer so hideSelected can remove it later.
                    private WidgetGroup makeCurrentBtn(CartSelectComponent cartComponent) {
                        CartSelectComponent cartBtnOverlay = new CartSelectComponent(finalCode, finalLevel, finalCount, false); //Select overlay
                        cartBtnOverlay.setColor(Color.BLUE);

                        Table downBtnContainer = makeButtonList(cartComponent, finalCode);
                        // The button list's height is used as a negative bottom padding, so the
                        // background and the buttons reach below the card's own bounds by that
                        // much; the background also extends 10 on the other three sides.
                        float bottomPad = downBtnContainer.getPrefHeight();
                        cartSelectedContainer = new Container<>(
                                new Stack(
                                        new Container(new Image(UIAssetManager.getGraphics().createPatch("innerPanel")))
                                                .pad(-10, -10, -bottomPad, -10)
                                                .fill(),
                                        cartBtnOverlay,
                                        new Container(downBtnContainer)
                                                .align(Align.bottom).fillX().padBottom(-bottomPad)
                                )
                        );
                        // Clicking the overlay copy closes the menu and unselects the card
                        // underneath.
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

                    // Builds a set-for-defense button, then either a green upgrade button when the
                    // card is upgradable or an info button otherwise; both of the latter open
                    // details and close the panel.
                    private Table makeButtonList(final CartSelectComponent cartSelectComponent, final int cardCode) {
                        final Table list = new Table().padBottom(3);

                        // Runs after a successful set: it closes the menu, disables every button
                        // in the list and fades and shrinks the card over 0.5 seconds before
                        // removing it, since an installed card no longer belongs in the list.
                        final Runnable hideCart = new Runnable() {
                            @Override
                            public void run() {
                                hideSelected();
                                for (Actor actor : list.getChildren()) {
                                    // The cast holds because only buttons are ever added to this
                                    // table.
                                    Button button = ((Button) actor);
                                    button.setDisabled(true);
                                }

                                cartSelectComponent.setTransform(true);
                                cartSelectComponent.addAction(Actions.parallel(
                                        Actions.alpha(0, 0.5f),
                                        Actions.sequence(
                                                Actions.scaleTo(0, 1, 0.5f),
                                                Actions.removeActor()
                                        )
                                ));
                            }
                        };

                        final MyGameTextButton setBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.setForDeff"), SkinStyle.smalldefault);
                        setBtn.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                if (!setBtn.isDisabled()) {
                                    // On failure, setForDef has already dispatched the message
                                    // explaining why, and the list's buttons are set back to
                                    // enabled.
                                    if (setForDef(cardCode)) {
                                        hideCart.run();
                                    } else {
                                        for (Actor actor : list.getChildren()) {
                                            ((Button) actor).setDisabled(false);
                                        }
                                    }
                                }
                            }
                        });
                        list.add(setBtn).height(50).expandX().fillX();

                        if (cartSelectComponent.isUpgradable()) {
                            list.row();

                            final MyGameTextButton btnUpgrade = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.green);
                            // The label is switched to the smalldefault style so its text matches
                            // the size used by the set button.
                            btnUpgrade.getLabel().setStyle(UIAssetManager.getSkin().get(SkinStyle.smalldefault.name(), Label.LabelStyle.class));
                            btnUpgrade.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    if (!btnUpgrade.isDisabled()) {
                                        onDetailsClicked(cardCode);
                                        onExitClicked();
                                    }
                                }
                            });
                            list.add(btnUpgrade).height(50).expandX().fillX();

                        } else {
                            list.row();
                            Button btnUpgrade = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.info"), SkinStyle.smalldefault);
                            btnUpgrade.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    if (!btnUpgrade.isDisabled()) {
                                        onDetailsClicked(cardCode);
                                        onExitClicked();
                                    }
                                }
                            });
                            list.add(btnUpgrade).height(50).expandX().fillX();
                        }

                        return list;
                    }
                });
            }

            // Entry animation: after the card's delay it starts fully transparent and jumps to
            // half scale, fades in over 0.5 seconds, and bounces up to full scale over a time
            // equal to its delay, so the first card, with delay 0, reaches full size at once.
            cartComponent.setTransform(true);
            Color color = cartComponent.getColor();
            color.a = 0;
            cartComponent.setColor(color);
            cartComponent.addAction(Actions.delay(delay,
                    Actions.parallel(
                            Actions.alpha(1, 0.5f),
                            Actions.scaleTo(0.5f, 0.5f),
                            Actions.sequence(
                                    Actions.scaleTo(1, 1, delay, Interpolation.bounceOut),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Transform is switched off after the animation, since
                                            // it is only needed while the card is scaling.
                                            cartComponent.setTransform(false);
                                        }
                                    })
                            ))));
            // addActorAt places the card at the given index; appended cards use the current child
            // count, and returned cards use their position in the list.
            horizontalGroup.addActorAt(index, cartComponent);
        }
    }

    /**
     * The menu overlay currently shown, or null; set in makeCurrentBtn and cleared in
     * hideSelected.
     */
    WidgetGroup cartSelectedContainer;

    /**
     * The field is nulled at once while the old overlay keeps fading out over 0.25 seconds, so a
     * new menu can be assigned straight away.
     */
    private void hideSelected() {
        if (cartSelectedContainer != null) {
            // Alpha is set to 1 first so the fade always starts from fully opaque.
            cartSelectedContainer.addAction(Actions.parallel(
                    Actions.alpha(1),
                    Actions.sequence(
                            Actions.alpha(0, 0.25f, Interpolation.circleIn),
                            Actions.removeActor()
                    )
            ));
            cartSelectedContainer = null;
        }
    }

    /**
     * Succeeds only when the troop has no container, no cart already names this tower, and the
     * troop's cell space does not exceed the tower's capacity; a card taking 5 of 5 fits. Each
     * rejection dispatches message 65 with a localized text and returns false.
     */
    private boolean setForDef(int cardCode) {
        IntMap<Troop> carts = LoadStage.gameInfo.carts;
        Troop troop = carts.get(cardCode);
        if (troop.getEntity().getContainer() == null) {
            for (IntMap.Entry<Troop> entry : carts) {
                if (cardTower.model.getId().equals(entry.value.getEntity().getContainer())) {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.towerCardIsAlreadySet"));
                    return false;
                }
            }
            if(troop.getCellSpace()>cardTower.model.getCapacity()){
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.towerCapacityIsNotEnough"));
                return false;
            }
            // The container id is written onto the troop before the slot and labels are rebuilt,
            // and before the tower and the subclass are notified.
            troop.getEntity().setContainer(cardTower.model.getId());
            updateLblFor(countLbl,nameLbl,cardCode);

            updateContainerWith(defCardCon, cardCode);

            cardTower.setCardTo(troop);
            onSuccessfullySet(cardCode, cardTower.model.getId());
            return true;
        } else {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cartIsAlreadyUsed"));
            return false;
        }
    }

    /**
     * Clears defCard and the troop's container, empties the labels and the slot, removes the card
     * from the tower, notifies the subclass and always returns true.
     */
    private boolean removerFromDef(int cardCode) {
        defCard = null;
        IntMap<Troop> carts = LoadStage.gameInfo.carts;
        Troop troop = carts.get(cardCode);
        troop.getEntity().setContainer(null);
        updateLblFor(countLbl,nameLbl,null);
        updateContainerWith(defCardCon, null);

        cardTower.removeCard();
        onSuccessfullyUnSet(cardCode);
        return true;
    }

    /**
     * Called by the details and upgrade actions just before onExitClicked closes the panel.
     */
    protected abstract void onDetailsClicked(int code);

    /**
     * Called after the local troop, labels, slot and tower are updated, with the tower's model id.
     */
    protected abstract void onSuccessfullySet(int code, long towerId);

    /**
     * Called after the troop's container is cleared and the tower's card is removed.
     */
    protected abstract void onSuccessfullyUnSet(int code);
}
