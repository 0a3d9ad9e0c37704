/*
 * Builds a modal panel for one troop-making building, where the player queues troops, watches the
 * queue and pays gold to finish it early. The constructor first counts occupied space (fill) and
 * available space (cap) across the world. It then collects and sorts the ready makers for the <<
 * and >> buttons, and builds the troop cards, the queue strip and the current-make area. A tap or
 * long press on a card pays the cost, appends the troop to the maker's in-progress queue and
 * stores a pending request in listForAdd, which applyListForServer sends at fixed points and every
 * ten seconds. Removing a troop from the queue refunds resources, cancels it on the server and
 * rebuilds the strip through changeUiGroup.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.BaseMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.SolderMakerActor;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.CancelMakeTroopRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.SolderMakeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.TroopReq;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopPanelRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class TroopMakerPanel extends BaseMode {


    protected BaseMakerActor baseMakerActor;
    protected Building building;
    /**
     * Troop family resolved from the maker's model type; it decides which troops getTroops lists
     * as cards.
     */
    private TroopEnum troopEnum;

    Label titleLabel;
    /**
     * Space units taken by troops queued in every maker plus troops already in camps; it grows in
     * addToList and shrinks when a queued troop is removed.
     */
    int fill = 0;
    /**
     * Summed camp capacity, leaving out camps still being bought; addToList rejects any troop that
     * would push fill above this value.
     */
    int cap = 0;
    /**
     * Troops queued locally but not yet sent; applyListForServer drains it into one request.
     */
    private List<TroopTempReq> listForAdd = new ArrayList<>();
    /**
     * Filled by getTroops and keyed by entity code; makeTroopQueueList and the remove handler
     * resolve queued troop types here, so it must be filled before either runs.
     */
    private IntMap<TroopInfo> typeToTroopInfo = new IntMap<>();

    /**
     * Count labels keyed by troop type; only troops with a current base entity get one, which is
     * why updateTroopCount tests for null.
     */
    private Map<Integer, MyGameLabel> mapTroopTypeToCount;
    /**
     * Ready makers sorted by type, then id; the << and >> buttons move one step along this order.
     */
    private List<BaseMakerActor> makerActors = new ArrayList<>();
    private HorizontalGroup troopQueueHorizontalGroup;
    /**
     * Background, cost button and portrait for each card, keyed by entity code; addToList reads
     * them to tint a card red when payment fails.
     */
    private Map<Integer, Image> troopGMap = new HashMap<>();
    private Map<Integer, MyGameTextButton> troopCMap = new HashMap<>();
    private Map<Integer, Image> troopActMap = new HashMap<>();
    TimeRightIconBar timeRightIconBar;
    private MyGameLabel lblGoldCount;
    /**
     * Set only while the maker is active and the force-finish button is shown; callers test it for
     * null before updateGoldCountStr.
     */
    Group grpForceFinishBtn;
    SpriteDrawable goldIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("gold"));
    /**
     * Holds the yellow current-make background and, while the maker is active, the timer bar and
     * the force-finish group.
     */
    Group currentMake = new Group();
    /**
     * Run-length view of the maker's queue; changeUiGroup refills this same list and getGoldCount
     * reads it.
     */
    private List<TroopQueue> troopQueueList;

    public TroopMakerPanel(float stageWidth, float stageHeight, BaseMakerActor baseMakerActor) {
        super(stageWidth, stageHeight);
        setVisible(true);
        this.baseMakerActor = baseMakerActor;
        this.building = (Building) baseMakerActor.getModel();
        this.troopEnum = GameCatalog.getTroopEnum(baseMakerActor.model.getType());

        // Every troop queued in any maker takes space, so each one's cell count is added to fill,
        // not only this maker's troops.
        if (WorldScreen.instance.gameInfo.inProgressTroops != null) {
            for (InProgressSoldier inProgressTroop : WorldScreen.instance.gameInfo.inProgressTroops) {
                for (InQueueTroop queueTroop : inProgressTroop.getSoldier()) {
                    fill = fill + GameCatalog.getInstance().getCellCount(queueTroop.getType());
                }
            }
        }

        // Entries under key 7 are cast to CampActor. Every camp's contents count towards fill, but
        // the continue skips only the capacity, so a camp being bought holds troops and adds
        // nothing to cap: camps of capacity 20 and 30, with the second being bought, give cap 20.
        for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {
            CampActor camp = (CampActor) objectActor;
            fill = fill + camp.getCampSize();
            if ((camp.statusEnum == StatusEnum.inBuilding) && (camp.runnable instanceof BuyRunnable)) {
                continue;
            }
            cap = cap + camp.model.getCapacity();
        }


        // collect other troop_maker
        for (BaseMakerActor makerActor : WorldScreen.instance.gamePlayInfo.getTroopMakerMap().values()) {
            // Makers still under construction are left out, so navigation can't open them.
            if (makerActor.statusEnum != StatusEnum.inBuilding) makerActors.add(makerActor);
        }
        // Sorting by type, then id gives a fixed order for navigation: types 5, 5, 6 with ids 9,
        // 3, 1 sort as (5,3), (5,9), (6,1).
        Collections.sort(makerActors, new Comparator<BaseMakerActor>() {
            @Override
            public int compare(BaseMakerActor o1, BaseMakerActor o2) {
                int compare = Integer.compare(o1.model.getType(), o2.model.getType());
                if (compare == 0) {
                    compare = Long.compare(o1.model.getId(), o2.model.getId());
                }
                return compare;
            }
        });


        placeBar(makeModal(), 1);
        placeBar(makePnl(), 1);

        // This has to follow makePnl, because makeTroopQueueList reads typeToTroopInfo filled by
        // getTroops, and changeUiGroup writes into troopQueueHorizontalGroup created there.
        troopQueueList = makeTroopQueueList();
        changeUiGroup();
        // Adds the timer and force-finish widgets if the maker is already making troops when the
        // panel opens.
        currentMakeCreate();
    }

    /**
     * Centres the world camera on the maker's origin point, so the map shows the building whose
     * panel opens next.
     */
    private static void moveCamTo(BaseMakerActor makerActor) {
        Vector2 vector2 = new Vector2(makerActor.getX() + makerActor.getOriginX(),
                makerActor.getY() + makerActor.getOriginY());
        WorldScreen.instance.gestureListener.changePos(vector2);
    }

    @Override
    protected void onExitClicked() {
        // The panel is removed with an effect, then any unsent troops are flushed, so troops
        // queued since the last send go out when the panel closes.
        EffectUtil.removeActorByEffect(TroopMakerPanel.this, null);
        applyListForServer();
    }

    /**
     * Layers are stacked in the Stack in this order: outer frame, inner panel, close button, title
     * row, then the queue area above the scrolling troop cards.
     */
    private WidgetGroup makePnl() {
        Stack container = new Stack();
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        Image bg = new Image(UIAssetManager.getGraphics().createPatch("mainPanel"));
        container.add(new Container<>(bg).size(825, 610));

        Image bgInner = new Image(UIAssetManager.getGraphics().createPatch("text"));
        container.add(new Container<>(bgInner).size(780, 520).padBottom(8).padTop(70).padRight(8).padLeft(8));

        MyGameTextButton b1 = new MyGameTextButton("X", SkinStyle.red);
        b1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // When the tutorial points at the exit button, its target is cleared and the next
                // tutorial step is checked before the panel closes.
                if (PointerTutorial.pointerEnum == PointerEnum.EXIT_PANEL) {
                    PointerTutorial.targetActor = null;
                    UIStage.instance.tutorialListener.checkToFireTutorial();
                }


                onExitClicked();
            }
        });
        PointerTutorial.registerActorsPointer(PointerEnum.EXIT_PANEL, b1, true);


        container.add(new Container<>(b1).size(60, 60).padTop(20).padLeft(13).align(Align.topLeft));


        //title
        Table horizontalGroupTitle = new Table();

        MyGameTextButton leftB = new MyGameTextButton("<<", SkinStyle.DEFAULT);
        // The first maker in sorted order has no left neighbour, so << is disabled; >> is disabled
        // for the last maker in the same way.
        leftB.setDisabled(makerActors.get(0) == baseMakerActor);
        leftB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                if (!leftB.isDisabled()) {
                    // The index is read before onExitClicked removes this panel and flushes its
                    // pending troops; the neighbour's panel then opens after the camera moves to
                    // it.
                    int thisIndex = makerActors.indexOf(baseMakerActor);
                    onExitClicked();
                    BaseMakerActor makerActor = makerActors.get(thisIndex - 1);
                    moveCamTo(makerActor);
                    UIStage.instance.showTroopMaker(makerActor);
                }
            }
        });

        MyGameTextButton rightB = new MyGameTextButton(">>", SkinStyle.DEFAULT);
        rightB.setDisabled(makerActors.get(makerActors.size() - 1) == baseMakerActor);
        rightB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                if (!rightB.isDisabled()) {
                    int thisIndex = makerActors.indexOf(baseMakerActor);
                    onExitClicked();
                    BaseMakerActor makerActor = makerActors.get(thisIndex + 1);
                    moveCamTo(makerActor);
                    UIStage.instance.showTroopMaker(makerActor);
                }
            }
        });

        titleLabel = new Label("", UIAssetManager.getSkin(), defaultStyle);
        // This needs titleLabel created and fill and cap already counted by the constructor.
        changeBuildingTileWithFillAndCap();

        horizontalGroupTitle.add(leftB).size(60, 60).padRight(20);
        horizontalGroupTitle.add(titleLabel).padRight(20);
        horizontalGroupTitle.add(rightB).size(60, 60);

        container.add(new Container<>(horizontalGroupTitle).align(Align.top).padTop(20));
        VerticalGroup backLayoutTable = new VerticalGroup();
        Group groupSList = new Group();

        Group groupQList = new Group();
        // Top row of 230 holds the queue area, bottom row of 310 holds the troop card scroller.
        backLayoutTable.addActor(new Container<>(groupQList).width(800).height(230).pad(1).padTop(10));
        backLayoutTable.addActor(new Container<>(groupSList).width(780).height(310).pad(10).padTop(0));


        //Generate troops
        Group troops = new Group();
        troops.setSize(750, 310);
        troops.setPosition(10, 10, Align.bottomLeft);

        // Besides building the cards, getTroops fills typeToTroopInfo and the per-type maps that
        // addToList and changeUiGroup use later.
        HorizontalGroup troopHorizontalGroup = this.getTroops(building, this.troopEnum);
        troopHorizontalGroup.setPosition(0, 0, Align.bottomLeft);

        ScrollPane sp = new ScrollPane(troopHorizontalGroup);
        sp.setSize(750, 310);
        sp.setPosition(0, 0, Align.bottomLeft);
        troops.addActor(sp);
        groupSList.addActor(troops);

        //Generate queue
        Image bgQlist = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        bgQlist.setSize(800, 225);
        bgQlist.setPosition(0, 0, Align.bottomLeft);

        //Current make
        currentMake.setSize(160, 200);
        currentMake.setPosition(10, 10, Align.bottomLeft);
        Image currentMakeImage = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
        currentMakeImage.setSize(160, 200);
        currentMakeImage.setPosition(0, 0, Align.bottomLeft);
        currentMake.addActor(currentMakeImage);


        Group currentQueue = new Group();
        currentQueue.setSize(590, 200);
        // Right-aligned at x 770, the 590-wide queue starts at x 180, leaving room for the
        // 160-wide current-make box placed at x 10.
        currentQueue.setPosition(770, 10, Align.bottomRight);

        troopQueueHorizontalGroup = new HorizontalGroup();
        troopQueueHorizontalGroup.setPosition(0, 0, Align.bottomLeft);
        ScrollPane spQ = new ScrollPane(troopQueueHorizontalGroup);
        spQ.setSize(590, 205);
        spQ.setPosition(0, 0, Align.bottomLeft);
        currentQueue.addActor(spQ);


        groupQList.addActor(bgQlist);
        groupQList.addActor(currentQueue);
        groupQList.addActor(currentMake);


        container.add(new Container<>(backLayoutTable).fill().align(Align.top).padTop(68));


        // periodically send queued troops to the server
        this.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(10, Actions.run(new Runnable() {
            @Override
            public void run() {
                applyListForServer();
            }
        }))));
        return container;
    }

    /**
     * Builds one card per troop of the given family: portrait, info button and, for troops with a
     * current base entity, cost button, level badge and count. Each call replaces
     * mapTroopTypeToCount and adds to the other lookup maps.
     */
    public HorizontalGroup getTroops(Building building, TroopEnum troopEnum) {
        HorizontalGroup troopsGroup = new HorizontalGroup();
        List<TroopInfo> troops = CatalogUtil.getTroops(troopEnum);
        mapTroopTypeToCount = new HashMap<>();
        for (TroopInfo troopInfo : troops) {
            this.typeToTroopInfo.put(troopInfo.getEntityData().getCode(), troopInfo);
            Group troopInfoGroup = new Group();
            troopInfoGroup.setSize(160, 280);
            NinePatch patch = UIAssetManager.getGraphics().createPatch("innerBlue");
            Image currentBKImage = new Image(patch);
            currentBKImage.setSize(160, 280);
            currentBKImage.setPosition(0, 0, Align.bottomLeft);
            troopInfoGroup.addActor(currentBKImage);

            MyGameTextButton infoButton = new MyGameTextButton(
                    UIAssetManager.resourceBundle.get("bundle.info"), SkinStyle.DEFAULT);
            infoButton.setSize(150, 55);
            infoButton.setPosition(5, 13, Align.bottomLeft);
            troopInfoGroup.addActor(infoButton);
            infoButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");

                    // Opens the troop's detail panel on the same stage as this panel.
                    CharacterDetailsPanel characterDetailsPanel = new CharacterDetailsPanel(getStage().getWidth(),
                            getStage().getHeight(), troopInfo) {
                    };
                    EffectUtil.addActorEffect(characterDetailsPanel);
                    getStage().addActor(characterDetailsPanel);


                }
            });

            /**
             * Conditional to add troops to queue
             */
            float baseWidth = WorldIsometricUtil.isoBound.cellDoubleWidth * 2;
            float zoomedWidth = GamePlayGestureListener.instance.camera.zoom * baseWidth;
            ActorGestureListener detectTouchListener = new ActorGestureListener(zoomedWidth, 0.3f, 0.34f, 0.15f) {

                // True while repeated adding runs; touchUp and exit use it to decide whether to
                // stop the timer.
                public boolean longPressed = false;
                private final Vector2 tmpCoords = new Vector2();
                // One add attempt, shared by a single tap and by the repeating long-press timer.
                private final Timer.Task addToQueueTask = new Timer.Task() {
                    @Override
                    public void run() {
                        // With 15 or more troops pending, the batch is sent before adding, so this
                        // path never lets the pending list grow past 15 entries.
                        if (listForAdd.size() > 14) {
                            applyListForServer();
                        }

                        // Queue length is taken before the add, so it shows whether the maker was
                        // idle.
                        int currentInQue = 0;

                        if (baseMakerActor.getInProgressTroop() == null) {
                            currentInQue = 0;
                        } else {
                            currentInQue = baseMakerActor.getInProgressTroop().getSoldier().size;
                        }
                        boolean b = addToList(troopInfo, troopInfoGroup);
                        if (b) {

                            // If the maker's queue was empty, this troop starts production at
                            // once, so it is sent straight away instead of waiting for the batch.
                            if (currentInQue == 0) {
                                applyListForServer();
                            }

                            troopInfoGroup.addAction(Actions.sequence(
                                    Actions.scaleBy(0.07f, 0.07f, 0.05f),
                                    Actions.scaleBy(-0.07f, -0.07f, 0.05f)
                            ));
                            // The gold price depends on the queue, so its label is refreshed
                            // whenever the force-finish group exists.
                            if (grpForceFinishBtn != null) {
                                updateGoldCountStr();
                            }
                        }// could not add: stop repeating
                        else {
                            longPressed = false;
                            addToQueueTask.cancel();
                        }
                    }
                };

                @Override
                public boolean handle(Event e) {
                    boolean handle = super.handle(e);

                    if (e instanceof InputEvent) {
                        InputEvent event = (InputEvent) e;
                        event.toCoordinates(event.getListenerActor(), tmpCoords);
                        InputEvent.Type type = event.getType();
                        if (type == InputEvent.Type.exit) {
                            exit(event, tmpCoords.x, tmpCoords.y, event.getPointer(), event.getRelatedActor());
                        }
                    }

                    return handle;
                }

                private void exit(InputEvent event, float x, float y, int pointer, Actor relatedActor) {
                    // Sliding off the card during a long press acts like lifting the finger, which
                    // stops the repeating add.
                    if (longPressed) {
                        touchUp(event, x, y, event.getPointer(), event.getButton());
                    }
                }

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    // A tap makes one add attempt and plays a slightly slower bounce on top of the
                    // task's own bounce.
                    this.addToQueueTask.run();
                    troopInfoGroup.addAction(Actions.sequence(
                            Actions.scaleBy(0.07f, 0.07f, 0.07f),
                            Actions.scaleBy(-0.07f, -0.07f, 0.07f)
                    ));


                }

                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    this.longPressed = true;
                    // Starts at once and repeats every 0.12 s, about eight attempts a second,
                    // until touchUp, exit or a failed add cancels it.
                    Timer.schedule(this.addToQueueTask, 0f, 0.12f);
                    return super.longPress(actor, x, y);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (this.longPressed) {
                        this.longPressed = false;
                        this.addToQueueTask.cancel();
                    }
                    super.touchUp(event, x, y, pointer, button);
                }
            };

            // Cost button, food icon and empty count label appear only for troops with a current
            // base entity; troopCMap gets an entry only here.
            if (troopInfo.getCurrentBaseEntity() != null) {
                Image foodIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().
                        createSprite("food")));
                SkinStyle colorStyle = SkinStyle.red;
                int food = troopInfo.getCostInLvl().getFood();
                // Only food is checked: the button is green when the food cost can be paid now and
                // red otherwise, and the colour is fixed when the card is built.
                if (CatalogUtil.checkCost(new Cost(food, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L))) {
                    colorStyle = SkinStyle.green;
                }
                MyGameTextButton countLabel = new MyGameTextButton("" + troopInfo.getCostInLvl().getFood(), colorStyle);
                // The same gesture listener goes on the cost button here and, for unlocked troops,
                // on the portrait further down.
                countLabel.addListener(detectTouchListener);
                countLabel.setSize(150, 55);
                countLabel.setPosition(5, 72, Align.bottomLeft);
                troopInfoGroup.addActor(countLabel);
                troopCMap.put(troopInfo.getEntityData().getCode(), countLabel);

                foodIcon.setSize(28, 28);
                foodIcon.setPosition(15, 88, Align.bottomLeft);
                troopInfoGroup.addActor(foodIcon);

                MyGameLabel countGetLabel = new MyGameLabel("",
                        SkinStyle.DEFAULT);
                countGetLabel.setPosition(140, 100, Align.bottomRight);
                troopInfoGroup.addActor(countGetLabel);

            }

            Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(troopInfo.getEntityData().getSysName());
            // The "Unknone" sprite is used when no head sprite exists for this troop.
            if (tRegion == null) tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            SpriteDrawable drawable = new SpriteDrawable(tRegion);
            Image tImage = new Image(drawable);
            tImage.setSize(140, 140);
            tImage.setPosition(10, 132, Align.bottomLeft);
            troopInfoGroup.addActor(tImage);

            troopGMap.put(troopInfo.getEntityData().getCode(), currentBKImage);
            troopActMap.put(troopInfo.getEntityData().getCode(), tImage);


            if (troopInfo.getCurrentBaseEntity() != null) {

                Sprite sprite = UIAssetManager.getGameUI().createSprite("xp");
                SpriteDrawable xpDrawable = new SpriteDrawable(sprite)
                        .tint(new Color(Color.BLUE));
                Image bgLevel = new Image(xpDrawable);
                MyGameLabel levelLbl = new MyGameLabel(String.valueOf(troopInfo.getCurrentBaseEntity().getLevel()),
                        SkinStyle.DEFAULT);

                Stack group = new Stack();
                group.setSize(40, 40);
                group.setPosition(15, 135, Align.bottomLeft);
                group.addActor(bgLevel);
                group.addActor(levelLbl);
                troopInfoGroup.addActor(group);


                // Shown count is owned troops of this kind plus queued troops of this type in
                // every maker: 3 owned and 2 queued gives "x5", and a total of 0 leaves the label
                // empty.
                int count = troopInfo.getCurrentBaseEntity().getCount();

                for (InProgressSoldier inProgressTroop : WorldScreen.instance.gameInfo.inProgressTroops) {
                    for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {
                        if (inQueueTroop.getType() == troopInfo.getTroop().getType())
                            count++;
                    }
                }
                String strCount = "";
                if (count > 0) {
                    strCount = "x" + count;
                }

                MyGameLabel countLabel = new MyGameLabel(strCount,
                        SkinStyle.DEFAULT);

                countLabel.setPosition(15, 275, Align.topLeft);
                troopInfoGroup.addActor(countLabel);

                mapTroopTypeToCount.put(troopInfo.getTroop().getType(), countLabel);
            }


            // A troop that needs a higher maker level gets a black portrait under a 70% dark
            // overlay, and its portrait gets no listener.
            if (troopInfo.getMinTroopMakerLvl() > this.building.getLevel().intValue()) {
                tImage.setColor(Color.BLACK);
                NinePatch greenPatch = UIAssetManager.getGraphics().createPatch("innerGreen");
                Image desImage = new Image(greenPatch);
                desImage.setSize(160, 280);
                desImage.setPosition(0, 0, Align.bottomLeft);
                desImage.setColor(0, 0, 0, 0.7f);// all the colors are multiplied
                troopInfoGroup.addActor(desImage);


            } else {
                tImage.addListener(detectTouchListener);
                // The tutorial pointer is registered on the portrait only when the tutorial target
                // is a soldier maker.
                if (PointerTutorial.targetActor instanceof SolderMakerActor)
                    PointerTutorial.registerActorsPointer(PointerEnum.CLICK_SOLDIER_BUT, tImage, true);
            }
            // Centre origin makes the scale bounce grow from the middle of the card.
            troopInfoGroup.setOrigin(Align.center);
            troopsGroup.addActor(new Container<>(troopInfoGroup).padRight(5));
        }
        return troopsGroup;
    }

    /**
     * Groups consecutive queue entries of the same type in order: a queue of A, A, B, A yields
     * A×2, B×1, A×1. An absent or empty queue gives an empty list. Types are resolved through
     * typeToTroopInfo.
     */
    private List<TroopQueue> makeTroopQueueList() {
        ArrayList<TroopQueue> list = new ArrayList<>();
        if (baseMakerActor.getInProgressTroop() != null) {
            TroopQueue current = null;
            for (InQueueTroop inQueueTroop : baseMakerActor.getInProgressTroop().getSoldier()) {
                if ((current == null) || (current.troopInfo.getEntityData().getCode() != inQueueTroop.getType())) {
                    current = new TroopQueue();
                    list.add(current);
                    current.troopInfo = typeToTroopInfo.get(inQueueTroop.getType());
                }
                current.count++;
            }
        }

        return list;
    }

    /**
     * Title reads name, ") ", cap, "/", fill, " ( ": with cap 40 and fill 25 it shows "<name>)
     * 40/25 ( ".
     */
    private void changeBuildingTileWithFillAndCap() {
        String buildingName = GameCatalog.getInstance().getLocalName(GameCatalog.getInstance().getSysName(building.getType()))
                + ") "
                + cap + "/" + fill + " ( ";
        this.titleLabel.setText(buildingName);
    }

    /**
     * Returns true only when the troop fits in free space and its cost is paid; it then updates
     * the maker's queue, the pending batch, fill and the UI. Space is checked before any charge:
     * fill 38, cap 40 and a 3-cell troop give 41 > 40, so nothing is paid.
     */
    private boolean addToList(TroopInfo troopInfo, Group troopInfoGroup) {
        boolean added;
        if ((this.fill + troopInfo.getEntityData().getCellCount().intValue()) <= this.cap) {
            boolean payCost = CatalogUtil.payCost(troopInfo.getCostInLvl());
            if (payCost) {
                InProgressSoldier inProgressSoldier = this.baseMakerActor.getInProgressTroop();
                boolean isActive = true;
                // No in-progress record means the maker is idle. A new record is created, dated,
                // attached to the maker and added to the global list, and isActive false makes the
                // maker start its timer below.
                if (inProgressSoldier == null) {
                    inProgressSoldier = new InProgressSoldier();
                    inProgressSoldier.setStartDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
                    inProgressSoldier.setSoldierMaker(this.baseMakerActor.model.getId());
                    inProgressSoldier.setSoldier(new Array<InQueueTroop>());
                    this.baseMakerActor.initInProgressTroops(inProgressSoldier);
                    WorldScreen.instance.gameInfo.inProgressTroops.add(inProgressSoldier);
                    isActive = false;
                }
                // Queue id comes from the low bits of a random UUID, and a negative value is
                // negated. The same id goes into listForAdd, so the make request and a later
                // cancel name the same troop.
                long id = UUID.randomUUID().getLeastSignificantBits();
                if (id < 0) id = -id;
                InQueueTroop inQueueTroop = new InQueueTroop();

                inQueueTroop.setId(id);
                inQueueTroop.setType(troopInfo.getTroop().getType());
                // Stored time is whole seconds, from the troop's milliseconds divided by 1000.
                inQueueTroop.setTime(troopInfo.getCostInLvl().getTimeInMill() / 1000L);
                inProgressSoldier.getSoldier().add(inQueueTroop);

                listForAdd.add(new TroopTempReq(id, troopInfo));

                this.fill = this.fill + troopInfo.getEntityData().getCellCount().intValue();
                changeBuildingTileWithFillAndCap();

                // For the first troop in an idle maker, the maker enters active mode with 0
                // elapsed and this troop's time, runs a TroopRunnable, and the panel shows its
                // current-make widgets.
                if (!isActive) {
                    SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().
                            getSpriteCharacterHead(troopInfo.getEntityData().getSysName()));
                    this.baseMakerActor.gotoActiveMode(0L,
                            troopInfo.getCostInLvl().getTimeInMill() / 1000L,
                            new TroopRunnable(this.baseMakerActor, troopInfo.getTroop()), icon);
                    currentMakeCreate();

                }

                // Queue length changed, so the maker's time bar text and the queue strip are
                // rebuilt.
                this.baseMakerActor.timeBar.textLabel.setText(this.baseMakerActor.activeModeTimeBarDesc());
                changeUiGroup();
                updateTroopCount(troopInfo);
                added = true;

            } else {
                // Payment failed: the card background, portrait and cost button turn red, looked
                // up here by troop type.
                Image currentBKImage = this.troopGMap.get(troopInfo.getTroop().getType());
                currentBKImage.setColor(Color.RED);
                Image tImage = this.troopActMap.get(troopInfo.getTroop().getType());
                tImage.setColor(Color.RED);
                MyGameTextButton buttonT = this.troopCMap.get(troopInfo.getTroop().getType());
                buttonT.setStyle(GameSkinProviderFa.getInstance().getSkin().get(SkinStyle.red.name(), TextButton.TextButtonStyle.class));
                added = false;
            }
        } else {
            // No free space: false is returned with no charge and no visual change.
            added = false;
        }
        return added;
    }

    /**
     * Recomputes the owned-plus-queued count for one troop kind in the same way the card does; it
     * does nothing when the kind has no count label or the global queue list is null.
     */
    private void updateTroopCount(TroopInfo troopInfo) {
        MyGameLabel countLabel = this.mapTroopTypeToCount.get(troopInfo.getTroop().getType());
        if (countLabel != null) {
            int count = troopInfo.getCurrentBaseEntity().getCount();

            if (WorldScreen.instance.gameInfo.inProgressTroops != null) {
                for (InProgressSoldier inProgressTroop : WorldScreen.instance.gameInfo.inProgressTroops) {
                    for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {
                        if (inQueueTroop.getType() == troopInfo.getTroop().getType())
                            count++;
                    }
                }

                String strCount = "";
                if (count > 0) {
                    strCount = "X" + count;
                }
                countLabel.setText(strCount);
            }
        }
    }

    /**
     * Sends all pending troops as one make request for this maker, dated at the first, oldest
     * pending entry, then empties the list; with nothing pending it does nothing. The method is
     * synchronized, so two flushes on this panel can't interleave.
     */
    private synchronized void applyListForServer() {
        if (listForAdd.size() > 0) {
            String serverMakeDate = TimeUtil.convertToServerDate(listForAdd.get(0).makeDate);
            SolderMakeRequest solderMakeRequest = new SolderMakeRequest();
            solderMakeRequest.setSessionId(UserData.getSessionId());
            solderMakeRequest.setEntityId(baseMakerActor.getModel().getId());
            solderMakeRequest.setDate(serverMakeDate);
            for (TroopTempReq troopTempReq : listForAdd) {
                TroopReq troopReq = new TroopReq();
                troopReq.setId(troopTempReq.id);
                troopReq.setType(troopTempReq.troopInfo.getTroop().getType());
                solderMakeRequest.getTroops().add(troopReq);
            }

            // Replies go to the shared default callback; the list is cleared right after the call,
            // not when the reply arrives.
            GameService.makeSoldier(solderMakeRequest, DefaultICallbackService.getInstance());
            listForAdd.clear();
        }


    }

    /**
     * Asks the server to cancel one queued troop by the id given to it in addToList.
     */
    private void callRemoveService(InQueueTroop inQueueTroop) {
        CancelMakeTroopRequest cancelMakeTroopRequest = new CancelMakeTroopRequest();
        cancelMakeTroopRequest.setSessionId(UserData.getSessionId());
        cancelMakeTroopRequest.setId(inQueueTroop.getId());
        GameService.cancelMakeTroop(cancelMakeTroopRequest, DefaultICallbackService.getInstance());
    }

    /**
     * Rebuilds the queue strip from the maker's current queue: one card per run of same-type
     * troops, with count, portrait, optional level badge and a remove button. It runs after every
     * add, removal and force finish.
     */
    public void changeUiGroup() {

        troopQueueHorizontalGroup.clear();
        troopQueueList.clear();
        troopQueueList.addAll(makeTroopQueueList());

        int nextGroupIndex = 0;
        for (TroopQueue troopQueue : troopQueueList) {
            // Running total of counts, so each run's last queue index is this total minus one:
            // runs A×2 and B×3 give indices 1 and 4.
            nextGroupIndex += troopQueue.count;
            TroopInfo troopInfo = troopQueue.troopInfo;

            Group troopInfoGroup = new Group();
            troopInfoGroup.setSize(160, 190);

            Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerGreen"));

            currentBKImage.setSize(160, 185);
            currentBKImage.setPosition(0, 0, Align.bottomLeft);
            troopInfoGroup.addActor(currentBKImage);

            String countStr = troopQueue.count + "";
            MyGameLabel countLabel = new MyGameLabel(countStr, SkinStyle.DEFAULT);
            countLabel.setPosition(140, 5, Align.bottomRight);
            troopInfoGroup.addActor(countLabel);

            Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(troopInfo.getEntityData().getSysName());
            if (tRegion == null) tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            Image tImage = new Image(new SpriteDrawable(tRegion));
            tImage.setSize(150, 150);
            tImage.setPosition(5, 40, Align.bottomLeft);

            // index of the last troop of this group in the in-progress queue
            int currentGroupIndex = nextGroupIndex - 1;
            troopInfoGroup.addActor(tImage);

            MyGameTextButton btnRemoveFromQueue = new MyGameTextButton("-", SkinStyle.red);
            btnRemoveFromQueue.padBottom(25);
            // A lone troop at index 0 is the one in production, so its remove button is hidden; a
            // first run of two or more can still lose its last troop.
            btnRemoveFromQueue.setVisible(!((currentGroupIndex == 0) &&
                    (troopQueue.count == 1)));
            btnRemoveFromQueue.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    GameSoundEffectManager.play("sound/click.mp3");

                    if ((currentGroupIndex != 0) || (troopQueue.count != 1)) {
                        // Removes the last troop of this run from the maker's queue; if the queue
                        // is then empty, the record is dropped from the global list and from the
                        // maker.
                        InQueueTroop inQueueTroop = baseMakerActor.getInProgressTroop().getSoldier().removeIndex(currentGroupIndex);
                        if (baseMakerActor.getInProgressTroop().getSoldier().size == 0) {
                            WorldScreen.instance.gameInfo.inProgressTroops.removeValue(baseMakerActor.getInProgressTroop(), true);
                            baseMakerActor.initInProgressTroops(null);
                        }

                        Cost cost = typeToTroopInfo.get(inQueueTroop.getType()).getCostInLvl();
                        // Each resource in the cost is refunded except time, card and shield,
                        // clamped to the room left under that resource's cap: cap 1000, held 950
                        // and cost 100 refund 50.
                        Set<Map.Entry<ResourceType, Long>> entries = CatalogUtil.makeCostMap(cost).entrySet();
                        for (Map.Entry<ResourceType, Long> entry : entries) {
                            if ((entry.getKey() != ResourceType.time) &&
                                    (entry.getKey() != ResourceType.card) && (entry.getKey() != ResourceType.shield)) {
                                Integer cap = CatalogUtil.fetchResourceCap(entry.getKey());
                                int val = (int) entry.getValue().longValue();
                                if (cap != null) {
                                    val = Math.min(cap - CatalogUtil.fetchResourceVal(entry.getKey()), val);
                                }
                                CatalogUtil.changeResource(entry.getKey(), val);
                            }
                        }


                        // Pending adds are sent first, so the make request carrying this troop's
                        // id goes out ahead of the cancel for it.
                        applyListForServer();

                        callRemoveService(inQueueTroop);
                        changeUiGroup();
                        if (grpForceFinishBtn != null) updateGoldCountStr();
                        // Fill shrinks by the removed troop's cells, freeing that space for new
                        // troops.
                        fill = fill - troopQueue.troopInfo.getEntityData().getCellCount().intValue();
                        changeBuildingTileWithFillAndCap();
                        baseMakerActor.timeBar.textLabel.setText(baseMakerActor.activeModeTimeBarDesc());
                        updateTroopCount(troopInfo);


                    }

                }
            });

            btnRemoveFromQueue.setSize(50, 50);
            btnRemoveFromQueue.setPosition(170, 205, Align.topRight);
            troopInfoGroup.addActor(btnRemoveFromQueue);

            if (troopInfo.getCurrentBaseEntity() != null) {
                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp"))
                        .tint(new Color(Color.BLUE)));

                MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troopInfo.getCurrentBaseEntity().getLevel()),
                        SkinStyle.DEFAULT);

                Stack group = new Stack();
                group.setSize(40, 40);
                group.setPosition(15, 40, Align.bottomLeft);
                group.addActor(bgXp);
                group.addActor(xpLbl);
                troopInfoGroup.addActor(group);
            }

            troopQueueHorizontalGroup.addActor(new Container<>(troopInfoGroup).padRight(5).padTop(13));
        }
    }

    /**
     * Shows or clears the current-make widgets according to the maker's state. When the maker is
     * active, this adds a timer bar with the in-production troop's icon and name, plus a gold
     * force-finish button. Otherwise it removes them and clears both fields.
     */
    public void currentMakeCreate() {
        if (baseMakerActor.statusEnum == StatusEnum.inActive) {
            Runnable runnable = new TroopPanelRunnable(TroopMakerPanel.this);


            // While active, the maker's runnable is cast to TroopRunnable; its troop type picks
            // the icon and the name.
            int type = ((TroopRunnable) baseMakerActor.runnable).troopModel.getType();
            SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(
                    GameCatalog.getInstance().getSysName(type)
            ));
            String desc = GameCatalog.getInstance().getLocalName(type);

            // The bar starts from the maker's own time bar values, so both show the same progress;
            // TroopPanelRunnable receives this panel.
            timeRightIconBar = new TimeRightIconBar(
                    baseMakerActor.timeBar.val,
                    baseMakerActor.timeBar.max,
                    140,
                    runnable, icon, desc);

            timeRightIconBar.setPosition(10, 25);
            // Bar width is scaled by Constants.r.
            timeRightIconBar.barWidth *= Constants.r;
            currentMake.addActor(timeRightIconBar);

            grpForceFinishBtn = new Group();

            grpForceFinishBtn.setSize(140, 100);
            grpForceFinishBtn.setPosition(10, 90, Align.bottomLeft);

            MyGameTextButton gold = new MyGameTextButton("", SkinStyle.greensmall);
            gold.setSize(140, 100);

            gold.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");

                    // Force finish runs only when held gold covers the current price. Pending
                    // troops are sent first, and the callback rebuilds the queue strip and the
                    // current-make area once the maker finishes.
                    if (getGoldCount() <= WorldScreen.instance.gameInfo.resources.getGold().intValue()) {
                        applyListForServer();
                        baseMakerActor.forceFinish(new Runnable() {
                            @Override
                            public void run() {
                                changeUiGroup();
                                currentMakeCreate();
                            }
                        }, false);
                    } else {
                        // Otherwise a resource-not-enough message is dispatched through the
                        // message manager.
                        MessageManager.getInstance().dispatchMessage(
                                65,
                                UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    }
                }
            });
            grpForceFinishBtn.addActor(gold);

            MyGameLabel forceFinish = new MyGameLabel(
                    UIAssetManager.resourceBundle.get("forceFinish"), SkinStyle.DEFAULT);
            forceFinish.setPosition(70, 90, Align.top);
            // Label and icon ignore touches, so taps reach the gold button underneath.
            forceFinish.setTouchable(Touchable.disabled);
            grpForceFinishBtn.addActor(forceFinish);


            Image image = new Image(goldIcon);
            image.setSize(40, 40);
            image.setPosition(20, 25, Align.left);
            image.setTouchable(Touchable.disabled);
            grpForceFinishBtn.addActor(image);

            lblGoldCount = new MyGameLabel(String.valueOf(getGoldCount()), SkinStyle.DEFAULT);
            lblGoldCount.setPosition(70, 25, Align.left);
            grpForceFinishBtn.addActor(lblGoldCount);

            currentMake.addActor(grpForceFinishBtn);

        } else {
            // Maker not active: widgets are removed and both fields nulled, which also stops gold
            // label updates.
            if (this.grpForceFinishBtn != null) this.grpForceFinishBtn.remove();
            if (this.timeRightIconBar != null) this.timeRightIconBar.remove();
            this.grpForceFinishBtn = null;
            this.timeRightIconBar = null;

        }

    }

    /**
     * Needs lblGoldCount, so callers check that grpForceFinishBtn is non-null first.
     */
    private void updateGoldCountStr() {
        lblGoldCount.setText(String.valueOf(getGoldCount()));
    }

    /**
     * Price sums the whole seconds of every queued troop and converts them to gold with
     * calcNipRequiredFor. Each troop's time is cut to whole seconds before multiplying: 3 troops
     * at 20000 ms and 2 at 1500 ms give 60 + 2 = 62 s.
     */
    private int getGoldCount() {
        int time = 0;
        for (TroopQueue troopQueue : troopQueueList) {
            time += troopQueue.troopInfo.getCostInLvl().getTimeInMill() / 1000L * troopQueue.count;
        }

        return CatalogUtil.calcNipRequiredFor(ResourceType.time, time);
    }

    /**
     * One unsent troop: its queue id, its kind and the local time it was queued, which dates the
     * batch it is sent in.
     */
    static class TroopTempReq {
        public long makeDate;
        public long id;
        public TroopInfo troopInfo;

        public TroopTempReq() {
            makeDate = TimeUtil.currentTimeMillis();
        }

        public TroopTempReq(long id, TroopInfo troopInfo) {
            this();
            this.id = id;
            this.troopInfo = troopInfo;
        }
    }

    /**
     * One run of consecutive same-type troops in the maker's queue, with its length.
     */
    public static class TroopQueue {
        public TroopInfo troopInfo;
        public int count;
    }
}
