/*
 * Shows a bazaar panel with four tab buttons above one shared scroll pane, whose content is
 * rebuilt on every tab click. Tab 0 builds a resource exchange: icon rows choose a source and a
 * target, a slider chooses the amount, and getValueChanged previews the result. Its buy button
 * asks GameService for the real amount and applies both changes through CatalogUtil. Tab 3 loads
 * the player's medals from the server and lets each be consumed one at a time. Server callbacks
 * first check that WorldScreen.instance is still the screen captured before the call.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.BalanceResourceRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.CMedalRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.MedalModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.MedalResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.ReportType;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.MenuGroup;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ScrollPane, sp, for the life of the panel and swaps its widget on each tab selection,
 * so tab content is rebuilt from scratch every time.
 */
public class BazarPanel extends AbstractPanel {
    /**
     * When this is non-null at a tab switch, clearMenu empties it and drops the reference.
     */
    MenuGroup userMenu;
    /**
     * Horizontal space taken off the scaled screen width to get contentWidthScaled.
     */
    static final float padContentRight = 250;
    /**
     * Preview of the target amount from getValueChanged, kept as a float and shown truncated by an
     * int cast.
     */
    float vChange;
    /**
     * Source amount read from the slider as an int; it is set back to 0 each time the exchange tab
     * is built and after each successful exchange.
     */
    int value;
    /**
     * Style names are lowercased enum names looked up in the skin; unselected tabs use tabStyle
     * and the active tab uses selectedTabStyle.
     */
    private String tabStyle = SkinStyle.DEFAULT.name().toLowerCase();
    private String selectedTabStyle = SkinStyle.green.name().toLowerCase();

    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    SpriteDrawable shadowBar = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shadowBar"));
    private Map<ReportType, VerticalGroup> mapReportGroupList = new HashMap<ReportType, VerticalGroup>();
    private Container contentContainer = new Container();
    private Stack contentStack = new Stack();
    private Stack reportResultContainer = new Stack();

    /**
     * The default pair, food to wood, matches the icons scaled up at start in fillTaadol, which
     * resets both fields to these values on every rebuild.
     */
    ResourceType fromResourceType = ResourceType.food;
    ResourceType toResourceType = ResourceType.wood;

    /**
     * Empty group handed to the scroll pane when it is first built; each tab then replaces the
     * pane's widget with its own content.
     */
    WidgetGroup widgetGroup = new WidgetGroup();
    /**
     * Maps tab index 0 to 3 to its button and wrapper; the loops here walk keys 0 to size-1, so
     * the keys must stay contiguous from 0.
     */
    private Map<Integer, MyTabInfoClass> mapTabs = new HashMap<Integer, MyTabInfoClass>();

    /**
     * Field initializers run after the superclass constructor returns, so scaledScreenWidth and
     * scaledScreenHeight must already be set by then; the constructor then passes these sizes to
     * initPanel.
     */
    private float contentWidthScaled = scaledScreenWidth - padContentRight;
    private float contentHeightScaled = scaledScreenHeight;
    /**
     * Created lazily by makeTabContent on the first tab selection and reused afterwards.
     */
    ScrollPane sp;


