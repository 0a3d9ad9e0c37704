/*
 * Runs the attack-phase HUD for a raid: the troop bars, timers, stars and percentage display, and
 * the logic that turns taps on the map into dropped troops. The constructor builds the widgets
 * through init() and starts a 30-second countdown; in act(), reaching that limit calls
 * gotoStartAttack(), which extends the limit to 240 seconds. Troops come from two bars: the outer
 * bar is filled from the attacker's troops, heroes, clan soldiers and carts, and the inner bar
 * gains entries through addToInnerTroop(). A tap on a card sets troopSelect or selectedDrppable
 * plus releaseIn, and releaseTroop() uses that state. onDeadCharacterOrBuilding(), the time limit
 * and fireEndAttack() all end in gotoFinishAttack(), while replay mode drives the same paths from
 * recorded events.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CardFlagActor;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TrapBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.DumyCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.EventModel;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.replay.IExecuteReplay;
import com.telvatro.game.xaravan.gamePlay.stage.attack.replay.ReplayExecuteFactory;
import com.telvatro.game.xaravan.gamePlay.stage.cart.CartDroppableEffect;
import com.telvatro.game.xaravan.gamePlay.stage.cart.CartFactory;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.gamePlay.ui.ResRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.SelectBadgeComponent;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NormalModeShabikhon extends BaseMode {
    /**
     * Padding in stage units between the HUD and the screen edges; several offsets are multiples
     * of it, for example the end-attack button sits margin * 10 = 100 below the top.
     */
    private static final float margin = 10;
    /**
     * The three releaseIn values: IN_VILLAGE makes releaseTroop() take a troop from the inner bar,
     * and ABILITY_FLAG is set when the clan card is chosen. Any value other than IN_VILLAGE sends
     * the drop to releaseTroopOutHome().
     */
    public final int IN_VILLAGE = 0;
    private final int OUT_VILLAGE = 1;
    public final int ABILITY_FLAG = 2;
    private final SpriteDrawable foodIcon;
    private final WidgetGroup group;
    /**
     * Seeded with the player's user id in the constructor, so the same user gets the same sequence
     * of drop offsets in every session.
     */
    public Random random;
    /**
     * Bounds for the random drop offset: each offset is random.nextFloat() * xO - xOT, which lies
     * in [-xOT, xO - xOT). With xO = 2 * xOT this is symmetric, e.g. a half cell width of 60 gives
     * xO = 20, xOT = 10 and offsets in [-10, 10).
     */
    public float xO, yO;
    public float xOT, yOT;
    private ScreenModeEnum screenModeEnum;
    /**
     * Stage size divided by the ratio from BaseMode; every HUD position is computed in this scaled
     * space.
     */
    private float w;
    private float h;
    private MyGameTextButton cancelButton;
    private Group timeGroup;
    private HorizontalGroup starsHg;
    private SpriteDrawable stardrawable;
    private SpriteDrawable stardrawableKhali;
    private MyGameLabel timeLabel;
    private MyGameLabel darsadTakhrib;
    public AttackShabikhonScreen shabikhonScreen;
    private MyGameTextButton gotoOut, gotoIn, endAttackButton;
    private ScrollPane sp;
    private ScrollPane sp2;
    public ClanHelpTroops clanHelpDroppable;
    private Container<Stack> choseTargetInfo;
    /**
     * Seconds since the timer label was last refreshed. Values of 0.2 or more trigger a refresh,
     * so setting it to 1 forces an update on the next frame.
     */
    private float lastRefresh = 1;
    private ImageButton nextBtn;
    private boolean inAttack = false;
    /**
     * Deadline in epoch milliseconds, used in two phases: before the attack it ends the 30-second
     * countdown (set in init()), and during the attack it ends the 240-second limit (set in
     * gotoStartAttack()).
     */
    private long limitTime = TimeUtil.currentTimeMillis();
    /**
     * Stays true until the attack timer first turns red, so the red color and the pulsing
     * animation are applied only once.
     */
    private boolean isNotRed = true;
    /**
     * Troops waiting in the inner bar, keyed by troop type. An entry is removed when its list
     * empties in releaseTroopInHome(), so later arrivals of that type rebuild the card in
     * addToInnerTroop().
     */
    private Map<Integer, List<BaseTroop>> troopInHomeMap = new HashMap<Integer, List<BaseTroop>>();
    /**
     * Count labels of the outer bar cards, keyed by troop type and updated when a troop of that
     * type is dropped.
     */
    private final Map<Integer, MyGameLabel> countMap = new HashMap<Integer, MyGameLabel>();
    Set<TrapBuildingActor> activeTrap = new HashSet<TrapBuildingActor>();
    /**
     * Per totem type, the summed power of totems with strength below 100, filled once in init().
     */
    public HashMap<Integer, Integer> totemsMap = new HashMap<Integer, Integer>();
    public List<CharacterSupport> attackerList = new ArrayList<CharacterSupport>();
    public List<CharacterSupport> defenderList = new ArrayList<CharacterSupport>();
    private final Map<Integer, Image> innerTroopImageMap = new HashMap<Integer, Image>();
    private final Map<Integer, MyGameLabel> innerTroopLabelCountMap = new HashMap<Integer, MyGameLabel>();
    /**
     * Inner bar cards by troop type, used to reset their scale and to remove a card when its last
     * troop is dropped.
     */
    private final Map<Integer, Group> backgroundTroopPanelInMap = new HashMap<Integer, Group>();
    /**
     * Troops still available in the outer bar, by type. A type is removed when its count reaches
     * 0, so size == 0 means the outer bar has no troops left for onDeadCharacterOrBuilding().
     */
    private final IntMap<Integer> troopOutTypeRemainingCount = new IntMap<Integer>();
    /**
     * Outer bar cards by troop type, plus the buttons of ability characters under their type +
     * 10000, so both kinds of entry can share the map without clashing.
     */
    public final Map<Integer, Group> backgroundTroopPanelOutMap = new HashMap<Integer, Group>();
    private MyGameLabel outHint, inHint;
    /**
     * Sends the attack events every 10 seconds while an attack is live; it is scheduled in
     * gotoStartAttack() and cancelled when the attack is broken off or finished.
     */
    private Timer.Task sendEventsTask;

    private HorizontalGroup outerTroopHorizontalGroup, innerTroopHorizontalGroup;

    public Troop troopSelect;
    public DroppableEffect selectedDrppable;
    /**
     * Which bar the current selection came from; compared with IN_VILLAGE in releaseTroop().
     */
    public int releaseIn;
    private Stack findTarget;

    /**
     * shabikhonScreen is assigned before init() because init() and the helpers it calls read that
     * screen's models and mode throughout.
     */
    public NormalModeShabikhon(float stageWidth, float stageHeight, ScreenModeEnum screenModeEnum) {
        super(stageWidth, stageHeight);
        random = new Random(WorldScreen.instance.gameInfo.userInfo.getUserId());
        foodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food"));
        group = new WidgetGroup();
        sendEventsTask = new Timer.Task() {
            @Override
            public void run() {
                // Only these three modes report events, so a self test or a replay never sends any
                // from this task.
                if (shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackShabikhon) ||
                        shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackTournament) ||
                        shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackRevenge)
                ) {
                    AttackResultInfo attackResultInfo = shabikhonScreen.attackResultInfo;
                    UIStageAttackShabikhon.instance.onReleaseEvents(attackResultInfo);
                }
            }
        };
        // Each drop offset stays within a sixth of a half cell either side of the tap point (see
        // xO).
        xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3;
        yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3;
        xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6;
        yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6;
        this.screenModeEnum = screenModeEnum;
        w = stageWidth / ratio;
        h = stageHeight / ratio;
        // WorldScreen.instance must already be an AttackShabikhonScreen here, or the cast throws a
        // ClassCastException.
        shabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;
        init();
    }


    /**
     * Removes a dead character or building from the attacker list and from every favorite and
     * target list, and counts the targets that remain. The attack ends when no targets remain,
     * when the percentage reaches 100, or when no troops are left to drop or alive. Since && binds
     * tighter than ||, the three troop checks together form the third condition.
     */
    public void onDeadCharacterOrBuilding(CharacterSupport characterSupport) {
        attackerList.remove(characterSupport);
        for (List<CharacterSupport> objectActors : shabikhonScreen.attackerModel.attackerFavoriteInnerMap.values()) {
            objectActors.remove(characterSupport);
        }

        for (List<CharacterSupport> objectActors : shabikhonScreen.attackerModel.attackerFavoriteMap.values()) {
            objectActors.remove(characterSupport);
        }


        int remaining = 0;
        for (List<CharacterSupport> objectActors : shabikhonScreen.attackerModel.attackerTargetMap.values()) {
            objectActors.remove(characterSupport);
            remaining += objectActors.size();
        }

        // The percentage is read from the shared AttackResultInfo and is computed there, not here.
        int percent = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo.getPercent();

        int troopsInHome = 0;
        for (List<BaseTroop> troopList : troopInHomeMap.values()) {
            troopsInHome += troopList.size();
        }

        if (
                remaining == 0 ||
                        percent == 100 ||
                        troopOutTypeRemainingCount.size == 0 && troopsInHome == 0 && attackerList.isEmpty()
        ) {
            gotoFinishAttack();
        }

        darsadTakhrib.setText(percent + "%");
        updateStars();
    }

    /**
     * Rebuilds the three star images: the first getStarReached() are filled and the rest empty.
     * For example, 2 stars reached gives star, star, starKhali.
     */
    private void updateStars() {
        starsHg.clear();
        for (int i = 0; i < 3; i++) {
            if (i < ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo.getStarReached())
                starsHg.addActor(new Image(stardrawable));
            else
                starsHg.addActor(new Image(stardrawableKhali));
        }
    }

    /**
     * Acts only while getStartMills() is null, so a call after the start has been recorded does
     * nothing; synchronized keeps two concurrent callers from both starting the attack.
     */
    public synchronized void gotoStartAttack() {
        AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo;
        if (attackResultInfo.getStartMills() == null) {
            // The HTTP queue is expected to be empty when the attack starts. Any leftover requests
            // are listed in the report, then the queue is reset so the attack can continue.
            if (HttpServiceQueue.getInstance().getCount() > 0) {
                StringBuilder sb = new StringBuilder("");
                for (String item : HttpServiceQueue.getInstance().inQueueList()) {
                    sb.append(", ").append(item);
                }
                String items = sb.toString();
                if (sb.length() > 0) {
                    // Strips the leading ", " from the joined list; for example, queued items a
                    // and b give ", a, b", which becomes "a, b".
                    items = items.substring(2);
                }
                String msg = "queue must be empty but have:" + HttpServiceQueue.getInstance().getCount() + "\t details:" + items;
                HttpServiceQueue.getInstance().reset();
                CommonUtil.sendErrorToServer(new IllegalStateException(msg), "on StartAttack when Q");
            }
            GameMusicManager.playAttackMusic();
            limitTime = TimeUtil.currentTimeMillis();
            // The attack lasts 240 seconds from now; act() calls gotoFinishAttack() once this
            // deadline passes.
            limitTime += 1000 * 240L;
            // Setting inAttack switches act() from the countdown to the attack limit and lets
            // changeTimeLabel() turn the timer red.
            inAttack = true;
            if (findTarget != null) findTarget.remove();
            MessageManager.getInstance().dispatchMessage(3005);

            MessageManager.getInstance().dispatchMessage(999);

            if (choseTargetInfo != null) {
                choseTargetInfo.remove();
            }


            cancelButton.remove();
            starsHg.setVisible(true);
            darsadTakhrib.setVisible(true);

            endAttackButton.setVisible(true);
            // Event sending starts only after the UI stage has handled the start: the first run
            // comes 0.2 seconds later, then one run every 10 seconds.
            UIStageAttackShabikhon.instance.onStartAttack(shabikhonScreen.screenModeEnum,new Runnable() {
                @Override
                public void run() {
                    Timer.schedule(sendEventsTask, .2f, 10.0f);
                }
            });
        }
    }

    /**
     * Stops event sending, takes this HUD off the stage and covers the UI stage with a full-screen
     * dialog image while the next opponent is being looked up.
     */
    void gotoBreakAttack() {
        sendEventsTask.cancel();
        MessageManager.getInstance().dispatchMessage(3004);

        remove();
        Image modal = new Image(UIAssetManager.graphics.createPatch("dialog"));
        modal.setFillParent(true);
        shabikhonScreen.uiStage.addActor(modal);
    }

    /**
     * The getParent() check lets this run only once: remove() detaches the HUD, so later calls
     * from the timer or further deaths do nothing.
     */
    private void gotoFinishAttack() {
        if (getParent() != null) {
            deselectAllMenu();
            sendEventsTask.cancel();
            MessageManager.getInstance().dispatchMessage(3004);
            UIStageAttackShabikhon.instance.onEndAttack(shabikhonScreen.screenModeEnum);
            remove();
        }
    }


    private void init() {
        // The cup win and lose panel is built only in modes other than self test and tournament,
        // so choseTargetInfo stays null in those two modes.
        if (!shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackSelfTest) && !shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackTournament)) {
            Table vr = new Table().align(Align.topLeft);
            vr.add(new Label(UIAssetManager.resourceBundle.get("bundle.winAttack"), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase())).left().expandX();
            vr.add(new Label("+" + WorldScreen.instance.gameInfo.userInfo.getGainCup(), UIAssetManager.getSkin(), SkinStyle.green.name()));
            vr.add(new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon")))).width(30).height(30).row();

            vr.add(new Label(UIAssetManager.resourceBundle.get("bundle.looseAttack"), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase())).left().expandX();
            vr.add(new Label("-" + WorldScreen.instance.gameInfo.userInfo.getLoseCup(), UIAssetManager.getSkin(), SkinStyle.red.name()));
            vr.add(new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon")))).width(30).height(30).row();


            choseTargetInfo = new Container<Stack>(new Stack(
                    new Container(vr).background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("dialogW"))).width(250)
            )).padLeft(10).padTop(80);

            choseTargetInfo.setSize(choseTargetInfo.getPrefWidth(), choseTargetInfo.getPrefHeight());
            placeBar(choseTargetInfo, Align.topLeft);
        }

        // Placeholder text for the timer; changeTimeLabel() overwrites it on its first refresh.
        timeLabel = new MyGameLabel(TimeUtil.getSplitTime(30L), SkinStyle.NORMAL, new Color(0x270539ff));

        Resources resources = WorldScreen.instance.gameInfo.resources;
        UserInfo userInfo = WorldScreen.instance.gameInfo.userInfo;

        TextureAtlas.AtlasRegion vsFrame = UIAssetManager.getGraphics().findRegion("vsFrame");


        if (!shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackSelfTest) && !shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackTournament)) {

            SpriteDrawable woodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood"));
            SpriteDrawable stoneIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone"));
            SpriteDrawable ironIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron"));
            SpriteDrawable elixirIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir"));

            final VerticalGroup resourcesVg = new VerticalGroup().align(Align.topRight).pad(10);
            // A resource bar is shown only when its capacity is non-zero, and each bar starts full
            // because the capacity is given as both current and maximum value.
            if (resources.getCapacity_food() != 0) {
                ResRightIconBar foodResourceBar = new ResRightIconBar(resources.getCapacity_food(), resources.getCapacity_food(), resources.getCapacity_food().toString()
                        , resources.getCapacity_food().toString(), 120, new Color(0xff0000ff), foodIcon, 550, 51);
                resourcesVg.addActor(foodResourceBar);
            }

            if (resources.getCapacity_wood() != 0) {
                ResRightIconBar woodResourceBar = new ResRightIconBar(resources.getCapacity_wood(), resources.getCapacity_wood(), resources.getCapacity_wood().toString()
                        , resources.getCapacity_wood().toString(), 120, Color.valueOf("#66cc00"), woodIcon, 552, 53);
                resourcesVg.addActor(woodResourceBar);
            }

            if (resources.getCapacity_stone() != 0) {
                ResRightIconBar stoneResourceBar = new ResRightIconBar(resources.getCapacity_stone(), resources.getCapacity_stone(), resources.getCapacity_stone().toString()
                        , resources.getCapacity_stone().toString(), 120, Color.valueOf("#efd9aa"), stoneIcon, 554, 54);
                resourcesVg.addActor(stoneResourceBar);
            }

            if (resources.getCapacity_iron() != 0) {
                ResRightIconBar ironResourceBar = new ResRightIconBar(resources.getCapacity_iron(), resources.getCapacity_iron(), resources.getCapacity_iron().toString()
                        , resources.getCapacity_iron().toString(), 120, Color.valueOf("#cbd2d4"), ironIcon, 556, 56);
                resourcesVg.addActor(ironResourceBar);
            }

            if (resources.getCapacity_exir() != 0) {
                ResRightIconBar exirResourceBar = new ResRightIconBar(resources.getCapacity_exir(), resources.getCapacity_exir(), resources.getCapacity_exir().toString()
                        , resources.getCapacity_exir().toString(), 120, Color.valueOf("#70f047"), elixirIcon, 558, 58);
                resourcesVg.addActor(exirResourceBar);
            }


            resourcesVg.setPosition(w, h, Align.topRight);

            group.addActor(resourcesVg);
        }

        Image vsImage = new Image(vsFrame);
        vsImage.setSize(vsImage.getPrefWidth() * 1.2f, vsImage.getPrefHeight() * 1.2f);
        // The VS frame starts 110 units above its final spot and slides down by 100 after one
        // second (see its action below).
        vsImage.setPosition(w / 2, h - margin + 110, Align.top);

        Image attPG = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB)));
        // The two bars start 2 units wide and invisible, then fade in after 1.2 seconds and widen
        // by 350 with a bounce.
        attPG.setSize(2, vsImage.getHeight() / 1.8f);
        attPG.setPosition(w / 2, h - 23, Align.topLeft);
        attPG.getColor().a = 0;

        Image defPG = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB)));
        defPG.setSize(2, vsImage.getHeight() / 1.8f);
        // defPG is anchored by its top-right corner at the center. sizeBy grows it to the right,
        // so the parallel moveToAligned keeps its right edge at the center, and the two bars
        // spread outward in opposite directions.
        defPG.setPosition(w / 2, h - 23, Align.topRight);
        defPG.getColor().a = 0;

        attPG.addAction(Actions.delay(1.2f, Actions.parallel(
                Actions.fadeIn(0.1f)
                , Actions.sizeBy(350, 0, 0.6f, Interpolation.bounceOut)
        )));
        defPG.addAction(Actions.delay(1.2f, Actions.parallel(
                Actions.fadeIn(0.1f)
                , Actions.parallel(
                        Actions.sizeBy(350, 0, 0.6f, Interpolation.bounceOut)
                        , Actions.moveToAligned(w / 2, h - 25, Align.topRight, 0.6f, Interpolation.bounceOut)
                )
        )));

        vsImage.addAction(Actions.delay(1f, Actions.moveBy(0, -100, .35f, Interpolation.bounceOut)));

        group.addActor(attPG);
        group.addActor(defPG);
        group.addActor(vsImage);

        // The names row is 685 units wide: the defender's name is right-aligned at x 680 and the
        // attacker's is left-aligned at x 5. It fades in after 1.6 seconds, once the VS animation
        // has played.
        Group groupUser = new Group();
        groupUser.setSize(685, 50);
        groupUser.setPosition(w / 2, h - margin - 4, Align.top);


        String nameD = userInfo.getNikName();
        // Falls back to the user name when the nickname is null or empty; the attacker's label
        // below does the same.
        if (nameD == null || nameD.equals("")) {
            nameD = userInfo.getUserName();
        }

        MyGameLabel userDLabel = new MyGameLabel(nameD, SkinStyle.smalldefault);
        userDLabel.setPosition(680, 35, Align.topRight);
        groupUser.addActor(userDLabel);

        String nameA = shabikhonScreen.attackerModel.getUserInfo().getNikName();
        if (nameA == null || nameA.equals("")) {
            nameA = shabikhonScreen.attackerModel.getUserInfo().getUserName();
        }

        MyGameLabel userALabel = new MyGameLabel(nameA, SkinStyle.smalldefault);
        userALabel.setPosition(5, 35, Align.topLeft);
        groupUser.addActor(userALabel);


        groupUser.getColor().a = 0;
        groupUser.addAction(Actions.delay(1.6f, Actions.fadeIn(.3f)));

        group.addActor(groupUser);

        // The exit button is shown only before the attack; gotoStartAttack() removes it and shows
        // endAttackButton in its place.
        cancelButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        cancelButton.setSize(120, 60);
        cancelButton.setPosition(margin, h - margin, Align.topLeft);
        group.addActor(cancelButton);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                exitShabikhoon();
            }
        });

        VerticalGroup verticalGroup = new VerticalGroup();

        stardrawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        stardrawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));

        // Stars and percentage stay hidden until gotoStartAttack() makes them visible;
        // updateStars() runs here so the three empty slots give the row its size.
        starsHg = new HorizontalGroup();
        starsHg.setVisible(false);

        verticalGroup.addActor(starsHg);
        updateStars();

        verticalGroup.setSize(starsHg.getPrefWidth(), starsHg.getPrefHeight());
        verticalGroup.setPosition(margin, h - margin, Align.topLeft);

        darsadTakhrib = new MyGameLabel("0%", SkinStyle.largedefault);
        darsadTakhrib.setVisible(false);
        verticalGroup.addActor(darsadTakhrib);
        group.addActor(verticalGroup);


        endAttackButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.endAttack"), SkinStyle.red);
        endAttackButton.setSize(120, 60);
        endAttackButton.setPosition(margin, h - margin * 10, Align.topLeft);
        group.addActor(endAttackButton);
        endAttackButton.setVisible(false);

        // Outside replay mode, the end button asks for confirmation before calling
        // fireEndAttack(); in a replay it becomes an exit button instead.
        if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            endAttackButton.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("bundle.endAttackHint")
                            , shabikhonScreen.getUiStage(), new Runnable() {
                                @Override
                                public void run() {
                                    fireEndAttack();
                                }
                            }, true);
                }
            });
        } else {
            endAttackButton.setText(UIAssetManager.resourceBundle.get("bundle.exit"));

            endAttackButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    exitShabikhoon();
                }
            });
        }

        // For each totem type, adds up the power of totems whose strength is below 100. A type
        // with no actors in mapTypes would fail here, because the lookup result is used without a
        // check.
        for (Integer type : GameCatalog.typeTotems) {
            Map<Long, BaseObjectActor> longBaseObjectActorMap = AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(type);
            Integer power = 0;
            for (Map.Entry<Long, BaseObjectActor> entry : longBaseObjectActorMap.entrySet()) {
                BaseObjectActor value = entry.getValue();
                if (value.model.getStrength() < 100) {
                    power += value.model.getPower();
                }
            }

            totemsMap.put(type, power);
        }

        final Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        currentBKImage.setSize(w - margin, 144);
        currentBKImage.getColor().a = .6f;
        currentBKImage.setPosition(margin / 2, margin / 2, Align.bottomLeft);
        group.addActor(currentBKImage);

        // The outer troop bar is added to the group now, while the inner bar is only created;
        // gotoInTroop() and gotoOutTroop() swap the two scroll panes and their toggle buttons.
        outerTroopHorizontalGroup = createTroops();
        outerTroopHorizontalGroup.setPosition(0, 0, Align.left);
        sp = new ScrollPane(outerTroopHorizontalGroup);
        sp.setSize(w - margin * 7, 150);
        sp.setPosition(margin, margin + 1, Align.bottomLeft);
        gotoOut = new MyGameTextButton("<", SkinStyle.DEFAULT);
        gotoOut.setSize(60, 148);
        gotoOut.setPosition(w - margin / 2, margin * .3f, Align.bottomRight);
        gotoOut.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoOutTroop();
            }
        });
        group.addActor(sp);

        // IN HOME
        innerTroopHorizontalGroup = getInnerTroops();
        innerTroopHorizontalGroup.setPosition(0, 0, Align.left);

        sp2 = new ScrollPane(innerTroopHorizontalGroup);
        sp2.setSize(w - margin * 2, 150);
        sp2.setPosition(margin, margin + 1, Align.bottomLeft);
        sp2.setDebug(true);
        gotoIn = new MyGameTextButton(">", SkinStyle.green);
        gotoIn.setSize(60, 148);
        gotoIn.setPosition(w - margin / 2, margin * .3f, Align.bottomRight);
        gotoIn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoInTroop();
            }
        });
        // Only gotoIn is added at first, since the outer bar is the one showing; gotoOut is added
        // once the inner bar is shown.
        group.addActor(gotoIn);


        // In replay mode the recorded drops are scheduled right away (see autoAttackStart()), and
        // a replay label is added.
        if (screenModeEnum == ScreenModeEnum.attackReplayShabikhon) {
            autoAttackStart();

            MyGameLabel replayInfo = new MyGameLabel(UIAssetManager.resourceBundle.get("replayInfo"), SkinStyle.smalldefault);
            replayInfo.setPosition(300, 150);
            group.addActor(replayInfo);
        }

        timeGroup = new Group();
        timeGroup.setSize(vsImage.getWidth(), vsImage.getHeight());
        timeGroup.setPosition(w / 2, h - margin, Align.top);

        timeGroup.addActor(timeLabel);
        timeLabel.setPosition(timeGroup.getWidth() / 2, timeGroup.getHeight() / 2, Align.center);
        timeLabel.getColor().a = 0;
        timeLabel.addAction(Actions.delay(1.2f, Actions.fadeIn(.3f)));
        group.addActor(timeGroup);

        {
            long current = TimeUtil.currentTimeMillis();

            // Marks the load time and starts the 30-second countdown; when act() sees it expire,
            // it starts the attack unless an opponent search has disabled nextBtn.
            shabikhonScreen.attackResultInfo.setLoadMills(current);
            limitTime = current;

            limitTime += 1000 * 30;
        }

        placeBar(group, Align.bottomLeft);


        inHint = new MyGameLabel(UIAssetManager.resourceBundle.get("NoSoldierInVillage"), SkinStyle.DEFAULT);
        inHint.setPosition(w / 2, 50, Align.bottom);

        outHint = new MyGameLabel(UIAssetManager.resourceBundle.get("allSoldierReleased"), SkinStyle.DEFAULT);
        outHint.setPosition(w / 2, 50, Align.bottom);

        fillActiveTraps();
    }

    /**
     * Shows the outer bar and hides the inner one. The selection is cleared because a choice from
     * the other bar would send the next drop through the wrong path; the hint appears when the
     * outer bar has no cards.
     */
    private void gotoOutTroop() {
        sp2.remove();
        gotoOut.remove();
        group.addActor(sp);
        group.addActor(gotoIn);
        deselectAllMenu();
        inHint.remove();

        if (outerTroopHorizontalGroup.getChildren().size == 0) {
            group.addActor(outHint);
        }
    }

    /**
     * Mirror of gotoOutTroop(): shows the inner bar, shows inHint when it has no cards, and clears
     * the selection.
     */
    private void gotoInTroop() {
        sp.remove();
        gotoIn.remove();
        group.addActor(sp2);
        group.addActor(gotoOut);
        outHint.remove();
        if (innerTroopHorizontalGroup.getChildren().size == 0) {
            group.addActor(inHint);
        }
        deselectAllMenu();
    }

    private void exitShabikhoon() {
        // A self test runs on a temporary game state; the saved one is restored and cleared before
        // returning to the game.
        if (screenModeEnum == ScreenModeEnum.attackSelfTest) {
            LoadStage.gameInfo = LoadStage.beforeTestGameInfo;
            LoadStage.beforeTestGameInfo = null;
        }

        StartGame.game.backToGame(LoadStage.gameInfo);
    }


    /**
     * Ending the attack early counts every dropped troop type as dead by copying the dropped
     * counts over the dead counts, then finishes the attack.
     */
    private void fireEndAttack() {
        for (IntMap.Entry<Integer> entry : shabikhonScreen.attackResultInfo.getDroppedTroopsCount()) {
            shabikhonScreen.attackResultInfo.getDeadAttackerTroopsCount().put(entry.key, entry.value);
        }
        gotoFinishAttack();
    }

    /**
     * Schedules each recorded event as a delayed action on this HUD. The event map key is
     * milliseconds after the start, to which the replay's wait time is added; for example, key
     * 1500 and wait 3000 run the event after 4.5 seconds.
     */
    private void autoAttackStart() {
        float duration;
        final ReplayExecuteFactory replayExecuteFactory = new ReplayExecuteFactory(shabikhonScreen.replyModel.getAttackerData(), this);
        for (final Map.Entry<Long, List<EventModel>> listEntry : shabikhonScreen.replyModel.getEventMap().entrySet()) {
            List<EventModel> eventModels = listEntry.getValue();
            for (EventModel eventModel : eventModels) {
                final IExecuteReplay executeReplay = replayExecuteFactory.getExecutor(eventModel);
                duration = (listEntry.getKey() + shabikhonScreen.replyModel.getWaitTime()) / 1000f;
                addAction(Actions.delay(duration, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        executeReplay.execute();
                    }
                })));
            }
        }

        // The end is scheduled only when the recorded end time is under 240 seconds; otherwise the
        // attack time limit in act() ends the replay.
        if (shabikhonScreen.replyModel.getEndTime() != null) {
            duration = shabikhonScreen.replyModel.getEndTime() / 1000f;
            if (duration < 240) {
                addAction(Actions.delay(duration + shabikhonScreen.replyModel.getWaitTime() / 1000f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fireEndAttack();
                    }
                })));
            }
        }
    }

    /**
     * Adds the clan card to the outer bar when there are clan soldiers: in a replay they come from
     * the recorded data with a fixed badge, otherwise from the attacker model with the player's
     * clan badge.
     */
    private void iniClan(HorizontalGroup horizontalGroup) {
        final Array<ClanTroop> clanSoldier;
        String badge;
        if (screenModeEnum == ScreenModeEnum.attackReplayShabikhon) {
            clanSoldier = shabikhonScreen.replyModel.getAttackerClanSoldiers();
            badge = "badge_flagir";
        } else {
            clanSoldier = shabikhonScreen.attackerModel.getClanSoldier();
            badge = LoadStage.gameInfo.clanInfo.getBadge();
        }

        if (clanSoldier != null && clanSoldier.size > 0) {
            Group badgeGroup = SelectBadgeComponent.createBadgeGroup(badge, 80, 80);
            badgeGroup.setPosition(50, 78, Align.center);

            final Image currentBKImage = new Image(new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart001")));
            currentBKImage.setSize(100, 130);
            currentBKImage.setPosition(0, 0, Align.bottomLeft);

            NinePatchDrawable tRegion = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerBlue"));
            Image tImage = new Image(tRegion);
            tImage.setSize(95, 124);
            tImage.setPosition(50, 68, Align.center);

            final Group cardGroup = new Group();
            cardGroup.setSize(100, 130);

            cardGroup.setOrigin(Align.bottom);
            cardGroup.addActor(tImage);

            cardGroup.addActor(currentBKImage);
            cardGroup.addActor(badgeGroup);


            MyGameLabel countLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.clan"), SkinStyle.NORMALS, Color.WHITE);
            countLabel.setPosition(50, 9, Align.bottom);

            cardGroup.addActor(countLabel);

            // A forever-repeating loop (count -1) that turns the card orange and back to white
            // over 0.5 seconds each; a running action on the card marks it as selected.
            final RepeatAction reColorAction = new RepeatAction();
            reColorAction.setCount(-1);
            ColorAction oColorAction = new ColorAction();
            oColorAction.setDuration(.5f);
            oColorAction.setColor(Color.ORANGE.cpy());
            ColorAction wColorAction = new ColorAction();
            wColorAction.setDuration(.5f);
            wColorAction.setColor(Color.WHITE.cpy());
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(oColorAction);
            sequenceAction.addAction(wColorAction);

            reColorAction.setAction(sequenceAction);

            // The droppable is created once and reused. Its deSelect() stops the color loop and
            // resets scale and color, and deselectAllMenu() calls it whenever the selection
            // changes.
            if (clanHelpDroppable == null) {
                clanHelpDroppable = new ClanHelpTroops(clanSoldier) {
                    @Override
                    public void deSelect() {
                        currentBKImage.clearActions();
                        currentBKImage.setColor(Color.WHITE);
                        cardGroup.setScale(1);
                    }
                };
            }

            Container<Group> badgeGroupContainer = new Container<Group>(cardGroup).size(100, 130);
            clanHelpDroppable.setContainer(badgeGroupContainer);

            if (((AttackShabikhonScreen) WorldScreen.instance).screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
                cardGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // A second tap on a selected card clears the selection. A first tap clears
                        // any other selection first, so the previous droppable is deselected
                        // before this one is stored.
                        if (currentBKImage.getActions().size > 0) {
                            UIStageAttackShabikhon.instance.normalModeShabikhon.deselectAllMenu();
                            deselectAllMenu();
                        } else {
                            // cardGroup is not in either panel map, so the deselectAllMenu() call
                            // just after this line leaves its enlarged scale in place.
                            cardGroup.setScale(1.11f);
                            deselectAllMenu();

                            selectedDrppable = clanHelpDroppable;
                            releaseIn = ABILITY_FLAG;
                            currentBKImage.addAction(reColorAction);
                        }
                    }
                });
            }

            horizontalGroup.addActor(badgeGroupContainer);
        }
    }


    /**
     * Only traps in defence at full strength are collected, once, at the end of init().
     */
    private void fillActiveTraps() {
        for (TrapBuildingActor trap : WorldScreen.instance.gamePlayInfo.getTrapBuildingMap().values()) {
            if (trap.statusEnum == StatusEnum.inDefence && trap.attackModel.getEntity().getStrengthPercent() == 100) {
                activeTrap.add(trap);
            }
        }
    }


    /**
     * Puts a troop that has gone into the village onto the inner bar. The first troop of a type
     * builds the card, the count label and the click handler; later ones of the same type reuse
     * the stored label and image. The label always ends up showing the list size after the add.
     */
    public void addToInnerTroop(final BaseTroop baseCharacter) {


        final Group troopG = new Group();
        troopG.setSize(100, 130);
        troopG.setOrigin(Align.bottom);


        List<CharacterSupport> objectActors = shabikhonScreen.attackerModel.attackerFavoriteInnerMap.get(baseCharacter.troopModel.getType());


        List<BaseTroop> baseCharacters = troopInHomeMap.get(baseCharacter.troopModel.getType());
        MyGameLabel countLabel;

        if (baseCharacters == null) {
            if (sp2.getStage() != null && innerTroopHorizontalGroup.getChildren().size == 0) {
                inHint.remove();
            }
            // An ability character that is now in the village loses its outer bar button, which is
            // stored under its type + 10000.
            if (baseCharacter instanceof AbilityCharacter) {
                Group abilityGroup = backgroundTroopPanelOutMap.get(baseCharacter.getModel().getType() + 10000);
                if (abilityGroup != null) abilityGroup.remove();
            }

            baseCharacters = new ArrayList<BaseTroop>();
            troopInHomeMap.put(baseCharacter.troopModel.getType(), baseCharacters);

            Troop troop = baseCharacter.troopModel;

            // Favorites inside the village are built only if this type has none yet, and are
            // shared by every troop of the type.
            initAttackerFavoriteInner(troop, objectActors);


            final Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
            currentBKImage.getColor().a = .75f;
            currentBKImage.setSize(98, 115);
            currentBKImage.setPosition(1, 15, Align.bottomLeft);
            troopG.addActor(currentBKImage);


            backgroundTroopPanelInMap.put(baseCharacter.troopModel.getType(), troopG);


            Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(baseCharacter.troopModel.getType()));
            // Falls back to a generic sprite when the catalog has no head image for this type; the
            // same fallback is used in createTroops().
            if (tRegion == null) {
                tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }

            Image tImage = new Image(new SpriteDrawable(tRegion));
            tImage.setSize(93, 93);
            tImage.setPosition(4, 127, Align.topLeft);

            if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
                tImage.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        deselectAllMenu();
                        troopSelect = baseCharacter.troopModel;
                        releaseIn = IN_VILLAGE;
                        troopG.setScale(1.11f);
                    }


                });
            }


            troopG.addActor(tImage);

            // level badge
            Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(Color.GOLD.cpy()));

            MyGameLabel xpLbl = new MyGameLabel(String.valueOf(baseCharacter.troopModel.getLevel()), SkinStyle.smalldefault);

            Stack group = new Stack();
            group.setSize(35, 35);
            group.setPosition(-4, 134, Align.topLeft);
            group.addActor(bgXp);
            group.addActor(xpLbl);

            troopG.addActor(group);


            Image currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
            currentBKImage2.setColor(Color.SKY);
            currentBKImage2.setSize(100, 100);
            currentBKImage2.setPosition(0, 0, Align.bottomLeft);

            Container<Image> group1 = new Container<Image>(currentBKImage2).align(Align.bottomLeft).size(100, 36);
            group1.setActor(currentBKImage2);
            group1.setPosition(0, 0);

            Container<Container> imageContainer = new Container<Container>(group1).align(Align.bottomLeft).size(100, 36);
            imageContainer.setPosition(0, 1);


            troopG.addActor(imageContainer);

            // The list is still empty at this point, so a troop type shows "0x" briefly; the
            // setText after the add below corrects it to the real count, for example "1x" for the
            // first troop.
            String count;
            if (GameCatalog.getInstance().isTroop(baseCharacter.getModel().getType())) {
                count = baseCharacters.size() + "x";
            } else {
                count = "1x";
            }
            countLabel = new MyGameLabel(count, SkinStyle.smalldefault);
            countLabel.setPosition(50, 2, Align.bottom);
            troopG.addActor(countLabel);

            innerTroopHorizontalGroup.addActor(troopG);
            innerTroopLabelCountMap.put(baseCharacter.troopModel.getType(), countLabel);
            innerTroopImageMap.put(baseCharacter.troopModel.getType(), tImage);
        } else {
            countLabel = innerTroopLabelCountMap.get(baseCharacter.troopModel.getType());

            Group container = countLabel.getParent().getParent();
            if (container != null && container.getParent() == null) {
                innerTroopHorizontalGroup.addActor(container);
            }

            // Makes the card usable again in case it was greyed out and disabled when its list
            // emptied.
            Image image = innerTroopImageMap.get(baseCharacter.troopModel.getType());
            image.setColor(Color.WHITE);
            image.setTouchable(Touchable.enabled);

        }

        baseCharacter.setFavorites(objectActors);

        baseCharacters.add(baseCharacter);
        countLabel.setText(baseCharacters.size() + "x");
    }


    /**
     * Clears every selection: card scales reset to 1 in both bars, troopSelect is cleared, and any
     * selected droppable is deselected and forgotten.
     */
    public void deselectAllMenu() {
        for (Group group : backgroundTroopPanelOutMap.values()) {
            group.setScale(1.000f);
        }

        for (Group group : backgroundTroopPanelInMap.values()) {
            group.setScale(1.000f);
        }

        troopSelect = null;

        if (selectedDrppable != null) {
            selectedDrppable.deSelect();
            selectedDrppable = null;
        }
    }


    /**
     * Builds the outer bar. Troops and usable heroes get one card each with their remaining count,
     * and clan soldiers get favorite and target lists but no card of their own. The clan card and
     * cart buttons are appended last.
     */
    private HorizontalGroup createTroops() {
        List<Troop> troops = new ArrayList<Troop>();
        for (Troop troop : shabikhonScreen.attackerModel.troops.values()) {
            troops.add(troop);
        }

        addHeroes(troops);

        for (ClanTroop clanTroop : shabikhonScreen.attackerModel.getClanSoldier()) {
            Troop troop = ClanActor.makeTroop(clanTroop);
            initAttackerFavoriteTroop(troop);
            initAttackerTargetTroop(troop);
            List<CharacterSupport> objectActors = shabikhonScreen.attackerModel.attackerFavoriteInnerMap.get(troop.getType());
            initAttackerFavoriteInner(troop, objectActors);
        }

        final HorizontalGroup horizontalGroup = new HorizontalGroup().space(5).align(Align.bottomLeft);

        for (final Troop troop : troops) {
            // Types with no troops get no card and no entry in troopOutTypeRemainingCount.
            if (findTroopCount(troop) > 0) {
                final Group troopG = new Group();
                troopOutTypeRemainingCount.put(troop.getType(), findTroopCount(troop));
                troopG.setSize(100, 130);

                initAttackerFavoriteTroop(troop);

                troopG.setOrigin(Align.bottom);
                initAttackerTargetTroop(troop);


                Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
                currentBKImage.setSize(98, 115);
                currentBKImage.setPosition(1, 15, Align.bottomLeft);
                troopG.addActor(currentBKImage);

                backgroundTroopPanelOutMap.put(troop.getType(), troopG);


                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(troop.getType()));
                if (tRegion == null) {
                    tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }

                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(93, 93);
                tImage.setPosition(4, 127, Align.topLeft);

                if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
                    tImage.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            deselectAllMenu();
                            troopSelect = troop;
                            releaseIn = OUT_VILLAGE;
                            troopG.setScale(1.11f);
                        }
                    });
                }

                troopG.addActor(tImage);

                // level badge
                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(Color.GOLD.cpy()));

                MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troop.getLevel()), SkinStyle.smalldefault);

                Stack group = new Stack();
                group.setSize(35, 35);
                group.setPosition(-4, 134, Align.topLeft);
                group.addActor(bgXp);
                group.addActor(xpLbl);

                troopG.addActor(group);


                Image currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
                currentBKImage2.setColor(Color.SKY.cpy());
                currentBKImage2.setSize(100, 100);
                currentBKImage2.setPosition(0, 0, Align.bottomLeft);

                Container<Image> group1 = new Container<Image>(currentBKImage2).align(Align.bottomLeft).size(100, 35);
                group1.setActor(currentBKImage2);
                group1.setPosition(0, 0);

                Container<Container> imageContainer = new Container<Container>(group1).align(Align.bottomLeft).size(100, 35);
                imageContainer.setPosition(0, 1);


                troopG.addActor(imageContainer);


                MyGameLabel countLabel = new MyGameLabel(String.valueOf(troopOutTypeRemainingCount.get(troop.getType())) + "x", SkinStyle.smalldefault);
                countLabel.setPosition(50, 2, Align.bottom);
                troopG.addActor(countLabel);

                countMap.put(troop.getType(), countLabel);

                horizontalGroup.addActor(troopG);
            }
        }
        iniClan(horizontalGroup);
        addCarts(horizontalGroup);
        return horizontalGroup;
    }


    /**
     * Builds the favorite targets inside the village for this troop type, only when none were built yet.
     *
     * @param troop           for detect target and need favorites for this type
     * @param objectActorList the favorites already built for this type, or null
     */
    private void initAttackerFavoriteInner(Troop troop, List<CharacterSupport> objectActorList) {
        if (objectActorList == null) {
            List<CharacterSupport> favoriteInner = new ArrayList<CharacterSupport>();

            for (Integer entityType : troop.getFavoriteList()) {
                Map<Long, BaseObjectActor> actorMap = AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(entityType);

                if (actorMap != null) {
                    for (BaseObjectActor objectActor : actorMap.values()) {
                        if (objectActor instanceof Attacable && objectActor.statusEnum != StatusEnum.inDead && objectActor.getModel().getPosition().j >= WorldIsometricUtil.WorldData.cellyHomeStart) {
                            favoriteInner.add(objectActor);
                        }
                    }
                }
            }

            shabikhonScreen.attackerModel.attackerFavoriteInnerMap.put(troop.getType(), favoriteInner);
        }
    }


    /**
     * For each cart, builds a target list from all actors on the map and attaches a copy of the
     * cart's troop and a CardFlagActor place before adding its button to the bar. Scanning a
     * type's map stops at its first actor that is not Attacable.
     */
    private void addCarts(HorizontalGroup horizontalGroup) {
        for (IntMap.Entry<Troop> cart : shabikhonScreen.attackerModel.getCards().entries()) {
            CartDroppableEffect cartDroppableEffect = CartFactory.getDroppableEffect(cart.key);

            List<CharacterSupport> targetList = new ArrayList<CharacterSupport>();

            for (Map<Long, BaseObjectActor> longBaseObjectActorMap : AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.values()) {
                for (BaseObjectActor objectActor : longBaseObjectActorMap.values()) {
                    if (objectActor instanceof Attacable)
                        targetList.add(objectActor);
                    else
                        break;
                }
            }


            // If CartFactory returned null, this assert stops the call only when assertions are
            // enabled; otherwise setModel below throws a NullPointerException.
            assert cartDroppableEffect != null;
            cartDroppableEffect.setModel(GameCatalog.getInstance().copyTroop(cart.value));
            cartDroppableEffect.setTargetList(targetList);
            cartDroppableEffect.setPlace(new CardFlagActor());
            assert cartDroppableEffect != null;
            horizontalGroup.addActor(cartDroppableEffect.getButtonUIContainer(cart.key));
        }
    }


    /**
     * King and elder types always count as 1, whatever their entity count; every other type uses
     * its entity count.
     */
    private Integer findTroopCount(Troop troop) {
        GameCatalog catalog = GameCatalog.getInstance();
        boolean isKing = catalog.isKing(troop.getType());
        boolean isElder = catalog.isElder((troop.getType()));
        return !isKing && !isElder ? troop.getEntity().getCount() : Integer.valueOf(1);
    }

    /**
     * @param troop for detect target and need favorites for this type
     */
    public void initAttackerTargetTroop(Troop troop) {
        // Collects targets from every non-wall type that matches the troop's target kind, or from
        // all types when the kind is ALL. The same list is stored again after each matching type,
        // so the final entry holds targets from all of them.
        List<CharacterSupport> targetList = new ArrayList<CharacterSupport>();
        for (Integer key : AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.keySet()) {
            if (!GameCatalog.getInstance().isWall(key) && (troop.getTarget() == EntityAttackType.ALL || troop.getTarget() == GameCatalog.getInstance().getEntityType().get(key).getEntType())) {
                Map<Long, BaseObjectActor> actorMap = AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(key);

                if (actorMap != null) {
                    for (BaseObjectActor objectActor : actorMap.values()) {
                        if (objectActor instanceof Attacable)
                            if (objectActor.isAlive())
                                targetList.add(objectActor);
                            else
                                break;
                    }
                }

                shabikhonScreen.attackerModel.attackerTargetMap.put(troop.getType(), targetList);
            }
        }
    }


    /**
     * Collects favorite targets outside the village, meaning live Attacable actors with row j
     * below 36 whose type is in the troop's favorite list, and stores them by troop type.
     */
    public void initAttackerFavoriteTroop(Troop troop) {
        List<CharacterSupport> favoriteList = new ArrayList<CharacterSupport>();

        for (Integer entityType : troop.getFavoriteList()) {
            Map<Long, BaseObjectActor> actorMap = AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(entityType);

            if (actorMap != null) {
                for (BaseObjectActor objectActor : actorMap.values()) {
                    if (objectActor instanceof Attacable) {
                        if (objectActor.getModel().getPosition().j < 36 && objectActor.isAlive()) {
                            favoriteList.add(objectActor);
                        }
                    } else
                        break;
                }
            }
        }


        shabikhonScreen.attackerModel.attackerFavoriteMap.put(troop.getType(), favoriteList);
    }

    /**
     * Adds heroes that are not in progress (this check is skipped in replays) and are either a
     * king or elder at full strength, or a single unit above 0 strength. For example, a king at 80
     * percent with count 1 is still added through the second test.
     */
    private void addHeroes(List<Troop> troops) {
        GameCatalog catalog = GameCatalog.getInstance();

        if (shabikhonScreen.attackerModel.getHeros() != null)
            for (Troop troop : shabikhonScreen.attackerModel.getHeros()) {
                boolean isProcessing = false;
                if (shabikhonScreen.screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
                    for (InProgressEntity inProgressEntity : LoadStage.gameInfo.inProgressEntity) {
                        if (inProgressEntity.getId().equals(troop.getId())) {
                            isProcessing = true;
                            break;
                        }
                    }
                }

                if (!isProcessing) {

                    boolean isFullKingOrElder;
                    if ((catalog.isKing(troop.getType()) || catalog.isElder(troop.getType())) && troop.getEntity().getStrengthPercent() == 100) {
                        isFullKingOrElder = true;
                    } else {
                        isFullKingOrElder = false;
                    }

                    boolean isSingleAndLive = troop.getEntity().getStrengthPercent() > 0 && troop.getEntity().getCount() == 1;
                    if (isFullKingOrElder || isSingleAndLive)
                        troops.add(troop);


                }
            }
    }

    private HorizontalGroup getInnerTroops() {
        return new HorizontalGroup().space(5).align(Align.bottomLeft);
    }


    /**
     * Before the attack, the countdown's end starts the attack unless nextBtn has been disabled by
     * an opponent search. lastRefresh = 1 makes the timer redraw on this frame. During the attack,
     * the limit removes the timer and finishes the attack.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (!inAttack) {
            if (TimeUtil.currentTimeMillis() >= limitTime && !(nextBtn != null && nextBtn.isDisabled())) {
                onFindOpponentTimeLimitEnds();
                lastRefresh = 1;
                timeLabel.setColor(new Color(0x0e2137ff));
            }
        } else {
            if (TimeUtil.currentTimeMillis() > limitTime) {
                timeLabel.remove();
                onAttackTimeLimitEnds();
            }
        }

        changeTimeLabel(delta);
    }

    private void changeTimeLabel(float delta) {
        lastRefresh += delta;
        if (lastRefresh >= .2) {
            // Whole seconds left, displayed as remainingTime + 1. For example, 29,500 ms left
            // gives (29500 - 1) / 1000 = 29, shown as 30; once below 30 during the attack, the
            // timer turns red and pulses.
            long remainingTime = (limitTime - (TimeUtil.currentTimeMillis() + 1)) / 1000;
            if (isNotRed && remainingTime < 30 && inAttack) {

                timeLabel.setColor(new Color(0xa90000ff));
                timeGroup.setOrigin(Align.center);
                timeGroup.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                        Actions.scaleBy(.12f, .12f, .1f)
                        , Actions.scaleBy(-.12f, -.12f, .1f)
                        , Actions.scaleBy(.12f, .12f, .1f)
                        , Actions.scaleBy(-.12f, -.12f, .1f)
                        , Actions.delay(.75f)
                )));

                isNotRed = false;
            }

            timeLabel.setText(TimeUtil.getSplitTime(remainingTime + 1));
            lastRefresh = 0;
        }
    }

    private void onAttackTimeLimitEnds() {
        gotoFinishAttack();
    }


    private void onFindOpponentTimeLimitEnds() {
        gotoStartAttack();
    }


    /**
     * Drops the first waiting troop of the selected type at (x, y) inside the village. Returns
     * true only if the drop finished without an exception; with no selection or an empty list it
     * posts a message and returns false.
     */
    public boolean releaseTroopInHome(final float x, float y) {
        boolean insert = false;

        final List<BaseTroop> troops = troopSelect != null ? troopInHomeMap.get(troopSelect.getType()) : null;

        if (troops != null) {
            if (troops.size() > 0) {
                final BaseTroop baseTroop = troops.get(0);
                try {
                    // The origin and the troop's own offset are subtracted, so the actor's anchor
                    // point lands on the tap position.
                    baseTroop.setPosition(x - baseTroop.getOriginX() - baseTroop.xOffset, y - baseTroop.getOriginY() - baseTroop.yOffset);

                    baseTroop.setFavorites(shabikhonScreen.attackerModel.attackerFavoriteInnerMap.get(baseTroop.troopModel.getType()));
                    baseTroop.gotoIdleAct();
                    baseTroop.dropInHome = true;
                    float dropHeight = WorldIsometricUtil.isoBound.cellHeight;
                    // The troop is placed one cell height above its spot, falls back over 0.062
                    // seconds with a swing-out bounce, and only then asks ShabikhonAI for a
                    // target. The same sequence is used for outer drops.
                    SequenceAction sequenceAction = Actions.sequence();
                    sequenceAction.addAction(Actions.moveTo(baseTroop.getX(), baseTroop.getY() + dropHeight));
                    sequenceAction.addAction(Actions.moveTo(baseTroop.getX(), baseTroop.getY(), 0.062f, Interpolation.swingOut));
                    sequenceAction.addAction(Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ShabikhonAI.getInstance().findNewTarget(baseTroop);
                                }
                            }
                    ));

                    baseTroop.setCurrentAction(sequenceAction);

                    baseTroop.addAction(baseTroop.getCurrentAction());


                    troops.remove(baseTroop);

                    MyGameLabel countLbl = innerTroopLabelCountMap.get(baseTroop.troopModel.getType());
                    Image image = innerTroopImageMap.get(baseTroop.troopModel.getType());

                    countLbl.setText(troops.size() + "x");
                    // When the last troop of the type is gone, the card is greyed, disabled and
                    // removed, and the map entry is dropped, so the next troop of this type gets a
                    // fresh card from addToInnerTroop().
                    if (troops.size() == 0) {
                        image.setTouchable(Touchable.disabled);
                        backgroundTroopPanelInMap.get(baseTroop.troopModel.getType()).remove();
                        image.setColor(Color.BLACK);
                        troopInHomeMap.remove(troopSelect.getType());
                    }


                    DropTroopDetail dropTroopDetail = new DropTroopDetail();
                    // Time of the drop in milliseconds since the attack start. getStartMills()
                    // must already be set, because unboxing a null here throws, and the catch
                    // below then reports the drop as failed.
                    dropTroopDetail.t = TimeUtil.currentTimeMillis() - shabikhonScreen.attackResultInfo.getStartMills();
                    dropTroopDetail.id = baseTroop.sequenceId;
                    dropTroopDetail.c = baseTroop.troopModel.getType();

                    Vector2 vector2 = WorldIsometricUtil.toCellPathIndex(new Vector2(x, y));
                    dropTroopDetail.pi = vector2.x;
                    dropTroopDetail.pj = vector2.y;

                    // Offsets are stored as fractions of a cell; for example, an xOffset of 16
                    // with a cell width of 64 is saved as 0.25.
                    dropTroopDetail.ox = baseTroop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
                    dropTroopDetail.oy = baseTroop.yOffset / WorldIsometricUtil.isoBound.cellHeight;

                    shabikhonScreen.attackResultInfo.getIdToDropTroopVillage().put(baseTroop.sequenceId, dropTroopDetail);
                    baseTroop.statusEnum = StatusEnum.inAttack;

                    MessageManager.getInstance().dispatchMessage(3003, baseTroop);
                    baseTroop.addListeners();

                    GameSoundEffectManager.play("sound/POP.mp3");

                    // An ability character dropped from the village gets its ability button,
                    // stored under type + 10000, moved onto the inner bar.
                    if (baseTroop instanceof AbilityCharacter) {
                        Group removedGroup = backgroundTroopPanelOutMap.remove(baseTroop.getModel().getType() + 10000);

                        if (removedGroup != null) {
                            innerTroopHorizontalGroup.addActor(removedGroup);
                        }
                    }

                    insert = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("countOfTroopIsZero"));
            }
        } else if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("pleaseselecttroop"));
        }

        return insert;
    }

    /**
     * releaseIn is compared only with IN_VILLAGE, so OUT_VILLAGE and ABILITY_FLAG both go to
     * releaseTroopOutHome().
     */
    public boolean releaseTroop(float x, float y, Vector2 vector2) {
        return releaseIn == IN_VILLAGE ? releaseTroopInHome(x, y) : releaseTroopOutHome(x, y, vector2);

    }

    /**
     * Creates a new actor for the selected troop outside the village, or, when no troop but a
     * droppable is selected, runs that droppable at the tap. Returns true only when a troop actor
     * was created; a droppable run returns false.
     */
    public boolean releaseTroopOutHome(final float x, final float y, final Vector2 realXY) {
        boolean insert = false;

        final AttackResultInfo attackResultInfo = shabikhonScreen.attackResultInfo;
        final Troop troop = troopSelect;

        if (troop != null) {
            if (troopOutTypeRemainingCount.get(troop.getType()) > 0) {
                // The actor class comes from the catalog and must have a public (Vector2, Troop,
                // CharacterSupport, Float, Float) constructor; otherwise the reflection call
                // throws and the drop fails with a printed trace.
                Class<? extends Actor> actorClass = GameCatalog.getInstance().getActorType(troop.getEntity().getType());

                try {
                    Class<?>[] paramTypes = {Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class};

                    Constructor<? extends Actor> constructor = actorClass.getConstructor(paramTypes);
                    final Actor baseObj = constructor.newInstance(new Vector2(x, y), troop, null, (random.nextFloat() * xO - xOT), (random.nextFloat() * yO - yOT));

                    final BaseTroop baseTroop = (BaseTroop) baseObj;

                    WorldScreen.instance.gamePlayStage.addActor(baseTroop);

                    // This must run before the drop record is built, because initForOutRelease()
                    // assigns the sequenceId that the record stores.
                    initForOutRelease(attackResultInfo, troop, baseTroop);

                    DropTroopDetail dropTroopDetail = new DropTroopDetail();
                    dropTroopDetail.id = baseTroop.sequenceId;
                    dropTroopDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
                    dropTroopDetail.c = baseTroop.troopModel.getType();

                    Vector2 vector2 = WorldIsometricUtil.toCellPathIndex(new Vector2(x, y));
                    dropTroopDetail.pi = vector2.x;
                    dropTroopDetail.pj = vector2.y;

                    dropTroopDetail.ox = baseTroop.xOffset / WorldIsometricUtil.isoBound.cellWidth;
                    dropTroopDetail.oy = baseTroop.yOffset / WorldIsometricUtil.isoBound.cellHeight;

                    attackResultInfo.getIdToDropTroopOut().put(baseTroop.sequenceId, dropTroopDetail);

                    // If the drop emptied the outer bar while it was showing, switches to the
                    // inner bar.
                    if (sp.getStage() != null && outerTroopHorizontalGroup.getChildren().size == 0) {
                        gotoInTroop();
                    }

                    insert = true;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageManager.getInstance().dispatchMessage(65, "count of troop is 0!");
            }
        } else if (selectedDrppable != null) {
            if (selectedDrppable.isDroppped()) {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("pleaseselectItem"));
            } else {
                selectedDrppable.run(this, x, y, realXY);
            }
        } else if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("pleaseselecttroop"));
        }


        return insert;

    }

    /**
     * Sets up a newly created troop for the outside area: favorites and targets, attack mode, drop
     * animation, then bookkeeping. It lowers the selected type's remaining count, adds the troop
     * to attackerList, starts the attack on the first drop, assigns the next sequence id and
     * counts the drop.
     */
    public void initForOutRelease(final AttackResultInfo attackResultInfo, Troop troop, final BaseTroop baseCharacter) {
        if (baseCharacter instanceof AbilityCharacter) {
            AbilityCharacter abilityCharacter = (AbilityCharacter) baseCharacter;
            Group currentTroopGroup = abilityCharacter.getButtonUIContainer();
            outerTroopHorizontalGroup.addActor(currentTroopGroup);
            backgroundTroopPanelOutMap.put(baseCharacter.getModel().getType() + 10000, currentTroopGroup);
        }

        baseCharacter.setFavorites(shabikhonScreen.attackerModel.attackerFavoriteMap.get(troop.getType()));
        baseCharacter.setTargets(shabikhonScreen.attackerModel.attackerTargetMap.get(troop.getType()));

        baseCharacter.dropInHome = false;
        baseCharacter.gotoAttackMode();
        baseCharacter.actArrow = baseCharacter.getActArrow(new Position(20, 20), baseCharacter.getPosition());

        baseCharacter.gotoIdleAct();

        float dropHeight = WorldIsometricUtil.isoBound.cellHeight;
        SequenceAction sequenceAction = Actions.sequence();
        sequenceAction.addAction(Actions.moveTo(baseCharacter.getX(), baseCharacter.getY() + dropHeight));
        sequenceAction.addAction(Actions.moveTo(baseCharacter.getX(), baseCharacter.getY(), 0.062f, Interpolation.swingOut));
        sequenceAction.addAction(Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        ShabikhonAI.getInstance().findNewTarget(baseCharacter);
                    }
                }
        ));


        baseCharacter.setCurrentAction(sequenceAction);
        baseCharacter.addAction(baseCharacter.getCurrentAction());


        // Dummy characters and calls without a selection leave the remaining counts alone. When a
        // count reaches 0, the card and its entry are removed and troopSelect is cleared, so the
        // next tap needs a new choice.
        if (!(baseCharacter instanceof DumyCharacter) && troopSelect != null) {
            Integer troopCount = troopOutTypeRemainingCount.get(troopSelect.getType());
            if (troopCount != null) { // in case of carts
                troopCount--;
                troopOutTypeRemainingCount.put(troopSelect.getType(), troopCount);

                MyGameLabel myGameLabel = countMap.get(troop.getType());
                if (troopCount == 0) {
                    Group group = backgroundTroopPanelOutMap.get(troopSelect.getType());
                    troopOutTypeRemainingCount.remove(troopSelect.getType());
                    group.remove();
                    troopSelect = null;

                } else if (myGameLabel != null) {
                    myGameLabel.setText(troopCount + "x");
                }
            }
        }

        attackerList.add(baseCharacter);

        // The first troop dropped outside starts the attack, ending the countdown early.
        if (attackResultInfo.getStartMills() == null) {
            gotoStartAttack();
        }

        // Sequence ids rise by one on the screen for each troop, so every dropped troop gets a
        // unique id.
        shabikhonScreen.lastSequenceId++;
        baseCharacter.sequenceId = shabikhonScreen.lastSequenceId;

        // Troops placed by a cart (with a CardFlagActor place) and dummy characters are not
        // counted as dropped troops and play no sound.
        boolean isCardTroop = baseCharacter.place != null && baseCharacter.place instanceof CardFlagActor;

        if (!isCardTroop && !(baseCharacter instanceof DumyCharacter)) {
            Integer count = attackResultInfo.getDroppedTroopsCount().get(baseCharacter.getModel().getType());
            attackResultInfo.getDroppedTroopsCount().put(baseCharacter.getModel().getType(), (count == null ? 0 : count) + 1);

            GameSoundEffectManager.play("sound/POP.mp3");
        }

        MessageManager.getInstance().dispatchMessage(3003, baseCharacter);
    }


    /**
     * Adds a find-next-opponent button, only in attackShabikhon mode. It costs food based on the
     * town hall level and shows the cost in red when current food is below it.
     */
    public void makeFindNextOpponentButton(ScreenModeEnum attackType) {
        if (attackType.equals(ScreenModeEnum.attackShabikhon)) {
            findTarget = new Stack();

            int requiredFood = AttackUtil.foodRequiredForShabikhoon(LoadStage.gameInfo.getTH().getLevel());
            final ImageButton imgBtn = new ImageButton(UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
            nextBtn = imgBtn;
            imgBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // The food check runs on every tap; disabling the button then blocks repeated
                    // taps and also stops act() from auto-starting the attack while the search
                    // runs.
                    if (CatalogUtil.checkResource(ResourceType.food, requiredFood)) {

                        if (!imgBtn.isDisabled()) {
                            imgBtn.setDisabled(true);

                            gotoBreakAttack();

                            LoadStage.gameInfo.resources.setCurval_food(LoadStage.gameInfo.resources.getCurval_food() - requiredFood);

                            // A one-element array holds the result, because the callback and the
                            // polling runnable can only share an effectively final variable.
                            final UserGameData[] nextOpponentResult = new UserGameData[1];
                            final WorldScreen currentScreen = WorldScreen.instance;

                            GameService.getMatch(UserData.getSession(), new ICallbackService<UserGameData>() {
                                @Override
                                public void successful(HttpStatus httpStatus, UserGameData result) {
                                    // Callbacks that arrive after the screen has changed are
                                    // ignored by comparing with the screen captured at the tap.
                                    if (currentScreen == WorldScreen.instance) {
                                        nextOpponentResult[0] = result;
                                    }
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        HttpServiceQueue.getInstance().finishTask();
                                        // Error code 3137 selects the noEnoughEnergy text; any
                                        // other failure shows the user-not-found text, and both
                                        // return to the game.
                                        if (exception.getExceptionCode() == 3137) {
                                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.noEnoughEnergy"));
                                        } else {
                                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("userNotFondForAttack"));
                                        }

                                        StartGame.game.backToGame(LoadStage.gameInfo);
                                    }
                                }
                            });

                            WorldScreen.instance.fadeIn(UIAssetManager.resourceBundle.get("findOpponent")
                                    , new Runnable() {
                                        @Override
                                        public void run() {
                                            UIStageAttackShabikhon.instance.addAction(Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Runnable runnable = this;

                                                    // After the fade, this runnable checks for the
                                                    // result and, while it is missing, re-queues itself
                                                    // through postRunnable as a UI-stage action, so it
                                                    // checks once per posted frame until the match
                                                    // arrives or the screen changes.
                                                    if (nextOpponentResult[0] == null) {
                                                        Gdx.app.postRunnable(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (currentScreen == WorldScreen.instance) {
                                                                    UIStageAttackShabikhon.instance.addAction(Actions.run(runnable));
                                                                }
                                                            }
                                                        });

                                                    } else {
                                                        UserGameData result = nextOpponentResult[0];
                                                        GameInfo.normalizeInBuy(result);
                                                        GameInfo gameInfo = new GameInfo(result);
                                                        StartGame.game.gotoAttack(gameInfo);
                                                    }
                                                }
                                            }));
                                        }
                                    }
                            );
                        }
                    } else {
                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    }

                }
            });

            Label findCompetitorLbl = new Label(UIAssetManager.resourceBundle.get("findCompetitor"), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());


            String style = (LoadStage.gameInfo.resources.getCurval_food() >= requiredFood) ? SkinStyle.DEFAULT.name().toLowerCase() : SkinStyle.red.name();
            HorizontalGroup hgCost = new HorizontalGroup();
            hgCost.addActor(new Label("" + requiredFood, UIAssetManager.getSkin(), style));
            hgCost.addActor(new Container<Image>(new Image(foodIcon)).size(30, 30));
            hgCost.addActor(findCompetitorLbl);
            // The cost row sits over the button in the same Stack and is not touchable, so taps on
            // it reach the button.
            hgCost.setTouchable(Touchable.disabled);

            findTarget.add(imgBtn);
            findTarget.add(new Container<HorizontalGroup>(hgCost));

            findTarget.setSize(210, 60);
            findTarget.setPosition(w / 2, 190, Align.center);
            group.addActor(findTarget);
        }
    }
}
