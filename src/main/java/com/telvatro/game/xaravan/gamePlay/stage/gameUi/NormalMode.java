/*
 * Builds the heads-up layer shown over the world during normal play. The constructor fills four
 * corner groups from the current game state and places them together with a bottom-centre
 * container and the clan chat group. These groups hold the player name, level, league, resources,
 * gold, workers, achievements, gift cart, shop, mail, war and attack buttons. Each button plays a
 * click sound and forwards to an abstract handler, so a subclass decides what every button does.
 * Parts of the layer are rebuilt in place when MessageManager delivers the message codes
 * registered here. act() and a repeating action on the gift cart drive the two on-screen
 * countdowns.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievePnlUiInfoModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.AchievementGroup;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyItemGroup;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdUserStatus;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalEnum;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.LevelModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuyPackagePnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ConfirmExitDialog;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ReportPanel;
import com.telvatro.game.xaravan.gamePlay.ui.ClanChatGroup;
import com.telvatro.game.xaravan.gamePlay.ui.GameBar;
import com.telvatro.game.xaravan.gamePlay.ui.IconComponent;
import com.telvatro.game.xaravan.gamePlay.ui.IconValue;
import com.telvatro.game.xaravan.gamePlay.ui.ResRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.ResourceBriefGroup;
import com.telvatro.game.xaravan.gamePlay.ui.WorkerBriefGroup;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the click behaviour through the abstract on...Clicked methods. This class only
 * builds, positions and refreshes the widgets that raise those calls.
 */
public abstract class NormalMode extends BaseMode {
    /**
     * At most one of the two popups below is open at a time. Each opener closes the other one
     * first. Each popup's overridden close() nulls its field, so a popup that closes itself is not
     * closed a second time.
     */
    WorkerBriefGroup workerBriefGroup;
    ResourceBriefGroup resourceBriefGroup;

    /**
     * Holds the gift cart widget. giftCartInit empties and refills this same group, so the table
     * cell that contains it never has to change.
     */
    Group gAb;
    /**
     * True when the gift cart can be claimed. Only giftCartInit sets it, and the cart's click
     * listener reads it at click time.
     */
    boolean ready;
    /**
     * Shows progress inside the current level. refreshMyRankLevel sets its value and creates it if
     * it is still null.
     */
    GameBar rankBar;
    MyGameLabel lblXp;
    /**
     * These labels are static so that updateClanName can reach them without an instance. Every run
     * of fillTopLeft reassigns them, so the most recently built layer owns them.
     */
    public static MyGameLabel nikNameLabel;
    public static MyGameLabel clanNameLabel;
    private ClanChatGroup clanChatGroup;
    /**
     * Copies of the last counts from updateReachedAchievements. They are static so other code can
     * read the badge totals.
     */
    public static int totalReached = 0;
    public static int adsCount = 0;
    /**
     * Its text is the remaining shield time, which act() rewrites. It is empty when there is no
     * shield.
     */
    TextButton attack;
    /**
     * Spacing and padding of the corner groups; bottomRight uses half of it, 5, between its
     * buttons.
     */
    static final float margin = 10;
    Drawable cupImp = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon"));

    /**
     * The field initialisers of the corner groups run after super(...) returns and before this
     * body, so the groups exist when the fill methods run. Each fill method builds its widgets
     * first, and placeBar then attaches the finished groups.
     */
    public NormalMode(float width, float height) {
        super(width, height);
        fillTopLeft(topLeft);
        fillTopRight(topRight);
        fillBottomRight(bottomRight);
        fillBottomLeft(bottomLeft);

        placeBar(topLeft, Align.topLeft);
        placeBar(topRight, Align.topRight);
        placeBar(bottomRight, Align.bottomRight);
        placeBar(bottomLeft, Align.bottomLeft);
        placeBar(bottomCenter, Align.bottom);

        // This must run before the addListener calls below. Those calls register the telegraph
        // fields that it assigns, and would pass null otherwise.
        initTelegraph();

        MessageManager.getInstance().addListener(telegraphRefreshTopResource, 5004);
        MessageManager.getInstance().addListener(telegraphCloseAllBriefGroup, 5005);
        MessageManager.getInstance().addListener(telegraphRefreshMyRankLevel, 5006);
        // The chat group is placed as a separate bottom-left bar of width 720, apart from the
        // bottomLeft button column.
        clanChatGroup = new ClanChatGroup(720);
        placeBar(new WidgetGroup(clanChatGroup), Align.bottomLeft);
    }

    /**
     * Toggles every part except topRight, which only setVisibleAll changes. bottomLeft changes
     * only when getTH() reports a level above 1; otherwise it keeps its current visibility.
     */
    @Override
    public void setVisible(boolean visible) {
        topLeft.setVisible(visible);
        bottomRight.setVisible(visible);
        if (WorldScreen.instance.gameInfo.getTH().getLevel() > 1)
            bottomLeft.setVisible(visible);
        bottomCenter.setVisible(visible);
        clanChatGroup.setVisible(visible);
    }


    /**
     * Info badge region that is reused on the resource bars and on the gold stack.
     */
    TextureRegion textureInfo = UIAssetManager.getGameUI().findRegion("info_icon");
    /**
     * Corner columns: the left ones align children left, the right ones align them right, and each
     * is padded by margin.
     */
    VerticalGroup topLeft = new VerticalGroup().space(margin).pad(margin).align(Align.left);
    VerticalGroup topRight = new VerticalGroup().space(margin).pad(margin).right();
    VerticalGroup bottomRight = new VerticalGroup().space(margin / 2).pad(margin).align(Align.right);
    VerticalGroup bottomLeft = new VerticalGroup().space(margin).pad(margin).align(Align.left);
    Container bottomCenter = new Container<Actor>().align(Align.bottom);