    public BazarPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(contentWidthScaled, contentHeightScaled);

    }

    @Override
    protected void initPanel(final float pnlMinWidth, final float pnlMinHeight) {
        // Passes the requested size and two nine-patch backgrounds, mainPanel and innerGray from
        // the graphics atlas, straight to the base implementation.
        super.initPanel(pnlMinWidth, pnlMinHeight, true, true, 67f, 7f, 7f, 7f,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
        // Moves imageContainer to index 4 among its parent's children, so it draws after the
        // lower-indexed ones.
        imageContainer.setZIndex(4);
    }

    /**
     * Runs the base exit handling first, then turns the world screen's normal input listeners back
     * on.
     */
    protected void onExitClicked() {
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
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
        // The close button sits in the top-left corner, 5 units in from both edges, in a container
        // sized to the button's width.
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));
        HorizontalGroup tabsGroup = new HorizontalGroup();


        contentContainer.setWidth(contentWidthScaled);

        makeTabs();
        // Tabs are added in reverse, 3 down to 0; the horizontal group lays actors out left to
        // right, so tab 0 ends up rightmost.
        for (int i = mapTabs.size(); i > 0; i--) {
            tabsGroup.addActor(mapTabs.get(i - 1).getWidgetGroup());
        }

        Container<HorizontalGroup> tabContainer = new Container<HorizontalGroup>(tabsGroup);
        tabContainer.padTop(17).align(Align.topRight).padRight(20);
        container.add(tabContainer);
        tabContainer.setZIndex(3);
        // Content starts 120 units from the top, below the tab row, which is padded only 17 from
        // the top.
        container.add(new Container<>(contentContainer).align(Align.topRight).padRight(20).padTop(120));

        // A fresh Stack is set as the content before selectTabAndContent(0) runs, because fillPane
        // places the scroll pane inside reportResultContainer.
        reportResultContainer = new Stack();

        contentContainer.setActor(reportResultContainer);
        selectTabAndContent(0);
    }


    private void makeTabs() {
        // Each tab is a 190 by 65 container around its button; padBottom(45) lifts the label
        // within that height.
        float buttonWidth = 190;
        float buttonHeight = 65;

        // Builds exactly four tabs titled by tabTitle; the index is copied into a final local so
        // that each click listener keeps its own value.
        for (int i = 0; i < 4; ++i) {
            final TextButton btn = new TextButton(tabTitle(i), UIAssetManager.getSkin(), tabStyle);
            final int tabIndex = i;
            btn.padBottom(45);
            // A newly built TextButton is not disabled, so every tab gets this listener.
            if (!btn.isDisabled()) {
                btn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        selectTabAndContent(tabIndex);
                    }
                });
            }

            MyTabInfoClass tabInfo = new MyTabInfoClass();
            tabInfo.setTextButton(btn);
            tabInfo.setWidgetGroup(new Container<TextButton>(btn).size(buttonWidth, buttonHeight));

            mapTabs.put(i, tabInfo);
        }
    }

    /**
     * Puts every tab back on the unselected style looked up from the skin.
     */
    private void unSelectAllTabsAndContents() {
        for (int i = 0; i < mapTabs.size(); ++i) {
            TextButton tabButton = mapTabs.get(i).getTextButton();
            String skin = tabStyle;
            TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
            tabButton.setStyle(style);

        }
    }

    /**
     * The order matters: all tabs are reset before the chosen one gets the selected style,
     * otherwise the reset would undo the highlight. An index outside 0 to 3 gets null from mapTabs
     * and fails with a NullPointerException.
     */
    private void selectTabAndContent(int tabIndex) {
        unSelectAllTabsAndContents();
        if (userMenu != null) {
            clearMenu();
        }
        TextButton tabButton = mapTabs.get(tabIndex).getTextButton();
        String skin = selectedTabStyle;
        TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
        tabButton.setStyle(style);

        makeTabContent(tabIndex);
    }

    /**
     * On the first call, fillPane builds and places the pane; later calls empty the existing pane
     * and reuse it. The switch then fills the pane for the chosen index.
     */
    private void makeTabContent(int tabIndex) {
        if (sp != null) {
            sp.clear();
        } else {
            sp = fillPane();
        }
        switch (tabIndex) {
            case 0:
                fillTaadol(sp);
                break;
            case 3:
                fillMedal(sp);
                break;


        }
    }

    /**
     * The info label and an empty inner medal row are set on the pane right away; medal cards are
     * appended to that row later, when the server answers.
     */
    private void fillMedal(ScrollPane sp) {
        VerticalGroup vG = new VerticalGroup().space(35);
        vG.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.medalInfoSale"), SkinStyle.NORMAL, Color.BLACK));

        HorizontalGroup v = new HorizontalGroup().space(50);
        // This nested pane holds the medal row, so that the row can scroll on its own inside the
        // outer pane.
        ScrollPane gameEvents = new ScrollPane(v);
        // The screen is captured now and compared in the callbacks, so a reply that arrives after
        // the world screen changed is ignored.
        WorldScreen cr = WorldScreen.instance;
        GameService.getMedal(new SessionRequest(UserData.getSessionId()), new ICallbackService<MedalResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, MedalResponse result) {
                if (cr == WorldScreen.instance) {

                    // Each card shows the medal image at three times its preferred size, the
                    // localized name, a count label and a consume button whose text starts with
                    // the value from getWorse.
                    for (MedalModel medalModel : result.getMedals()) {
                        VerticalGroup vG = new VerticalGroup().space(10);
                        // Both the sprite name and the bundle key are built as medal_ plus the
                        // medal id, so the atlas and the bundle need matching entries.
                        Image imageMedal = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("medal_" + medalModel.getMedal())));
                        imageMedal.setSize(imageMedal.getPrefWidth() * 3, imageMedal.getPrefHeight() * 3);
                        vG.addActor(imageMedal);
                        vG.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("medal_" + medalModel.getMedal()), SkinStyle.NORMAL, Color.DARK_GRAY));
                        MyGameLabel countLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.cupCount") + medalModel.getCount(), SkinStyle.NORMAL, Color.DARK_GRAY);
                        vG.addActor(countLabel);
                        MyGameTextButton consume = new MyGameTextButton(medalModel.getWorse() + UIAssetManager.resourceBundle.get("nip"), SkinStyle.green);
                        consume.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // The count is lowered and shown before the server call, so the
                                // label reacts at once; the lock dialog stays up until a reply
                                // cancels it.
                                if (medalModel.getCount() > 0) {
                                    medalModel.setCount(medalModel.getCount() - 1);
                                    countLabel.setText(UIAssetManager.resourceBundle.get("clan.cupCount") + medalModel.getCount());
                                    DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                                    WorldScreen cr = WorldScreen.instance;
                                    GameService.consiumMedal(new CMedalRequest(UserData.getSessionId(), medalModel.getMedal()), new ICallbackService<Integer>() {
                                        @Override
                                        public void successful(HttpStatus httpStatus, Integer result) {
                                            if (cr == WorldScreen.instance) {
                                                // Message 63 carries the server's Integer result to
                                                // its listeners before the screen is unlocked.
                                                MessageManager.getInstance().dispatchMessage(63, result);
                                                dialogWindow.cancel();
                                            }
                                        }

                                        @Override
                                        public void failed(GeneralException exception, String place) {
                                            if (cr == WorldScreen.instance) {
                                                // Unlocks the screen first, then hands the error to
                                                // the shared default handler.
                                                dialogWindow.cancel();

                                                DefaultICallbackService.getInstance().failed(exception, place);
                                            }
                                        }
                                    });
                                } else {
                                    // The button is disabled only when it is clicked at count 0.
                                    // For example, at count 1 a click sends the request and shows
                                    // 0, and only the next click disables the button.
                                    consume.setDisabled(true);
                                }
                            }
                        });
                        vG.addActor(consume);
                        v.addActor(vG);
                    }
                }
            }

            @Override
            public void failed(GeneralException exception, String place) {
                if (cr == WorldScreen.instance) {
                    // Errors reach the shared default handler only while the same world screen is
                    // still active.
                    DefaultICallbackService.getInstance().failed(exception, place);
                }
            }
        });
        vG.addActor(gameEvents);
        sp.setWidget(vG);

    }

    /**
     * Rebuilds the exchange tab from scratch; the four exchange fields are reset first, so no
     * selection carries over from an earlier visit.
     */
    private void fillTaadol(ScrollPane sp) {
        fromResourceType = ResourceType.food;
        toResourceType = ResourceType.wood;
        value = 0;
        vChange = 0;

        // chResL shows the chosen source amount and toResL shows the preview; both start at 0 to
        // match the reset fields.
        final MyGameLabel chResL = new MyGameLabel("0", SkinStyle.NORMAL, Color.BLACK);
        final MyGameLabel toResL = new MyGameLabel("0", SkinStyle.NORMAL, Color.BLACK);
        chResL.setWidth(250);
        final MyGameLabel chResNameL = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.food") + " : ", SkinStyle.NORMAL, Color.BLACK);
        final MyGameLabel toResNameL = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.wood") + " : ", SkinStyle.NORMAL, Color.BLACK);

        // The range runs from 1 to the current food amount; the upper bound is kept at least 1 so
        // that max never falls below min when food is 0. A step size of 1000 rounds values to
        // multiples of 1000, clamped to the range.
        final Slider progressBar = new Slider(1, Math.max(1, WorldScreen.instance.gameInfo.resources.getCurval_food()), 1000, false, UIAssetManager.getSkin());
        progressBar.setTouchable(Touchable.enabled);
        progressBar.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // Each slider move stores the amount, recomputes the preview and refreshes both
                // labels.
                value = (int) ((Slider) actor).getValue();
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        // stops touch-down events on the slider from reaching its parents
        InputListener actorGestureListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                event.stop();
                return false;
            }

        };
        progressBar.addListener(actorGestureListener);
        progressBar.setLayoutEnabled(false);
        progressBar.setWidth(550);
        // getStyle returns the style object held by the skin, so these minimum heights also apply
        // to any other slider that shares that style.
        progressBar.getStyle().knob.setMinHeight(80);
        progressBar.getStyle().background.setMinHeight(60);
        progressBar.getStyle().knobBefore.setMinHeight(45);
        final Image foodImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
        final Image woodImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood")));
        final Image stoneImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone")));
        final Image ironImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron")));
        final Image elixirImage = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir")));
        // A centered origin makes the scaling grow or shrink each icon around its middle; a scale
        // of 1.1 marks the chosen resource and 0.8 marks the others.
        foodImage.setOrigin(Align.center);
        woodImage.setOrigin(Align.center);
        stoneImage.setOrigin(Align.center);
        ironImage.setOrigin(Align.center);
        elixirImage.setOrigin(Align.center);
        foodImage.setScale(1.1f);
        woodImage.setScale(.8f);
        ironImage.setScale(.8f);
        stoneImage.setScale(.8f);
        elixirImage.setScale(.8f);

        // Each source icon handler sets fromResourceType, sets the slider range from 0 to that
        // resource's current amount, highlights its own icon, renames the source label and
        // recomputes the preview from the current value.
        foodImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                fromResourceType = ResourceType.food;
                progressBar.setRange(0, WorldScreen.instance.gameInfo.resources.getCurval_food());
                foodImage.setScale(1.1f);
                woodImage.setScale(.8f);
                ironImage.setScale(.8f);
                stoneImage.setScale(.8f);
                elixirImage.setScale(.8f);
                chResNameL.setText(UIAssetManager.resourceBundle.get("bundle.food") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        woodImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                fromResourceType = ResourceType.wood;
                progressBar.setRange(0, WorldScreen.instance.gameInfo.resources.getCurval_wood());
                foodImage.setScale(.8f);
                woodImage.setScale(1.1f);
                ironImage.setScale(.8f);
                stoneImage.setScale(.8f);
                elixirImage.setScale(.8f);
                chResNameL.setText(UIAssetManager.resourceBundle.get("bundle.wood") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        ironImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                progressBar.setRange(0, WorldScreen.instance.gameInfo.resources.getCurval_iron());
                fromResourceType = ResourceType.iron;
                foodImage.setScale(.8f);
                woodImage.setScale(.8f);
                ironImage.setScale(1.1f);
                stoneImage.setScale(.8f);
                elixirImage.setScale(.8f);
                chResNameL.setText(UIAssetManager.resourceBundle.get("bundle.iron") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        stoneImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                progressBar.setRange(0, WorldScreen.instance.gameInfo.resources.getCurval_stone());
                fromResourceType = ResourceType.stone;
                foodImage.setScale(.8f);
                woodImage.setScale(.8f);
                ironImage.setScale(.8f);
                stoneImage.setScale(1.1f);
                elixirImage.setScale(.8f);
                chResNameL.setText(UIAssetManager.resourceBundle.get("bundle.stone") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        elixirImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                fromResourceType = ResourceType.elixir;
                // The elixir amount comes from getCurval_exir and its icon from the exir sprite.
                progressBar.setRange(0, WorldScreen.instance.gameInfo.resources.getCurval_exir());
                foodImage.setScale(.8f);
                woodImage.setScale(.8f);
                ironImage.setScale(.8f);
                stoneImage.setScale(.8f);
                elixirImage.setScale(1.1f);
                chResNameL.setText(UIAssetManager.resourceBundle.get("bundle.elixir") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        // Icons are added from elixir to food, followed by the from label, so food sits next to
        // the label.
        HorizontalGroup resH1 = new HorizontalGroup().space(20);
        resH1.addActor(elixirImage);
        resH1.addActor(ironImage);
        resH1.addActor(stoneImage);
        resH1.addActor(woodImage);
        resH1.addActor(foodImage);
        resH1.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.from"), SkinStyle.NORMAL, Color.BLACK));

        final Image foodImageTo = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
        final Image woodImageTo = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood")));
        final Image stoneImageTo = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone")));
        final Image ironImageTo = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron")));
        final Image elixirImageTo = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir")));
        foodImageTo.setOrigin(Align.center);
        woodImageTo.setOrigin(Align.center);
        stoneImageTo.setOrigin(Align.center);
        ironImageTo.setOrigin(Align.center);
        elixirImageTo.setOrigin(Align.center);
        foodImageTo.setScale(.8f);
        // The target row starts with wood highlighted, to match the default toResourceType.
        woodImageTo.setScale(1.1f);
        ironImageTo.setScale(.8f);
        stoneImageTo.setScale(.8f);
        elixirImageTo.setScale(.8f);
        // Target icon handlers only set toResourceType, highlight their icon and rename the target
        // label; the slider range stays tied to the source.
        foodImageTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toResourceType = ResourceType.food;

                foodImageTo.setScale(1.1f);
                woodImageTo.setScale(.8f);
                ironImageTo.setScale(.8f);
                stoneImageTo.setScale(.8f);
                elixirImageTo.setScale(.8f);
                toResNameL.setText(UIAssetManager.resourceBundle.get("bundle.food") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        woodImageTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toResourceType = ResourceType.wood;

                foodImageTo.setScale(.8f);
                woodImageTo.setScale(1.1f);
                ironImageTo.setScale(.8f);
                stoneImageTo.setScale(.8f);
                elixirImageTo.setScale(.8f);

                toResNameL.setText(UIAssetManager.resourceBundle.get("bundle.wood") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        ironImageTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toResourceType = ResourceType.iron;

                foodImageTo.setScale(.8f);
                woodImageTo.setScale(.8f);
                ironImageTo.setScale(1.1f);
                stoneImageTo.setScale(.8f);
                elixirImageTo.setScale(.8f);
                toResNameL.setText(UIAssetManager.resourceBundle.get("bundle.iron") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        stoneImageTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toResourceType = ResourceType.stone;

                foodImageTo.setScale(.8f);
                woodImageTo.setScale(.8f);
                ironImageTo.setScale(.8f);
                stoneImageTo.setScale(1.1f);
                elixirImageTo.setScale(.8f);
                toResNameL.setText(UIAssetManager.resourceBundle.get("bundle.stone") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        elixirImageTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toResourceType = ResourceType.elixir;
                foodImageTo.setScale(.8f);
                woodImageTo.setScale(.8f);
                ironImageTo.setScale(.8f);
                stoneImageTo.setScale(.8f);
                elixirImageTo.setScale(1.1f);
                toResNameL.setText(UIAssetManager.resourceBundle.get("bundle.elixir") + " : ");
                vChange = getValueChanged();
                chResL.setText("" + value);
                toResL.setText("" + (int) vChange);
            }
        });
        HorizontalGroup resH3 = new HorizontalGroup().space(20);
        resH3.addActor(elixirImageTo);
        resH3.addActor(ironImageTo);
        resH3.addActor(stoneImageTo);
        resH3.addActor(woodImageTo);
        resH3.addActor(foodImageTo);
        resH3.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.to"), SkinStyle.NORMAL, Color.BLACK));

        // Lays out the column from top to bottom: source icons, amount with slider and source
        // name, target icons, preview with target name, then the buy row.
        VerticalGroup v2 = new VerticalGroup().space(15).align(Align.right);
        v2.padTop(20);
        v2.padRight(100);
        v2.addActor(resH1);
        HorizontalGroup chRes = new HorizontalGroup();
        chRes.addActor(chResL);
        Table gaiid = new Table();
        gaiid.add(progressBar).width(500);
        chRes.addActor(gaiid);
        chRes.addActor(chResNameL);
        chRes.setWidth(800);
        v2.addActor(chRes);
        v2.addActor(resH3);
        HorizontalGroup toRes = new HorizontalGroup();
        toRes.addActor(toResL);
        toRes.addActor(toResNameL);
        v2.addActor(toRes);
        MyGameTextButton buyB = new MyGameTextButton(UIAssetManager.resourceBundle.get("taadol.buy"), SkinStyle.green);
        buyB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The checks run in order: at least 1 gold, then different source and target, then
                // a nonzero amount and preview; each failed check posts message 65 with a
                // localized text and sends no request.
                if (WorldScreen.instance.gameInfo.resources.getGold() < 1) {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold"));
                } else if (toResourceType == fromResourceType) {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resorceIsEq"));
                } else if (value != 0 && vChange != 0) {
                    // The request names resources by their lowercased enum names and carries only
                    // the source amount; the server replies with the amount to add to the target.
                    BalanceResourceRequest req = new BalanceResourceRequest();
                    req.setResource(fromResourceType.name().toLowerCase());
                    req.setToResource(toResourceType.name().toLowerCase());
                    req.setValue(value);
                    req.setSessionId(UserData.getSessionId());
                    DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                    WorldScreen cr = WorldScreen.instance;
                    GameService.getequivalent(req, new ICallbackService<Integer>() {
                        @Override
                        public void successful(HttpStatus httpStatus, Integer result) {

                            // The catalog and UI work for the reply is posted to the application
                            // thread; fromResourceType, toResourceType and value are read when the
                            // runnable runs, not when the request was sent.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (cr == WorldScreen.instance) {

                                        // Adds the result to the target, capped by the free space
                                        // when the catalog reports a cap. For example, with a cap
                                        // of 5000, a current amount of 4800 and a result of 900,
                                        // val = min(200, 900) = 200. A null result fails when it
                                        // is unboxed.
                                        Integer cap = CatalogUtil.fetchResourceCap(toResourceType);
                                        int val = result;
                                        if (cap != null) {
                                            val = Math.min(cap - CatalogUtil.fetchResourceVal(toResourceType), val);
                                        }
                                        CatalogUtil.changeResource(toResourceType, val);
                                        ResourceType resourceType = fromResourceType;
                                        // Subtracts the chosen amount from the source; the same
                                        // cap formula gives min(cap - current, -value), which
                                        // equals -value while the source is at or below its cap.
                                        val = -value;
                                        cap = CatalogUtil.fetchResourceCap(resourceType);
                                        if (cap != null) {
                                            val = Math.min(cap - CatalogUtil.fetchResourceVal(resourceType), val);
                                        }
                                        CatalogUtil.changeResource(resourceType, val);
                                        int max = CatalogUtil.fetchResourceVal(resourceType);
                                        MessageManager.getInstance().dispatchMessage(63, new Integer(-10));

                                        // The slider range is rebuilt from 0 to the source's new
                                        // amount and the selection is set to zero, so both labels
                                        // show 0 after a trade.
                                        progressBar.setRange(0, max);
                                        progressBar.setValue(0);
                                        value = 0;
                                        vChange = getValueChanged();
                                        chResL.setText("" + value);
                                        toResL.setText("" + (int) vChange);
                                        // The lock is cancelled inside the screen check, after all
                                        // the updates are done.
                                        dialogWindow.cancel();
                                    }
                                }
                            });

                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (cr == WorldScreen.instance) {
                                dialogWindow.cancel();

                                DefaultICallbackService.getInstance().failed(exception, place);
                            }
                        }
                    });
                } else {
                    // Reached when value or vChange is 0, for example when the slider sits at 0
                    // after a setRange that starts at 0.
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resorceIsZero"));

                }

            }
        });
        HorizontalGroup h = new HorizontalGroup().space(40);
        h.addActor(buyB);
        h.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("taadol.info"), SkinStyle.NORMALS, Color.BLACK));
        v2.addActor(h);
        sp.setWidget(v2);
    }

    // converts the selected amount into the target resource using fixed exchange rates
    private float getValueChanged() {
        // The source amount is first scaled to a common base (stone and iron ×100/70, elixir
        // ×100/10, food and wood unchanged), then multiplied by the target rate (food and wood
        // 0.90, stone and iron 0.63, elixir 0.09). For example, 7000 stone to wood gives
        // 7000×100/70 = 10000, then ×0.90 = 9000; 1000 elixir to iron gives 10000 ×0.63 = 6300.
        float v;
        if (fromResourceType == ResourceType.stone || fromResourceType == ResourceType.iron) {
            v = (value * 100) / 70f;
        } else if (fromResourceType == ResourceType.elixir) {
            v = (value * 100) / 10f;
        } else {
            v = value;
        }


        // A pair with the same source and target still yields a number, for example 1000 wood to
        // wood gives 900; the buy button rejects such a pair before any request is sent.
        if (toResourceType == ResourceType.food || toResourceType == ResourceType.wood) {
            v = (float) (v * .90);
        } else if (toResourceType == ResourceType.stone || toResourceType == ResourceType.iron) {
            v = (float) (v * .63);
        } else {
            v = (float) (v * .09);
        }
        return v;
    }

    @Override
    public boolean remove() {
        return super.remove();
    }


    /**
     * The reference is dropped after clearing, so the next tab switch skips this step.
     */
    private void clearMenu() {
        userMenu.clear();
        userMenu = null;
    }

    /**
     * Maps tab indexes 0 to 3 to bundle titles; any other index shows TAB.
     */
    private String tabTitle(int index) {
        return index == 0 ? UIAssetManager.resourceBundle.get("bazzar.tadol")
                : index == 1 ? UIAssetManager.resourceBundle.get("bazzar.def")
                : index == 2 ? UIAssetManager.resourceBundle.get("bazzar.spell")
                : index == 3 ? UIAssetManager.resourceBundle.get("bazzar.medal")
                : "TAB";
    }

    /**
     * Empties reportResultContainer and puts a new pane in it, sized to the content area less 50
     * in width and 180 in height; the pane's style has no drawables set, so it draws no background
     * or scroll bars.
     */
    private ScrollPane fillPane() {
        reportResultContainer.clear();
        ScrollPane searchResultPane = new ScrollPane(widgetGroup, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        reportResultContainer.add(new Container<>(searchResultPane).size(contentWidthScaled - 50, contentHeightScaled - 180).padTop(10).padLeft(0).align(Align.topLeft));
        return searchResultPane;
    }
}