    /**
     * Creates the three handlers that the constructor registers. Each handler returns true to mark
     * the message as handled.
     */
    private void initTelegraph() {
        telegraphRefreshTopResource = new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                // The old content is cleared first. Otherwise a second resource table would stack
                // under the first one on every refresh.
                topRight.clear();
                fillTopRight(topRight);
                return true;
            }
        };


        telegraphCloseAllBriefGroup = new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                // Closes and forgets any open popup, so the next click on a worker or resource bar
                // opens a new popup instead of toggling a stale one.
                if (workerBriefGroup != null) {
                    workerBriefGroup.close();
                    workerBriefGroup = null;
                }
                if (resourceBriefGroup != null) {
                    resourceBriefGroup.close();
                    resourceBriefGroup = null;
                }
                return true;
            }
        };
        telegraphRefreshMyRankLevel = new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                refreshMyRankLevel();
                return true;
            }
        };
    }

    public abstract void onMerchantClicked(InputEvent event, float x, float y);

    /**
     * telegraphBuyReached is not set in initTelegraph. fillBottomRight assigns it, because the
     * label it updates only exists there.
     */
    Telegraph telegraphRefreshTopResource, telegraphCloseAllBriefGroup, telegraphRefreshMyRankLevel, telegraphBuyReached;

    public abstract void onLeagueRankClicked(InputEvent event, float x, float y);

    public abstract void onWarClicked(InputEvent event, float x, float y, ImageButton war);

    /**
     * Receives the current shieldEndTime field, which is null when there is no shield or once
     * act() has seen it expire.
     */
    public abstract void onAttackClicked(InputEvent event, float x, float y, Long shieldEndTime);

    public abstract void onBuyClicked(InputEvent event, float x, float y);

    public abstract void onEditModeClicked(InputEvent event, float x, float y);

    public abstract void onRankClicked(InputEvent event, float x, float y);

    public abstract void onMSGReportClicked(InputEvent event, float x, float y);

    public abstract void onElderClicked(InputEvent event, float x, float y);

    public abstract void onCardGiftClicked(InputEvent event, float x, float y);

    public abstract void onTreasureClicked(InputEvent event, float x, float y);

    /**
     * Default behaviour for the settings button. Unlike the other handlers, it is concrete and may
     * be overridden.
     */
    public void onSettingClicked(InputEvent event, float x, float y) {
        UIStage.instance.showSettingMenu();
    }

    /**
     * Adds three rows from top to bottom: the settings icon with the name labels, the level bar,
     * and the league cup with the cup count.
     */
    private void fillTopLeft(VerticalGroup topLeft) {
        Group grpName = new Group();
        // 55 is both the group's side and the x offset at which the name labels start, to the
        // right of the settings icon.
        float grpSize = 55;
        grpName.setSize(grpSize, grpSize);

        SpriteDrawable normal = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("setting"));
        SpriteDrawable pressed = normal.tint(Color.GRAY);
        ImageButton imgSetting = new ImageButton(normal, pressed);
        imgSetting.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onSettingClicked(event, x, y);

            }
        });
        // The icon's left edge is at x 0 and its vertical centre at 55 / 2 = 27.5, the middle of
        // the group.
        imgSetting.setPosition(0, grpSize / 2, Align.left);
        grpName.addActor(imgSetting);


        String nickName = WorldScreen.instance.gameInfo.userInfo.getNikName();

        // A null or empty nickname falls back to the account user name.
        if (nickName == null || nickName.equals(""))
            nickName = WorldScreen.instance.gameInfo.userInfo.getUserName();

        nikNameLabel = new MyGameLabel(nickName, SkinStyle.DEFAULT);
        // The nickname's top-left is at (55, 50) and the clan label's bottom-left at (55, 0). The
        // two lines sit one above the other, right of the icon.
        nikNameLabel.setPosition(grpSize, grpSize - 5, Align.topLeft);
        grpName.addActor(nikNameLabel);

        // An empty label is created first, so a player without a clan still has a label that
        // updateClanName can fill later.
        clanNameLabel = new MyGameLabel("", SkinStyle.smalldefault);
        String clanName = WorldScreen.instance.gameInfo.clanInfo.getName();
        if (clanName != null && clanName.length() > 0) {
            clanNameLabel = new MyGameLabel(clanName, SkinStyle.smalldefault);
        }
        clanNameLabel.setPosition(grpSize, 0, Align.bottomLeft);
        grpName.addActor(clanNameLabel);

        // The exit button is built only on the desktop platform.
        if (StartGame.game.getPlatform() == GamePlatform.DESKTOP) {
            MyGameTextButton button = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
            // Positioning is deferred to a posted runnable, which runs after the labels have their
            // final widths. It puts the button right of whichever label is wider.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    button.setPosition(Math.max(nikNameLabel.getRight(), clanNameLabel.getRight()), 0, Align.bottomLeft);
                }
            });
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Stage uiStage = WorldScreen.instance.getUiStage();
                    boolean hasDialog = false;
                    // Only top-level actors of the UI stage are scanned. A click while an exit
                    // dialog is already shown does nothing.
                    for (Actor actor : uiStage.getActors()) {
                        if (actor instanceof ConfirmExitDialog) {
                            hasDialog = true;
                            break;
                        }
                    }
                    if (!hasDialog) {
                        // Input switches to the UI listener while the dialog is open, and the
                        // onExitClicked override switches it back to the normal listener.
                        WorldScreen.instance.uiListenerActive();
                        ConfirmExitDialog confirmExitDialog = new ConfirmExitDialog(uiStage.getWidth(), uiStage.getHeight()) {
                            @Override
                            protected void onExitClicked() {
                                super.onExitClicked();
                                WorldScreen.instance.normalListenerActive();
                            }
                        };
                        uiStage.addActor(confirmExitDialog);
                    }
                }
            });
            grpName.addActor(button);
        }
        topLeft.addActor(grpName);

        Group grpRank = new Group();

        grpSize = 55;
        grpRank.sizeBy(grpSize, grpSize);
        // A packed RGBA8888 colour, shared by the bar and the tinted xp icon, so both match.
        Color barColor = new Color(0x3676e0ff);
        rankBar = new GameBar(1, Align.topLeft, 130, 20, barColor, false);
        SpriteDrawable xpDrawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp"));
        xpDrawable = xpDrawable.tint(barColor);
        Image bgXp = new Image(xpDrawable);
        lblXp = new MyGameLabel("", SkinStyle.DEFAULT);
        lblXp.setAlignment(Align.left);
        Stack stack = new Stack();

        // The stack overlays three layers: the bar padded 45 to the right so it starts beside the
        // 60-wide xp icon, the icon itself, and the level number label on top.
        stack.addActor(new Container(rankBar).align(Align.left).padLeft(45));
        stack.addActor(new Container(bgXp).size(60).align(Align.left));
        stack.addActor(new Container(lblXp));
        stack.setSize(grpSize, grpSize);
        stack.setPosition(0, grpSize, Align.topLeft);
        grpRank.addActor(stack);
        // This call comes after rankBar and lblXp are created, so it fills them directly rather
        // than through its null branches.
        refreshMyRankLevel();
        // The listener sits on the whole group, so a click anywhere on the bar, icon or level
        // number opens the rank handler.
        grpRank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onRankClicked(event, x, y);

            }
        });
        topLeft.addActor(grpRank);

        // The cup count selects an attack bounce entry, and that entry's league number forms the
        // sprite name, for example league 3 gives "cup3".
        Integer cup = WorldScreen.instance.gameInfo.userInfo.getCup();
        AttackBounceData bounce = GameCatalog.getInstance().findAttackBounce(cup);
        String league = "cup" + bounce.getLeague();
        Group group = new Group();
        group.setSize(70, 70);
        Sprite sprite = UIAssetManager.getGameUI().createSprite(league);
        // TextureAtlas.createSprite returns null for a missing region. The miss is logged and the
        // generic cup icon is used, so the button always has a drawable.
        if (sprite == null) {
            CommonUtil.doLog(new Exception(), "NormalMode fillTopLeft on .createSprites(league) league:" + league);
            sprite = UIAssetManager.getGameUI().createSprite("cup_icon");
        }
        SpriteDrawable normal2 = new SpriteDrawable(sprite);
        pressed = normal2.tint(Color.GRAY);
        ImageButton imageButton = new ImageButton(normal2, pressed);
        imageButton.setSize(70, 70);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onLeagueRankClicked(event, x, y);
            }
        });
        IconComponent iconValue = new IconComponent(String.valueOf(cup), new Color(Color.WHITE), Color.LIGHT_GRAY, 20, 20, null, true, 0, 0, 0, 0);

        iconValue.setSize(100, 10);
        iconValue.setPosition(50, 35, Align.left);
        group.addActor(iconValue);
        group.addActor(imageButton);
        Image bgCup = new Image(cupImp);
        // The cup image's left edge goes 25 left of the value component's right edge. The
        // component starts at x 50 with width 100, so its right edge is 150 and the image starts
        // at 125.
        bgCup.setPosition(iconValue.getRight() - 25, 35, Align.left);
        group.addActor(bgCup);
        topLeft.addActor(group);
    }

    /**
     * Computes total xp from the user info and reports it as the score to the game service on
     * every call. LevelModel splits the total into a level number, the xp gained inside that level
     * and the level's full span. The bar shows the last two and the label shows the level.
     */
    private void refreshMyRankLevel() {
        UserInfo myInfo = WorldScreen.instance.gameInfo.userInfo;
        int totalXp = AchievementService.calculateTotalXp(myInfo);
        StartGame.game.getGameService().sendScore(totalXp);
        LevelModel userLevel = new LevelModel(totalXp);
        // The null checks let this run even before fillTopLeft has built the widgets, so the
        // updates below always have a target.
        if (rankBar == null) {
            Color barColor = new Color(0x3676e0ff);
            rankBar = new GameBar(1, Align.topLeft, 130, 20, barColor, false);
        }
        rankBar.setValue(userLevel.getCurrentXpInLevel(), userLevel.getLevelXp());
        if (lblXp == null) {
            lblXp = new MyGameLabel("", SkinStyle.DEFAULT);
        }
        lblXp.setText(String.valueOf(userLevel.getLevel()));
    }

    /**
     * Builds a right-aligned table with these rows: resource bars; gold with the festival gift;
     * workers; the achievements icon with its badge; the gift cart.
     */
    private void fillTopRight(VerticalGroup topRight) {

        MyGameTable table = new MyGameTable();

        Sprite workerRegion = UIAssetManager.getGameUI().createSprite("worker");
        SpriteDrawable foodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food"));
        SpriteDrawable woodIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wood"));
        SpriteDrawable stoneIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("stone"));
        SpriteDrawable ironIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("iron"));
        SpriteDrawable elixirIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("exir"));
        SpriteDrawable goldIcon = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("gold"));


        Resources resources = WorldScreen.instance.gameInfo.resources;

        // Every bar and every wrapped stack is inserted at index 0, so each resource added later
        // appears further left. Tracing food, wood, stone, iron and elixir gives the final
        // left-to-right order elixir, iron, stone, wood, food.
        HorizontalGroup resourcesHg = new HorizontalGroup();
        resourcesHg.space(10);

        ResRightIconBar foodResourceBar = new ResRightIconBar(resources.getCurval_food().intValue(), resources.getCapacity_food(), resources.getCurval_food().toString(), resources.getCapacity_food().toString(), 120, new Color(0xffcb18ff),
                foodIcon,
                50, 51);
        // Food is always wrapped as a clickable bar with an info badge. Stone, iron and elixir are
        // wrapped only when their capacity is above 0.
        makeResourceBar(resourcesHg, foodResourceBar, ResourceType.food);

        ResRightIconBar woodResourceBar = new ResRightIconBar(resources.getCurval_wood().intValue(), resources.getCapacity_wood(), resources.getCurval_wood().toString(), resources.getCapacity_wood().toString(), 120, Color.valueOf("#aa561a"),
                woodIcon,
                52, 53);
        // Adding an actor to a new parent in scene2d removes it from its old one. When
        // makeResourceBar runs, the bar therefore moves into its stack. With zero capacity it
        // stays here as a bare bar without a click listener or info badge.
        resourcesHg.addActorAt(0, woodResourceBar);
        makeResourceBar(resourcesHg, woodResourceBar, ResourceType.wood);

        ResRightIconBar stoneResourceBar = new ResRightIconBar(resources.getCurval_stone().intValue(), resources.getCapacity_stone(), resources.getCurval_stone().toString(), resources.getCapacity_stone().toString(), 120, Color.valueOf("#efd9aa"),
                stoneIcon,
                55, 54);
        resourcesHg.addActorAt(0, stoneResourceBar);
        if (resources.getCapacity_stone() > 0)
            makeResourceBar(resourcesHg, stoneResourceBar, ResourceType.stone);

        ResRightIconBar ironResourceBar = new ResRightIconBar(resources.getCurval_iron().intValue(), resources.getCapacity_iron(), resources.getCurval_iron().toString(), resources.getCapacity_iron().toString(), 120, Color.valueOf("#cbd2d4"),
                ironIcon,
                57, 56);
        resourcesHg.addActorAt(0, ironResourceBar);
        if (resources.getCapacity_iron() > 0)
            makeResourceBar(resourcesHg, ironResourceBar, ResourceType.iron);

        ResRightIconBar elixirResourceBar = new ResRightIconBar(resources.getCurval_exir().intValue(), resources.getCapacity_exir(), resources.getCurval_exir().toString(), resources.getCapacity_exir().toString(), 120, Color.valueOf("#70f047"),
                elixirIcon,
                59, 58);
        resourcesHg.addActorAt(0, elixirResourceBar);
        if (resources.getCapacity_exir() > 0)
            makeResourceBar(resourcesHg, elixirResourceBar, ResourceType.elixir);


        table.add(resourcesHg).right();
        table.row();

        int val = WorldScreen.instance.gameInfo.resources.getGold();

        IconValue goldVal = new IconValue(goldIcon, val, null, true, 63, null);
        // Clicking the gold value opens the package shop panel on the UI stage.
        goldVal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                BuyPackagePnl buyPackagePnl = new BuyPackagePnl(UIStage.instance.getWidth(), UIStage.instance.getHeight());
                UIStage.instance.addActor(buyPackagePnl);
            }
        });
        Stack stack = new Stack();

        stack.addActor(new Container(goldVal).height(50).align(Align.right).padRight(5));

        Group groupGift = new Group();
        // Two images of the same size are layered to form the gift icon. The gift group stays
        // hidden until at least one festival is found.
        Image imageGiftGoldD = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftD")));
        imageGiftGoldD.setSize(45.66f, 40.66f);
        imageGiftGoldD.setPosition(0, 0);
        Image imageGiftGoldU = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftU")));
        imageGiftGoldU.setSize(45.66f, 40.66f);
        imageGiftGoldU.setPosition(0, 0);
        groupGift.addActor(imageGiftGoldD);
        groupGift.addActor(imageGiftGoldU);
        groupGift.setSize(45.66f, 40.66f);
        groupGift.setOrigin(Align.center);
        groupGift.setVisible(false);

        // Filled by the festival request callback and read later by the click handler, which
        // passes the same array to showGiftPanel.
        final Array<FestivalModel> results = new Array<>();

        // A run action fires on the group's first act, so the festival request starts once the
        // widget is acting on a stage.
        groupGift.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                WorldScreen currentScreen = WorldScreen.instance;
                GameService.getActiveFestivals(UserData.getSession(), new ICallbackService<FestivalResponse>() {
                    @Override
                    public void successful(HttpStatus httpStatus, FestivalResponse result) {
                        // The screen captured before the request is compared with the current one.
                        // A reply that arrives after the world screen was replaced is ignored.
                        // Only entries whose type is FESTIVAL are kept.
                        if (currentScreen == WorldScreen.instance && result != null && result.getResults().size > 0) {
                            for (FestivalModel model : result.getResults()) {
                                if (model.getType() != null && model.getType() == FestivalEnum.FESTIVAL) {
                                    results.add(model);
                                }
                            }

                            if (results.size > 0) {
                                groupGift.setVisible(true);
                            }
                        }
                    }

                    @Override
                    public void failed(GeneralException exception, String place) {
                    }
                });

            }
        }));
        // One loop cycle waits 5 s and then wiggles ±20° around the centre origin for 0.3 + 5 ×
        // 0.4 + 0.3 = 2.6 s. It then pulses to double size three times in 6 × 0.3 = 1.8 s, so a
        // full cycle takes 9.4 s.
        groupGift.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.delay(5, Actions.sequence(
                        Actions.rotateTo(20, 0.3f),
                        Actions.rotateTo(-20, 0.4f),
                        Actions.rotateTo(20, 0.4f),
                        Actions.rotateTo(-20, 0.4f),
                        Actions.rotateTo(20, 0.4f),
                        Actions.rotateTo(-20, 0.4f),
                        Actions.rotateTo(0, 0.3f),
                        Actions.scaleTo(2, 2, 0.3f),
                        Actions.scaleTo(1, 1, 0.3f),
                        Actions.scaleTo(2, 2, 0.3f),
                        Actions.scaleTo(1, 1, 0.3f),
                        Actions.scaleTo(2, 2, 0.3f),
                        Actions.scaleTo(1, 1, 0.3f)))));

        groupGift.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each click builds a fresh copy of the gift, scaled by Constants.r and placed on
                // the UI stage. The copy flies away while the original stays in the layout.
                Group groupGiftT = new Group();
                Image imageGiftGoldD = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftD")));
                imageGiftGoldD.setSize(45.66f * Constants.r, 40.66f * Constants.r);
                Vector2 vector2 = new Vector2();
                // Converting the local origin (0, 0) gives the bottom-left corner of the gift in
                // stage coordinates, where the copy starts.
                groupGift.localToStageCoordinates(vector2);
                imageGiftGoldD.setPosition(vector2.x, vector2.y);
                Image imageGiftGoldU = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftU")));
                imageGiftGoldU.setSize(45.66f * Constants.r, 40.66f * Constants.r);
                imageGiftGoldU.setPosition(vector2.x, vector2.y);
                groupGiftT.addActor(imageGiftGoldD);
                groupGiftT.addActor(imageGiftGoldU);
                groupGiftT.setSize(45.66f * Constants.r, 40.66f * Constants.r);
                UIStage.instance.addActor(groupGiftT);
                // The copy's centre moves to (-width/3, -height/3), off the lower-left edge, over
                // 0.5 s. For a stage 1200 wide the target x is -400. After 0.05 s the gift panel
                // opens, and 0.25 s later the copy removes itself.
                groupGiftT.addAction(Actions.sequence(Actions.moveToAligned(-UIStage.instance.getWidth() / 3, -UIStage.instance.getHeight() / 3, Align.center, 0.5f),
                        Actions.delay(0.05f,
                                Actions.parallel(
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIStage.instance.showGiftPanel(results);
                                            }
                                        }),
                                        Actions.delay(0.25f, Actions.removeActor())))));

            }
        });
        // Right padding of the gold value's width plus 1 puts the gift just left of the gold value
        // inside the same stack.
        stack.addActor(new Container(groupGift).padRight(goldVal.getWidth() + 1));
        Image imgInfo = new Image(textureInfo);
        // The info badge ignores touches, so a tap on it reaches the gold value underneath.
        imgInfo.setTouchable(Touchable.disabled);
        stack.addActor(new Container(imgInfo).align(Align.right | Align.top).pad(-8).padRight(-8));
        // The stack gets its preferred size, so the table cell receives real dimensions.
        stack.setSize(stack.getPrefWidth(), stack.getPrefHeight());

        table.add(stack).right();
        table.row();


        // The total count is the number of entries under key 190 in mapTypes, and the free count
        // comes from getFreeWorker. The icon shows both.
        int workerCount = WorldScreen.instance.gamePlayInfo.mapTypes.get(190).size();
        int freeWorkerCount = WorldScreen.instance.gamePlayInfo.getFreeWorker().size();

        SpriteDrawable worker = new SpriteDrawable(workerRegion);

        Stack stack1 = new Stack();

        IconValue workers = new IconValue(worker, freeWorkerCount, workerCount, true, 72, 71);
        workers.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                if (workerBriefGroup != null) {
                    workerBriefGroup.close();
                    workerBriefGroup = null;
                } else {
                    if (resourceBriefGroup != null) {
                        resourceBriefGroup.close();
                        resourceBriefGroup = null;
                    }
                    // The override nulls the field even when the popup closes itself, so the next
                    // click opens a new popup.
                    workerBriefGroup = new WorkerBriefGroup() {
                        @Override
                        public void close() {
                            super.close();
                            workerBriefGroup = null;
                        }
                    };
                    // The point is converted from the worker icon's space into topRight's parent.
                    // The popup is added to that parent, and its top-right corner is set 10 left
                    // of and 20 above the converted point.
                    Vector2 vector2 = workers.localToAscendantCoordinates(topRight.getParent(), new Vector2(workers.getX(), workers.getHeight()));
                    workerBriefGroup.setPosition(vector2.x - 10, vector2.y + 20, Align.topRight);
                    EffectUtil.addActorEffect(workerBriefGroup);
                    topRight.getParent().addActor(workerBriefGroup);
                }
            }
        });
        stack1.addActor(new Container(workers).height(50).align(Align.topRight).padRight(5));
        TextureRegion texture = UIAssetManager.getGameUI().findRegion("info_icon");
        Image image = new Image(texture);
        image.setTouchable(Touchable.disabled);
        stack1.addActor(new Container(image).align(Align.right | Align.top).pad(-8).padRight(-8));

        table.add(stack1).right();
        table.row();

        Stack iconContainer = new Stack();
        SpriteDrawable normal = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("elderIcon"));
        SpriteDrawable pressed = normal.tint(Color.GRAY);
        ImageButton imageButton = new ImageButton(normal, pressed);
        // Marks this button as the tutorial pointer target for ACHIVMENT.
        PointerTutorial.registerActorsPointer(PointerEnum.ACHIVMENT, imageButton, true);

        // badge with the number of reached achievements and unused ads
        Group labelgr = new Group();
        // The badge group ignores touches and does not transform, so clicks pass to the button
        // beneath it.
        labelgr.setTransform(false);
        labelgr.setTouchable(Touchable.disabled);
        // The button sizes are read once and captured, so every later recount on message 73 lays
        // the badge out with the same values.
        float height = imageButton.getHeight();
        float prefWidth = imageButton.getPrefWidth();
        float prefHeight = imageButton.getPrefHeight();
        updateReachedAchievements(labelgr, height, prefWidth, prefHeight);

        MessageManager.getInstance().addListener(new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                updateReachedAchievements(labelgr, height, prefWidth, prefHeight);
                return true;
            }
        }, 73);
        iconContainer.addActor(imageButton);
        iconContainer.addActor(labelgr);

        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onElderClicked(event, x, y);

            }
        });

        table.add(iconContainer).right();

        Stack iconContainer1 = new Stack();

        // A new group is created on each rebuild of the top-right block, and giftCartInit then
        // fills it.
        gAb = new Group();
        giftCartInit();

        iconContainer1.addActor(gAb);
        table.row();
        table.add(iconContainer1).padTop(1).right();
        // The table and its container are both set to the table's preferred size and right-aligned
        // inside topRight.
        table.setSize(table.getPrefWidth(), table.getPrefHeight());
        topRight.addActor(new Container(table).size(table.getPrefWidth(), table.getPrefHeight()).align(Align.right));
    }

    /**
     * Local time in milliseconds at which the shield ends. It is null when there is no shield, and
     * act() clears it on expiry.
     */
    public Long shieldEndTime;
    /**
     * Seconds gathered since the attack label was last rewritten; act() resets it after each
     * update.
     */
    float last;

    /**
     * Rebuilds the cart from nothing on every call. Children, actions and listeners are removed
     * first, so a rebuild triggered by its own countdown does not stack timers or click handlers.
     * Layers from back to front are the tinted patch, the cart image, the bottom plate, the shine,
     * the potion and the label.
     */
    public void giftCartInit() {
        gAb.clear();
        gAb.clearActions();
        gAb.clearListeners();

        Image currentBKImage = new Image(new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart001")));
        currentBKImage.setSize(80, 100);
        currentBKImage.setPosition(0, 0, com.badlogic.gdx.utils.Align.bottomLeft);

        Image tImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        tImage.setSize(79f, 99f);
        tImage.setPosition(40f, 50f, com.badlogic.gdx.utils.Align.center);

        Image shine = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        shine.setSize(75, 75);
        shine.setOrigin(com.badlogic.gdx.utils.Align.center);
        shine.setPosition(40, 65, com.badlogic.gdx.utils.Align.center);

        Image potion = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("potion")));
        potion.setSize(48, 55);
        potion.setPosition(40, 65, com.badlogic.gdx.utils.Align.center);
        gAb.setSize(80f, 100f);
        gAb.setOrigin(com.badlogic.gdx.utils.Align.bottom);

        gAb.addActor(tImage);
        gAb.addActor(currentBKImage);

        Image currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        // The back patch is drawn at 40% opacity.
        tImage.getColor().a = 0.4f;

        // The converted time is treated as the moment the cart becomes claimable again. A null
        // value or a moment already past makes it ready, and a future moment starts the countdown
        // below.
        String lastGiftReceived = WorldScreen.instance.gameInfo.userInfo.getLastGiftReceived();
        Long lastTime = null;
        if (lastGiftReceived == null) {
            ready = true;
        } else {
            lastTime = TimeUtil.convertToLocalDate(lastGiftReceived);
            ready = lastTime < TimeUtil.currentTimeMillis();
        }

        String txt = UIAssetManager.resourceBundle.get("bundle.energyReady");
        // Ready state: a green plate, shine pulsing between 1 and 1.2 every 0.2 s, and the potion
        // rocking ±20°. Waiting state: the back patch fades between two colours each second, the
        // shine breathes between 0.65 and 0.75 over 2 s, and the potion floats 7 units up and
        // down.
        if (ready) {
            currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("greenB"));

            shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(

                    Actions.scaleTo(1, 1, 0.2f),
                    Actions.scaleTo(1.2f, 1.2f, 0.2f))));
            potion.setOrigin(Align.center);
            potion.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                    Actions.rotateBy(20, 0.2f),
                    Actions.rotateBy(-20, 0.2f),
                    Actions.rotateBy(20, 0.2f),
                    Actions.rotateBy(-20, 0.2f))));
        } else {

            tImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                    Actions.color(new Color(0, 0, 1, 0.4f), 1),
                    Actions.color(new Color(0xffffff91), 1))));

            shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(

                    Actions.scaleTo(0.75f, 0.75f, 2),
                    Actions.scaleTo(0.65f, 0.65f, 2))));
            potion.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(

                    Actions.moveBy(0, 7, 1.2f),
                    Actions.moveBy(0, -7, 1.2f))));
        }
        currentBKImage2.setSize(88f, 33f);
        currentBKImage2.setPosition(-4, -2f, com.badlogic.gdx.utils.Align.bottomLeft);
        gAb.addActor(currentBKImage2);
        gAb.addActor(shine);
        gAb.addActor(potion);
        MyGameLabel countLabel = new MyGameLabel(txt, SkinStyle.smalldefault);
        // Once a second the label shows the remaining time in whole seconds; for example 3,725,000
        // ms becomes 3725 s for getSplitTime. At zero, giftCartInit rebuilds the cart in its ready
        // state. That rebuild removes this label, so its repeat stops acting.
        if (lastTime != null && !ready) {
            Long finalLastTime = lastTime;
            countLabel.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(1.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    long remaining = finalLastTime - TimeUtil.currentTimeMillis();
                    if (remaining > 0) {
                        countLabel.setText(TimeUtil.getSplitTime(remaining / 1000));
                    } else {
                        giftCartInit();
                    }
                }
            }))));
        }
        countLabel.setPosition(41, -2f, com.badlogic.gdx.utils.Align.bottom);
        gAb.addActor(countLabel);

        // The ready state is read at click time. A ready cart calls the gift handler; otherwise
        // message 65 carries a bundle text to the receiver.
        gAb.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (ready) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    onCardGiftClicked(event, x, y);
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("cardNotInGiftPool"));
                }
            }
        });
    }

    /**
     * Wraps the bar in a stack with an info badge and inserts it at index 0 of the resource row.
     * Clicking the bar toggles that resource's popup.
     */
    private void makeResourceBar(HorizontalGroup grpResource, ResRightIconBar resourceBar, final ResourceType resourceType) {
        Stack stackFood = new Stack();
        resourceBar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // Clicking the bar whose popup is open only closes it. Clicking another resource
                // closes the old popup and opens the new one below.
                if (resourceBriefGroup != null) {
                    boolean itsMe = false;
                    if (resourceBriefGroup.getResourceType().equals(resourceType)) {
                        itsMe = true;
                    }
                    resourceBriefGroup.close();
                    resourceBriefGroup = null;
                    if (itsMe)
                        return;
                }
                if (workerBriefGroup != null) {
                    workerBriefGroup.close();
                    workerBriefGroup = null;
                }
                resourceBriefGroup = new ResourceBriefGroup(resourceType) {
                    @Override
                    public void close() {
                        super.close();
                        resourceBriefGroup = null;
                    }
                };
                // The anchor is the bar's top-right point in its parent's space, converted into
                // topRight's parent. The popup's top-right goes 10 further right and one bar
                // height lower. From (1200, 700) with height 50 it lands at (1210, 650).
                Vector2 vector2 = resourceBar.getParent().localToAscendantCoordinates(topRight.getParent(), new Vector2(resourceBar.getRight(), resourceBar.getHeight()));
                resourceBriefGroup.setPosition(vector2.x + 10, vector2.y - resourceBar.getHeight(), Align.topRight);
                EffectUtil.addActorEffect(resourceBriefGroup);
                topRight.getParent().addActor(resourceBriefGroup);
            }
        });
        stackFood.addActor(resourceBar);
        Image imgInfo = new Image(textureInfo);
        imgInfo.setTouchable(Touchable.disabled);
        stackFood.addActor(new Container(imgInfo).align(Align.right | Align.top).padTop(-5).padRight(-5));
        grpResource.addActorAt(0, stackFood);
    }

    /**
     * Counts achievement groups rather than single achievements. A group adds 1 as soon as one of
     * its entries has status 0 and a value at or above its goal, and the break stops further
     * counting in that group. Each ad plan that is not splash and not in use status adds 1 to both
     * counts. For example, two claimable groups plus one such ad show 3.
     */
    private void updateReachedAchievements(Group labelgr, float height, float prefWidth, float prefHeight) {
        // These locals shadow the static fields and are copied into them at the end, after both
        // loops.
        int totalReached = 0, adsCount = 0;
        AchievePnlUiInfoModel userAchievementsInfo = CatalogUtil.userAchievementsInfo();
        for (Map.Entry<AchievementGroup, List<AchievementModel>> entry : userAchievementsInfo
                .getAllAchievementMap().entrySet()) {
            AchievementGroup key = entry.getKey();
            List<AchievementModel> dataModelList = entry.getValue();
            for (int i = 0; i < dataModelList.size(); i++) {
                AchievementModel achievementModel = dataModelList.get(i);
                UserAchievement userAchievement = userAchievementsInfo.getAchieveIdToUserModelMap()
                        .get(achievementModel.getAchievementId());
                if (userAchievement != null) {
                    if (userAchievement.getStatus() == 0 && userAchievement.getValue() >= achievementModel.getGoal()) {
                        totalReached++;
                        break;
                    }
                }
            }
        }
        for (LongMap.Entry<PlanModel> entry : LoadStage.adsUserInfo) {
            if (entry.value.getType() != AdType.splash && entry.value.getStatus() != AdUserStatus.use) {
                totalReached++;
                adsCount++;
            }
        }
        // The badge is removed first, and a label is added back only for a nonzero count, so a
        // count of 0 shows no badge.
        labelgr.clear();
        if (totalReached != 0) {
            Label label = new Label(totalReached + "", new Label.LabelStyle(GameSkinProviderFa.getInstance().getSkin().getFont("red"), new Color(0xff0000ff)));
            label.setPosition(0, height, Align.topLeft);
            labelgr.addActor(label);
            // The group is sized to reach half the label's preferred size beyond the button's
            // preferred size, so the badge overhangs the button.
            labelgr.setSize(label.getPrefWidth() / 2 + prefWidth, label.getPrefHeight() / 2 + prefHeight);
        }
        NormalMode.totalReached = totalReached;
        NormalMode.adsCount = adsCount;
    }

    /**
     * Stacks three buttons: edit mode, treasure, and the shop with a badge for items still
     * available to buy.
     */
    private void fillBottomRight(VerticalGroup bottomRight) {

        SpriteDrawable normal = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("move"));
        SpriteDrawable pressed = normal.tint(Color.GRAY);
        TextButton moveBtn = new TextButton("", new TextButton.TextButtonStyle(normal, pressed, null, GameSkinProviderFa.getInstance().getSkin().getFont("largetext")));
        moveBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onEditModeClicked(event, x, y);
            }
        });

        bottomRight.addActor(moveBtn);

        SpriteDrawable normal1 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("ganhine"));
        pressed = normal1.tint(Color.GRAY);
        ImageButton imageButton = new ImageButton(normal1, pressed);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onTreasureClicked(event, x, y);
            }
        });
        bottomRight.addActor(imageButton);

        // The starting text is replaced at once by updateReachedBuy, and again on every message
        // 5007.
        MyGameLabel lbl_countMessage = new MyGameLabel("3", SkinStyle.DEFAULT, Color.RED.cpy());
        lbl_countMessage.setTouchable(Touchable.disabled);
        updateReachedBuy(lbl_countMessage);

        telegraphBuyReached = new Telegraph() {
            @Override
            public boolean handleMessage(Telegram msg) {
                updateReachedBuy(lbl_countMessage);
                return true;
            }
        };
        MessageManager.getInstance().addListener(telegraphBuyReached, 5007);

        Stack iconContainer = new Stack();
        SpriteDrawable normal2 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shop"));
        pressed = normal2.tint(Color.GRAY);

        TextButton buyBtn = new TextButton("", new TextButton.TextButtonStyle(normal2, pressed, null, GameSkinProviderFa.getInstance().getSkin().getFont("largetext")));
        buyBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onBuyClicked(event, x, y);
            }
        });

        iconContainer.add(buyBtn);
        iconContainer.add(new Container<>(lbl_countMessage).align(Align.topLeft));


        bottomRight.addActor(iconContainer);
        // Marks the shop button as the tutorial pointer target for SHOP.
        PointerTutorial.registerActorsPointer(PointerEnum.SHOP, buyBtn);
    }

    /**
     * Sums the items still buyable across the village, defence and army groups. An item counts
     * only when it has a max count, its requirements are met and its limit is not reached. It then
     * adds max minus current, so max 4 with 1 owned adds 3. The label is hidden when the sum is 0.
     */
    private void updateReachedBuy(MyGameLabel countLbl) {
        List<BuyEntityInfo> list = CatalogUtil.buyEntityInfosForGroup(BuyItemGroup.VILLAGE);
        list.addAll(CatalogUtil.buyEntityInfosForGroup(BuyItemGroup.DEFENCE));
        list.addAll(CatalogUtil.buyEntityInfosForGroup(BuyItemGroup.ARMY));
        int total = 0;
        for (BuyEntityInfo data : list) {
            boolean maxLimitReached = data.isMaxLimitReached();
            int count = 0;
            if (data.getMaxCount() != null && data.isRequirementsAchieved() && !maxLimitReached) {
                count = data.getMaxCount() - data.getCurrentCount();
            }
            total += count;
        }
        countLbl.setVisible(total != 0);
        countLbl.setText(total + "");
    }

    /**
     * Builds a one-column table: the mail button with its "new" badge, the war button, then the
     * attack button with the shield countdown.
     */
    private void fillBottomLeft(VerticalGroup bottomLeft) {
        MyGameTable table = new MyGameTable();
        Group mailGr = new Group();
        Group labelgr = new Group();
        SpriteDrawable normal = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("msg"));
        SpriteDrawable pressed = normal.tint(Color.GRAY);
        ImageButton imageButton = new ImageButton(normal, pressed);
        labelgr.setTransform(false);
        labelgr.setTouchable(Touchable.disabled);
        // Both listeners on the mail button run on every click in the order they were added. This
        // one clears the MSG_COUNT badge, and the next one forwards to onMSGReportClicked.
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                for (Actor child : labelgr.getChildren()) {
                    if (!(child instanceof Label)) continue;
                    if (child.getName() != null && child.getName() == "MSG_COUNT") {
                        labelgr.getChildren().removeValue(child, false);
                    }
                    break;
                }
            }
        });
        mailGr.addActor(imageButton);

        if (labelgr != null) {
            mailGr.addActor(labelgr);
        }


        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onMSGReportClicked(event, x, y);
            }
        });
        // The defence history is fetched only while ReportPanel.resultDef is null.
        if (ReportPanel.resultDef == null) {
            List<FightHistoryModel> newDefence = new ArrayList<>();
            Integer lastDefenceId = UserData.getLastDefenceId();
            SessionRequest sessionRequest = new SessionRequest();
            sessionRequest.setSessionId(UserData.getSessionId());
            WorldScreen currentScreen = WorldScreen.instance;
            GameService.getDefenceHistory(sessionRequest, new ICallbackService<FightHistoryResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, FightHistoryResponse result) {
                    // The reply is handled in a posted runnable on the render thread, because it
                    // adds actors and opens panels.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {

                            if (currentScreen == WorldScreen.instance && result.getFightHistory().size() > 0) {
                                for (FightHistoryModel fightHistoryModel : result.getFightHistory()) {
                                    // Entries with an attack id above the stored last defence id
                                    // are new. The id of the first new entry, in the server's
                                    // order, is saved as the new mark.
                                    if (fightHistoryModel.getAttackId() > lastDefenceId) {
                                        newDefence.add(fightHistoryModel);
                                    }
                                }
                                if (newDefence.size() > 0) {
                                    UserData.setLastDefenceId(newDefence.get(0).getAttackId());
                                    UserData.saveData();
                                }
                                // Unread news is the stored news max id minus the last visited id,
                                // counted only when positive. Last visited 10 with max 13 gives 3.
                                int unreadNewsCount = 0;
                                Integer lastVisitedNewsId = UserData.getLastNewsId();
                                if (lastVisitedNewsId < WorldScreen.instance.gameInfo.userInfo.getNewsMaxId()) {
                                    unreadNewsCount = WorldScreen.instance.gameInfo.userInfo.getNewsMaxId() - lastVisitedNewsId;
                                }
                                // The badge shows the bundle "new" text rather than the number. It
                                // appears when there are new defences, unread news or both.
                                int newCount = newDefence.size() + unreadNewsCount;
                                if (newCount > 0) {
                                    Label label = new Label(UIAssetManager.resourceBundle.get("bundle.new"), new Label.LabelStyle(GameSkinProviderFa.getInstance().getSkin().getFont("red"), new Color(0xff0000ff)));
                                    label.setName("MSG_COUNT");
                                    // The label is centred on the button's top-right corner.
                                    label.setPosition(imageButton.getWidth(), imageButton.getHeight(), Align.center);
                                    labelgr.addActor(label);
                                    labelgr.setSize(label.getPrefWidth() / 2 + imageButton.getPrefWidth(), label.getPrefHeight() / 2 + imageButton.getPrefHeight());
                                }

                                if (!newDefence.isEmpty()) {
                                    UIStage.instance.showLastDefencePanel(newDefence);
                                }

                            }
                            }
                        }
                    });


                }

                @Override
                public void failed(GeneralException exception, String place) {
                    // Errors are handled only while the same screen is current. Exceptions that
                    // checkCommonException does not handle are sent to the server.
                    if (currentScreen == WorldScreen.instance)
                        if (!DefaultICallbackService.getInstance().checkCommonException(exception, NormalMode.class.getName() + " getDefenceHistory")) {
                            CommonUtil.sendErrorToServer(exception, this.getClass().getName() + " on getDefenceHistory");
                        }
                }
            });
            HttpServiceQueue.getInstance().update();

        }


        // mailGr is a plain Group whose size is never set, so the container gives its cell the
        // button's preferred size.
        table.add(new Container(mailGr).size(imageButton.getPrefWidth(), imageButton.getPrefHeight()));

        table.row();

        SpriteDrawable normal1 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xaravan-x-war"));
        pressed = normal1.tint(Color.GRAY);
        ImageButton imageButton1 = new ImageButton(new ImageButton.ImageButtonStyle(normal1, pressed, null, null, null, null));

        imageButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Unlike the other buttons, this one plays no click sound here. The button is
                // passed to the handler.
                onWarClicked(event, x, y, imageButton1);
            }
        });
        table.add(imageButton1);
        table.row();


        SpriteDrawable normal2 = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attack"));
        pressed = normal2.tint(Color.GRAY);

        // The shield string is converted to local milliseconds. A null string leaves shieldEndTime
        // unchanged.
        String shield = WorldScreen.instance.gameInfo.userInfo.getShield();
        if (shield != null)
            shieldEndTime = TimeUtil.convertToLocalDate(shield);
        attack = new TextButton("", new TextButton.TextButtonStyle(normal2, pressed, null, GameSkinProviderFa.getInstance().getSkin().getFont("red")));
        attack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onAttackClicked(event, x, y, shieldEndTime);
            }
        });
        table.add(attack);
        bottomLeft.addActor(table);

    }

    /**
     * Updates the attack label at most about five times a second: it waits until more than 0.2 s
     * has gathered. With 90,500 ms left it shows the split time of 90 s. On expiry it clears the
     * text and shieldEndTime, so later clicks pass null and the countdown stops.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (shieldEndTime != null) {
            last += delta;
            if (last > 0.2) {
                last = 0;
                long current = TimeUtil.currentTimeMillis();
                if (current < shieldEndTime) {
                    attack.setText(TimeUtil.getSplitTime((shieldEndTime - current) / 1000));
                } else {
                    attack.setText("");
                    shieldEndTime = null;
                }
            }
        }
    }

    /**
     * Disposes the chat service and then leaves the global channel.
     */
    public void dispose() {
        StartGame.game.getChatService().dispose();
        leaveGlobal();
    }

    /**
     * Leaves the global channel now and rejoins one second later through an action on this actor.
     * It rejoins and sets up socket events only if the user may have global chat.
     */
    public void reconnectGlobal() {
        leaveGlobal();
        addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (clanChatGroup.userCanHaveGlobalChat()) {
                    clanChatGroup.joinGlobal();
                    clanChatGroup.configChatSocketEvent();
                }
            }
        })));
    }

    /**
     * Also clears the global message list, so no old messages remain after leaving.
     */
    public void leaveGlobal() {
        clanChatGroup.leaveGlobal();
        clanChatGroup.globalMessageList.clearChildren();
    }

    /**
     * Static so that code without an instance can update the label. A detached label is created if
     * none exists yet, so setText always has a target.
     */
    public static void updateClanName() {
        if (clanNameLabel == null) {
            clanNameLabel = new MyGameLabel("", SkinStyle.smalldefault);
        }
        clanNameLabel.setText(WorldScreen.instance.gameInfo.clanInfo.getName());
    }

    /**
     * Same as setVisible, except that it also toggles the top-right resource block.
     */
    public void setVisibleAll(boolean visible) {
        topLeft.setVisible(visible);
        bottomRight.setVisible(visible);
        if (WorldScreen.instance.gameInfo.getTH().getLevel() > 1)
            bottomLeft.setVisible(visible);
        topRight.setVisible(visible);
        bottomCenter.setVisible(visible);
        clanChatGroup.setVisible(visible);
    }
}
