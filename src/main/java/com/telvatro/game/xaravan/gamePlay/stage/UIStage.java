/*
 * Drives the home-world HUD stage: it keeps three mode groups (normal, buy and move) and opens
 * modal panels over the game world, many of them subclassed inline to wire their callbacks. Most
 * show methods build a panel, add an entrance effect, add it to the stage and run
 * uiListenerActiveRunnable so gameScreen routes input to the UI; most exit handlers call
 * gameScreen.normalListenerActive to hand input back. Purchases, upgrades and card moves first
 * change local state through CatalogUtil and then send a request through GameService. Network
 * callbacks compare the WorldScreen.instance captured before the call with the current one before
 * they touch the UI. The static instance field lets panels and inner classes reach this stage, and
 * lockScreen/unlockScreen block all input while saving and restoring the input processor.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.MySpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.AlchemyActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ArmyTrainingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.BaseMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ResourceBaseVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CardTower;
import com.telvatro.game.xaravan.gamePlay.listeners.MoveListener;
import com.telvatro.game.xaravan.gamePlay.listeners.SelectListener;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeListInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.models.AchievePrizeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AssignCampDefenderRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyCardRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyResourceRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverItem;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ShieldRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ShieldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeListRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequests;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FIPrizeModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FItemModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.AppliedItemResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.ItemCheckPaymentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RegisterItemRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.UserGroup;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.ExceptionInProcessor;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BuyMode;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.MovePositionMode;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.NormalMode;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.AboutPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.AchievementPnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.AlchemyPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.AssignForDefendingPnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.AttackPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BazarPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuildingDetailsPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuyPackagePnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuyPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.BuyResourcePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.CardDetailPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.CardTowerPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ChangePasswordPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ClanPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.DetailLeagueUserAttack;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.DonatePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.DonateToMePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ForceFinishPnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ForceFinishWaitPnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.GiftCartPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.GiftFestivalItemPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.GiftFestivalPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.HeroSelectPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.LastDefencePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.LeagueDetailPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.LeagueUserPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.LocalSymbolPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.MainUpgradePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.MultiUpgradePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.NikNamePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.RankPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ReportPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.RequestDonatePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.SettingsPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.TreasurePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.TroopMakerPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.TroopUpgradePnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueCreatePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueFreezeSoldierPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueGroupStatus;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueJoinPanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeaguePanel;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.showXLeagueWiner;
import com.telvatro.game.xaravan.gamePlay.ui.BasicNotification;
import com.telvatro.game.xaravan.gamePlay.ui.ShowResource;
import com.telvatro.game.xaravan.gamePlay.ui.ShowResourceModel;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialHint;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.ILockScreen;
import com.telvatro.game.xaravan.net.WaitingService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.remote.card.DrawCardResponse;
import com.telvatro.game.xaravan.remote.card.PlaceCardRequest;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.ICallBackDialog;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.payment.BuyFinishListener;
import com.telvatro.tool.payment.ConsumePackageListener;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.payment.models.PackageRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.telvatro.game.xaravan.util.TimeUtil.convertToLocalDate;
import static com.telvatro.game.xaravan.util.TimeUtil.currentTimeMillis;
import static com.telvatro.game.xaravan.util.constants.Constants.r;

public class UIStage extends Stage implements ILockScreen {

    /**
     * Assigned in the constructor right after initLockScreen, so code run during construction that
     * reads it (such as the BuyMode override) sees this stage. A later UIStage replaces it;
     * nothing here clears it on dispose.
     */
    public static UIStage instance;
    /**
     * Pop-out image of the war menu that opens the war panel; null until showMenuXWar first opens
     * the menu, and hideMenuXWar removes it from the stage but leaves this reference set.
     */
    Image clanWar;
    /**
     * Pop-out image of the war menu that opens the league panel; like clanWar it is recreated on
     * every open and only faded out and removed on close.
     */
    Image league;
    SelectListener.ISelectListener listener;
    /**
     * Input processor saved by lockScreen while input is switched off, and handed back by
     * unlockScreen wrapped in a new ExceptionInProcessor. It stays null if no processor was set
     * when the lock began.
     */
    InputMultiplexer tempListener;
    /**
     * Built once by initLockScreen and reused: lockScreen adds it to the stage and unlockScreen
     * removes it, so the same group is shown on every lock.
     */
    Group lockScreenGroup = new Group();
    /**
     * Shared container that the BuyMode subclass returns from getBtnContainer, so buy-mode buttons
     * are laid out in a container owned by this stage.
     */
    public Container<Actor> btnContainer = new Container<>();
    /**
     * Guard that makes lockScreen and unlockScreen no-ops when called twice in a row, so the saved
     * processor is never overwritten by the null set during a lock.
     */
    private boolean locked = false;
    /**
     * True while the war pop-out menu is open; showMenuXWar reads it to toggle between opening and
     * closing.
     */
    boolean flagXwar = false;

    /**
     * Stops a second settings panel from stacking on the first; set when the panel opens and
     * cleared only by that panel's exit handler.
     */
    boolean isSettingShow = false;
    /**
     * A single reusable Runnable, so callers can either run it at once or hand the same object to
     * Gdx.app.postRunnable. It reads gameScreen when it runs, not when it is built.
     */
    Runnable uiListenerActiveRunnable = new Runnable() {
        @Override
        public void run() {
            gameScreen.uiListenerActive();
        }
    };

    /**
     * Created in the constructor and released in dispose; no other code in this class uses it.
     */
    private final BasicNotification basicNotification;
    private final ShowResource showResource;
    /**
     * Stored as HomeWorldScreen by casting the constructor argument, so the constructor throws
     * ClassCastException for any other WorldScreen subtype; dispose sets it to null.
     */
    public HomeWorldScreen gameScreen;
    public NormalMode normalMode;
    public BuyMode buildingButtons;
    MovePositionMode moveMode;
    /**
     * Created only when the player has no nickname or the tutorial is enabled; otherwise it stays
     * null.
     */
    public TutorialHint tutorialHint;
    public TutorialListener tutorialListener;

    /**
     * The stretch ScalingViewport is sized to the window at creation, so world units equal pixels
     * at that moment and later resizes stretch the HUD. The order matters: super must run first so
     * getWidth/getHeight are valid for initLockScreen and the mode groups, and instance must be
     * set before the BuyMode subclass reads it.
     */
    public UIStage(WorldScreen gameScreen) {
        super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
                new OrthographicCamera()), new MySpriteBatch());
        initLockScreen();
        instance = this;
        // The shader must already be loaded in the GamePlayAsset manager; AssetManager.get throws
        // if it is not.
        ShaderProgram prog = GamePlayAsset.getInstance().getManager().
                get("shadertut/alpha.vert");
        this.getBatch().setShader(prog);

        basicNotification = new BasicNotification();
        showResource = new ShowResource();
        this.gameScreen = (HomeWorldScreen) gameScreen;

        // Anonymous NormalMode that routes each HUD button to the matching show method of this
        // stage; the x, y and event arguments are ignored by every handler.
        normalMode = new NormalMode(getWidth(), getHeight()) {
            @Override
            public void onSettingClicked(InputEvent event, float x, float y) {
                showSettingMenu();
            }


            @Override
            public void onRankClicked(InputEvent event, float x, float y) {
                showRankPanel();
            }

            @Override
            public void onMSGReportClicked(InputEvent event, float x, float y) {
                onReportPanel();
            }

            @Override
            public void onAttackClicked(InputEvent event, float x, float y, Long shieldEndTime) {
                // The shield end time passed by the HUD is not used; the attack panel is opened
                // the same way in every case.
                showAttachMenu();

            }

            @Override
            public void onMerchantClicked(InputEvent event, float x, float y) {

            }

            @Override
            public void onWarClicked(InputEvent event, float x, float y, ImageButton imageButton) {
                // The clicked button is passed on so the pop-out images can be placed relative to
                // its stage position.
                showMenuXWar(imageButton);
            }

            @Override
            public void onBuyClicked(InputEvent event, float x, float y) {
                showBuy();
            }

            @Override
            public void onTreasureClicked(InputEvent event, float x, float y) {
                showTreasurePanel();
            }

            @Override
            public void onElderClicked(InputEvent event, float x, float y) {
                showAchievementsPnl();
            }

            @Override
            public void onCardGiftClicked(InputEvent event, float x, float y) {
                // Passing null opens the card gift panel without a drawn-card response, unlike the
                // purchase path that passes the server's cards.
                showCardGiftPnl(null);

            }

            @Override
            public void onLeagueRankClicked(InputEvent event, float x, float y) {
                showLeagueUserPanel();

            }

            @Override
            public void onEditModeClicked(InputEvent event, float x, float y) {
                showEditMode();
            }
        };
        // BuyMode only needs the container to place its buttons in, and it gets it through the
        // static instance, which is already set at this point.
        buildingButtons = new BuyMode(getWidth(), getHeight()) {

            @Override
            public WidgetGroup getBtnContainer() {
                return instance.btnContainer;
            }


        };
        // Move mode for editing positions: the back button returns to normal mode, and entering or
        // leaving the bar switches input between the UI and the move listener so drags over the
        // bar do not move buildings.
        moveMode = new MovePositionMode(getWidth(), getHeight()) {
            @Override
            public void onBackClicked(InputEvent event, float x, float y) {
                backFromEditMode();

            }

            @Override
            public void onSaveClicked(InputEvent event, float x, float y) {

            }

            @Override
            public void onEnterBar(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Entering the bar gives input to the UI stage.
                getUiListenerActiveRunnable().run();
            }

            @Override
            public void onExitBar(InputEvent event, float x, float y, int pointer, Actor toActor) {
                // Leaving the bar gives input back to the move listener so the pointer can drag
                // objects in the world again.
                UIStage.this.gameScreen.moveListenerActive();
            }

            @Override
            public void onItemInInventoryClicked(Class<? extends BaseObjectActor> actorType) {
            }

            @Override
            protected Map<Class<? extends BaseObjectActor>, List<Model>> getInventoryMap() {
                // The inventory shown in move mode is read directly from the shared gameInfo map,
                // not from a copy.
                return UIStage.this.gameScreen.gameInfo.inventory;
            }

        };

        // All three mode groups are added once and stay on the stage; switchMode only changes
        // which one is visible, and panels added later draw on top of them.
        addActor(normalMode);
        addActor(buildingButtons);
        addActor(moveMode);


        SpriteDrawable normalbtn = new SpriteDrawable(UIAssetManager.getGameUI().
                createSprite("setting"));
        SpriteDrawable downbtn = normalbtn.tint(Color.GRAY);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle(null, null, null, normalbtn, downbtn, null);

        // Starts with only the normal HUD visible, since all three groups were added visible.
        switchMode(normalMode);

        // A null or empty nickname forces the nickname panel; tutorial objects are created first
        // because that path also needs them. When a nickname exists, the tutorial is created and
        // checked only if TutorialListener reports it enabled.
        if (WorldScreen.instance.gameInfo.userInfo.getNikName() == null ||
                WorldScreen.instance.gameInfo.userInfo.getNikName().equals("")) {
            tutorialHint = new TutorialHint(getWidth(), getHeight());
            tutorialListener = new TutorialListener();
            // False opens the panel in first-entry mode rather than change mode.
            showNikNamePanel(false);
        } else if (TutorialListener.isEnableTutorial()) {
            tutorialHint = new TutorialHint(getWidth(), getHeight());
            tutorialListener = new TutorialListener();
            tutorialListener.checkToFireTutorial();
        }
    }


    /**
     * Fades each image out over 0.2 seconds and then removes it; null checks let this run before
     * the menu was ever opened. The flag is cleared at once, so a click during the fade opens a
     * new menu.
     */
    public void hideMenuXWar() {
        if (league != null)
            league.addAction(sequence(fadeOut(0.2f), removeActor()));
        if (clanWar != null)
            clanWar.addAction(sequence(fadeOut(0.2f), removeActor()));
        flagXwar = false;
    }

    /**
     * Toggles the war pop-out menu: a second click on the button closes it. Each open creates new
     * images, places them next to the button, and animates them in with a fade and a scale bounce.
     */
    private void showMenuXWar(final ImageButton imageButton) {

        if (flagXwar) {
            hideMenuXWar();
        } else {
            league = new Image(UIAssetManager.gameUIAtlas.findRegion("xaravan_l"));
            league.setSize(league.getPrefWidth() * r, league.getPrefHeight() * r);
            addActor(league);
            clanWar = new Image(UIAssetManager.gameUIAtlas.findRegion("xaravan_C"));
            clanWar.setSize(clanWar.getPrefWidth() * r, clanWar.getPrefHeight() * r);
            addActor(clanWar);

            // Alpha starts at zero so fadeIn starts from invisible instead of jumping to full
            // opacity.
            league.getColor().a = 0f;
            // A zero vector turned into stage coordinates gives the button's bottom-left corner on
            // this stage.
            Vector2 vec = new Vector2();
            imageButton.localToStageCoordinates(vec);

            // Align.left makes the point the left middle of the image, so the league image sits to
            // the right of the button and one preferred button height above it.
            league.setPosition(vec.x + imageButton.getPrefWidth() * r, vec.y + imageButton.getPrefHeight() * r, Align.left);
            league.setScale(1);
            // Fade runs 0.22 s in parallel with a bounce of 1.1 for 0.3 s, 0.9 for 0.1 s, then
            // back to 1 over 0.07 s, 0.47 s in all.
            league.addAction(parallel(fadeIn(0.22f), sequence(scaleTo(1.1f, 1.1f, 0.3f),
                    scaleTo(0.9f, 0.9f, 0.1f), scaleTo(1, 1, 0.07f))));

            league.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The menu is closed before the panel opens so the pop-out images do not stay
                    // above the new panel.
                    hideMenuXWar();
                    showWarPanel();
                }
            });

            clanWar.getColor().a = 0f;
            // The second image is aligned with the bottom of the button rather than above it, so
            // the two form a stack to the right of the button.
            clanWar.setPosition(vec.x + imageButton.getWidth() * r, vec.y, Align.left);
            clanWar.setScale(1);
            // The 0.12 s delay staggers this image after the league image; the animation is
            // otherwise the same.
            clanWar.addAction(delay(0.12f, parallel(fadeIn(0.22f), sequence(scaleTo(1.1f, 1.1f, 0.3f),
                    scaleTo(0.9f, 0.9f, 0.1f), scaleTo(1, 1, 0.07f)))));

            clanWar.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hideMenuXWar();

                    // Only a localized text is dispatched as message 65; no panel is opened from
                    // this image.
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("comingSoon"));
                }
            });
            flagXwar = true;
        }
    }

    /**
     * Opens the league panel from the war menu with the standard entrance effect and UI input.
     */
    private void showWarPanel() {
        {
            XLeaguePanel xLeaguePanel = new XLeaguePanel(getWidth(), getHeight());
            EffectUtil.addActorEffect(xLeaguePanel);
            addActor(xLeaguePanel);
            getUiListenerActiveRunnable().run();
        }
    }

    /**
     * Shows the group status panel for the given tournament on top of whatever is open, with UI
     * input.
     */
    public void showUserGroupPanel(TournamentModel tournamentData) {
        {
            XLeagueGroupStatus xLeaguePanel = new XLeagueGroupStatus(getWidth(), getHeight(), tournamentData);
            EffectUtil.addActorEffect(xLeaguePanel);
            addActor(xLeaguePanel);
            getUiListenerActiveRunnable().run();
        }
    }

    /**
     * Clears the current building selection before leaving for edit mode, so no selection carries
     * over. Assumes a MoveListener is attached to the game-play root, since findMoveListener
     * returns null otherwise.
     */
    private void showEditMode() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        StartGame.game.gotoEditMode(WorldScreen.instance.gameInfo);
    }

    /**
     * Clears the selection, opens the league user panel, and on exit hands input back to the
     * normal world listener.
     */
    private void showLeagueUserPanel() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        LeagueUserPanel leagueUserPanel = new LeagueUserPanel(instance.getWidth(), instance.getHeight()) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };


        EffectUtil.addActorEffect(leagueUserPanel);
        addActor(leagueUserPanel);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Builds the network-lost overlay: a stage-sized touchable image that takes all touches under
     * it and a centered red label. Nothing is shown until lockScreen adds the group.
     */
    private void initLockScreen() {
        lockScreenGroup.setSize(getWidth(), getHeight());
        Image modal = new Image(UIAssetManager.graphics.createPatch("dialog"));
        modal.setSize(getWidth(), getHeight());
        modal.setTouchable(Touchable.enabled);

        MyGameLabel wifiLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.networkLost"),
                SkinStyle.largered);
        wifiLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        lockScreenGroup.addActor(modal);
        lockScreenGroup.addActor(wifiLabel);
    }

    /**
     * Releases the helpers this stage created, drops the screen reference, then lets Stage clean
     * up its actors. After this, running uiListenerActiveRunnable would read a null gameScreen.
     */
    @Override
    public void dispose() {
        basicNotification.dispose();
        showResource.dispose();
        normalMode.dispose();

        gameScreen = null;
        super.dispose();
    }

    /**
     * The selection is undone before the guard, so a click while the panel is open still clears
     * it. Unlike most panels, this one gets no entrance effect.
     */
    public void showSettingMenu() {
        findMoveListener().undoSelected();
        if (isSettingShow) return;
        isSettingShow = true;
        SettingsPanel settingsPanel = new SettingsPanel(instance.getWidth(), instance.getHeight()) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
                // Cleared after the super exit call so the next click may open a new panel.
                isSettingShow = false;
            }


        };

        addActor(settingsPanel);
        getUiListenerActiveRunnable().run();

    }

    /**
     * Shows the package purchase panel; input is switched to the UI before the panel is added.
     */
    public void showBuyPackag() {

        BuyPackagePnl buyPackagePnl = new BuyPackagePnl(instance.getWidth(), instance.getHeight());
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(buyPackagePnl);
        addActor(buyPackagePnl);
    }


    /**
     * Opens the shop. Item clicks check prerequisites and cost; when resources are missing the
     * buy-resource panel runs the same work later. Gold, shield and card purchases ask for
     * confirmation, charge locally and then tell the server.
     */
    private void showBuy() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        BuyPanel buyPanel = new BuyPanel(getWidth(), getHeight()) {

            // Returns without feedback from here when prerequisites fail. If the cost is
            // affordable the building is placed at once; otherwise doWorkRunnable is handed to the
            // buy-resource panel so placing resumes after the shortfall is bought, and
            // cancelRunnable reaches it as the cancel path.
            @Override
            protected void onItemClicked(BuyEntityInfo buyEntityInfo, Runnable cancelRunnable) {
                if (!CatalogUtil.checkBuyPreReqs(buyEntityInfo.getEntity().getCode())) {
                    return;
                }

                Runnable doWorkRunnable  = new Runnable() {
                    @Override
                    public void run() {
                        doWork(buyEntityInfo,cancelRunnable);
                    }
                };

                if (CatalogUtil.checkCost(buyEntityInfo.getCost())) {

                    doWork(buyEntityInfo,cancelRunnable);

                } else {
                    showBuyResourcePanel(buyEntityInfo.getCost(),doWorkRunnable,cancelRunnable);
                }
            }

            // Creates a fresh model for the catalog code with a new id for its type, wraps it in
            // the matching actor class and puts it in buy mode. Selection is reset and
            // auto-unselect is turned off so the new building stays selected while it is placed,
            // and the camera moves to it.
            private void doWork(BuyEntityInfo buyEntityInfo, Runnable cancelRunnable) {
                Model model = GameCatalog.getInstance().getModelInstance(buyEntityInfo.getEntity().getCode());

                model.setId(CatalogUtil.makeNewIDFor(model.getType()));
                Class<? extends Actor> actorKlass = GameCatalog.getInstance().getActorType(buyEntityInfo.getEntity().getCode());
                BaseObjectActor baseObjectActor = BaseObjectActor.newInstance(actorKlass, model);
                baseObjectActor.addToStage(false);
                baseObjectActor.gotoBuyMode();

                instance.findMoveListener().undoSelected();
                instance.findMoveListener().disableAutoUnSelect();

                instance.findMoveListener().manualSelectBuilding(baseObjectActor);
                WorldScreen.instance.gestureListener.changePos(new Vector2(baseObjectActor.getX(),
                        baseObjectActor.getY()));
                super.onItemClicked(buyEntityInfo,cancelRunnable);
                // Runs after super.onItemClicked so the buy-mode buttons replace the normal HUD
                // once the shop has handled the click.
                switchMode(buildingButtons);

            }

            // Converts gold into a resource after confirmation. The tenth Cost argument is gold,
            // matching the argument order used for the refund cost below. The local state changes
            // first; the server reply only corrects the gold total.
            @Override
            protected void onGoldItemClicked(final int goldValue, final ResourceType resourceType, final Integer result, boolean fillRequest, final String title) {
                final Cost cost = new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, goldValue, 0);
                if (CatalogUtil.checkCost(cost)) {
                    UiFactory.confirmDialog(title, MessageFormat.format(UIAssetManager.
                            resourceBundle.get("bundle.buyResourceConfirmMsg"), goldValue
                    ), UIStage.this, new Runnable() {
                        @Override
                        public void run() {
                            // The panel closes and the local balances change before the server is
                            // asked, so the HUD updates without waiting for the reply.
                            onExitClicked();
                            CatalogUtil.payCost(cost);
                            CatalogUtil.changeResource(resourceType, result);
                            String note = "+" + String.valueOf(result);
                            MessageManager.getInstance().dispatchMessage(65, note);
                            // When fillRequest is set, the amount sent is -1 instead of result.
                            final Cost requestedCost = CatalogUtil.makeCost(resourceType, (fillRequest ? (-1) : (long) result));

                            // Only food, wood, stone, iron and elixir are copied into the request;
                            // other fields of the cost are not sent.
                            final BuyResourceRequest buyResourceRequest = new BuyResourceRequest();
                            buyResourceRequest.setSessionId(UserData.getSessionId());
                            buyResourceRequest.setFood(requestedCost.getFood());
                            buyResourceRequest.setWood(requestedCost.getWood());
                            buyResourceRequest.setStone(requestedCost.getStone());
                            buyResourceRequest.setIron(requestedCost.getIron());
                            buyResourceRequest.setElixir(requestedCost.getElixir());

                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.buyResource(buyResourceRequest, new ICallbackService<GoldResponse>() {

                                @Override
                                public void successful(HttpStatus httpStatus, GoldResponse response) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // Difference between the server's gold and the local gold;
                                        // for example a reply of 120 with 100 locally dispatches
                                        // 20. It is dispatched only when nonzero and only if the
                                        // screen has not changed since the request.
                                        Integer goldNeeded = response.getGold() - LoadStage.gameInfo.resources.getGold();
                                        if (goldNeeded != 0) {
                                            MessageManager.getInstance().dispatchMessage(63, goldNeeded);
                                        }
                                    }
                                }

                                @Override
                                public void failed(GeneralException e, String message) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // Errors are reported only while the same screen is
                                        // active, so a reply that arrives after the player left is
                                        // dropped.
                                        DefaultICallbackService.getInstance().failed(e, getClass().getName() + " on buyResource");
                                    }

                                }


                            });

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, true);

                } else {
                    MessageManager.getInstance().dispatchMessage(65,
                            UIAssetManager.
                                    resourceBundle.get("bundle.resourceNotEnough"));
                }

            }

            // Buys a shield for gold after confirmation. The gold is taken through message 63
            // before the request, and a failure on the same screen dispatches goldValue back.
            @Override
            protected void onShieldClicked(final int time, final Integer goldValue) {
                final Cost cost = new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, goldValue, 0);
                if (CatalogUtil.checkCost(cost)) {
                    UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.Shield"), MessageFormat.format(UIAssetManager.
                            resourceBundle.get("bundle.shieldConfirmMsg"), goldValue
                    ), UIStage.this, new Runnable() {
                        @Override
                        public void run() {
                            final ShieldRequest shieldRequest = new ShieldRequest();
                            shieldRequest.setSessionId(UserData.getSessionId());
                            shieldRequest.setTime(time);
                            MessageManager.getInstance().dispatchMessage(63, new Integer(-goldValue));
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.getShield(shieldRequest, new ICallbackService<ShieldResponse>() {
                                @Override
                                public void successful(HttpStatus httpStatus, ShieldResponse shield) {
                                    // The server's shield value is stored before the screen check,
                                    // so it is kept even if the player left.
                                    LoadStage.gameInfo.userInfo.setShield(shield.shield);
                                    if (currentScreen == WorldScreen.instance && shield.shield != null) {
                                        long sheildEndTime;
                                        // goldValue minus the gold in the reply; for example 50
                                        // charged and 50 returned gives 0 and nothing is
                                        // dispatched.
                                        int goldNeeded = goldValue - shield.getGold();
                                        if (goldNeeded != 0) {
                                            MessageManager.getInstance().dispatchMessage(63,
                                                    new Integer(goldNeeded));
                                        }
                                        // The server time is turned into local millis for the HUD
                                        // countdown, and then turned back for the stored user
                                        // info, so both places use the same instant.
                                        sheildEndTime = convertToLocalDate(shield.shield);
                                        instance.normalMode.shieldEndTime = sheildEndTime;
                                        LoadStage.gameInfo.userInfo.setShield(TimeUtil.convertToServerDate(sheildEndTime));
                                    }
                                }

                                @Override
                                public void failed(GeneralException e, String message) {
                                    if (currentScreen == WorldScreen.instance) {
                                        MessageManager.getInstance().dispatchMessage(63,
                                                goldValue);
                                    }
                                }

                            });
                            // The panel closes right after the request is sent, without waiting
                            // for the reply.
                            onExitClicked();

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, true);

                } else {
                    MessageManager.getInstance().dispatchMessage(65,
                            UIAssetManager.
                                    resourceBundle.get("bundle.resourceNotEnough"));
                }

            }

            // Buys cards for gold after confirmation. The gold is taken through message 63 first;
            // on success the drawn cards open the gift panel, and a failure on the same screen
            // dispatches goldValue back.
            @Override
            protected void onCardBuyClicked(int cardCount, final Integer goldValue) {
                final Cost cost = new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, goldValue, 0);
                if (CatalogUtil.checkCost(cost)) {
                    UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.buyCard"), MessageFormat.format(UIAssetManager.
                            resourceBundle.get("bundle.cardConfirmMsg"), goldValue
                    ), UIStage.this, new Runnable() {
                        @Override
                        public void run() {
                            final BuyCardRequest buyCardRequest = new BuyCardRequest();
                            buyCardRequest.setSessionId(UserData.getSessionId());
                            buyCardRequest.setCount(cardCount);
                            MessageManager.getInstance().dispatchMessage(63, new Integer(-goldValue));
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.buyCard(buyCardRequest,
                                    new ICallbackService<DrawCardResponse>() {
                                        @Override
                                        public void successful(HttpStatus httpStatus, DrawCardResponse drawCardResponse) {
                                            // The success path opens the gift panel with the
                                            // server's cards without comparing screens.
                                            showCardGiftPnl(drawCardResponse);
                                        }

                                        @Override
                                        public void failed(GeneralException e, String message) {
                                            if (currentScreen == WorldScreen.instance) {
                                                MessageManager.getInstance().dispatchMessage(63, goldValue);
                                            }
                                        }
                                    }
                            );
                            onExitClicked();

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, true);

                } else {
                    MessageManager.getInstance().dispatchMessage(65,
                            UIAssetManager.
                                    resourceBundle.get("bundle.resourceNotEnough"));

                }

            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };
        // Selection is cleared and input switched to the UI before the shop appears.
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(buyPanel);
        addActor(buyPanel);
    }


    /**
     * Finds out how much of each resource is missing for a cost and opens the buy-resource panel
     * with those amounts. It stops with a message when a storage cap is below the required amount
     * or the cost asks for gold; in those cases the panel does not open and neither runnable is
     * run.
     */
    public void showBuyResourcePanel(Cost cost, Runnable doWorkRunnable, Runnable canceledRunnable) {
        Map<ResourceType, Integer> needResources = new HashMap<>();
        boolean hasEnoughSpaceOrGold = true;
        for (Map.Entry<ResourceType, Long> resourceEntry : CatalogUtil.makeCostMap(cost).entrySet()) {

            // Time, card and shield are not stored resources, so they are never checked or offered
            // for purchase.
            if (resourceEntry.getKey() == ResourceType.time || resourceEntry.getKey() == ResourceType.card || resourceEntry.getKey() == ResourceType.shield)
                continue;

            Integer capacity = CatalogUtil.fetchResourceCap(resourceEntry.getKey());
            int d = resourceEntry.getValue().intValue();
            // A cost above the storage cap can never be paid, so buying the shortfall is not
            // offered.
            if (capacity != null && capacity < resourceEntry.getValue().longValue()) {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.storageNotEnough") + " - " + UIAssetManager.resourceBundle.get("bundle." + resourceEntry.getKey().name()));
                hasEnoughSpaceOrGold = false;
                break;
            }
            // This check sits inside the loop, so it runs only when the cost has at least one
            // entry other than time, card and shield.
            if (cost.getGold() > 0) {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.goldNotEnough"));
                hasEnoughSpaceOrGold = false;
                break;
            }

            // Current stock minus required amount; for example 300 food against a cost of 500
            // gives -200, so 200 food is recorded as missing. Zero or positive means nothing is
            // missing.
            int need = CatalogUtil.fetchResourceVal(resourceEntry.getKey()).intValue() - d;
            if (need < 0)
                needResources.put(resourceEntry.getKey(), Math.abs(need));
        }
        if (hasEnoughSpaceOrGold) {
            BuyResourcePanel buyResourcePanel = new BuyResourcePanel(getWidth(), getHeight(), needResources, doWorkRunnable, canceledRunnable);
            getUiListenerActiveRunnable().run();
            EffectUtil.addActorEffect(buyResourcePanel);
            addActor(buyResourcePanel);
        }

    }


    public void onUpgradeBuildingClicked(BaseObjectActor baseObjectActor, UpgradeData upgradeData) {
        showUpgrade(baseObjectActor, upgradeData);
    }

    /**
     * Builds a list of buildings without repeats, making sure the clicked building is in it and
     * adding it at the end if missing. The panel then upgrades the chosen entries in one batch
     * request.
     */
    public void showMultiUpgradePnlFor(final BaseObjectActor baseObjectActor,
                                       UpgradeData upgradeInfo,
                                       final ArrayList<? extends BaseObjectActor> baseObjectActors) {
        ArrayList<BaseObjectActor> actors = new ArrayList<>();
        for (BaseObjectActor actor : baseObjectActors) {
            if (!actors.contains(actor)) {
                actors.add(actor);
            }
        }
        if (!actors.contains(baseObjectActor)) {
            actors.add(baseObjectActor);
        }
        MultiUpgradePanel multiUpgradePanel = new MultiUpgradePanel(getWidth(), getHeight(),
                baseObjectActor, upgradeInfo, actors) {
            // hasEnough comes from the panel. If it is false, the buy-resource panel gets the
            // total cost and runs the same doWork once the shortfall is bought.
            @Override
            protected void onUpgradeClickedFor(final List<UpgradeListInfo> upgradeListInfos,
                                               final Cost costTotal,
                                               boolean hasEnough, Runnable cancelRunnable) {
                Runnable doWorkrunnable = new Runnable() {
                    @Override
                    public void run() {
                        doWork(upgradeListInfos);
                    }
                };

                if (hasEnough) {
                    doWorkrunnable.run();
                } else {
                    showBuyResourcePanel(costTotal, doWorkrunnable, cancelRunnable);
                }
            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }

            // Upgrades each chosen building locally, asking the catalog for the cost of the next
            // level, and collects one request per building. All the requests go to the server in
            // one upgradeList call, so the server sees the whole batch at once.
            public void doWork(List<UpgradeListInfo> upgradeListInfos) {
                final UpgradeListRequest upgradeListRequest = new UpgradeListRequest();
                upgradeListRequest.setSessionId(UserData.getSessionId());
                Array<UpgradeRequest> upgradeRequestList = new Array<>();
                boolean reset = false;
                for (UpgradeListInfo upgradeListInfo : upgradeListInfos) {
                    Building building = upgradeListInfo.getObjectActor().model;
                    Attribute attributeBuilding = upgradeListInfo.getAttribute();
                    // A missing attribute counts as level 0, so the first upgrade asks for the
                    // cost of level 1.
                    Integer currentLevel = building.getEntity().getAttribute().get(attributeBuilding.name());
                    if (currentLevel == null) {
                        currentLevel = 0;
                    }
                    // The pre-increment asks for the next level; level 3 looks up the cost of
                    // level 4. The type used is the clicked building's, for every entry in the
                    // list.
                    Cost costToPay = GameCatalog.getInstance().attributeCostOf(baseObjectActor.model.getType(),
                            attributeBuilding, ++currentLevel);
                    boolean hasEnough = CatalogUtil.upgrade(upgradeListInfo.getObjectActor(), costToPay, attributeBuilding);
                    // The first entry that CatalogUtil.upgrade rejects stops the loop, and reset
                    // keeps the batch from being sent.
                    if (!hasEnough) {
                        reset = true;
                        break;
                    }
                    UpgradeRequest upgradeRequest = new UpgradeRequest();
                    upgradeRequest.setAttribute(attributeBuilding.name());
                    upgradeRequest.setEntityId(building.getId());
                    upgradeRequestList.add(upgradeRequest);
                }
                // Passed to upgradeList as its wait check: it reports waiting while any building
                // in the batch still has a purchase that is not finished syncing.
                final WaitingService.ICheckWaiting checkIfBuyFinished = new WaitingService.ICheckWaiting() {
                    @Override
                    public boolean mustWait() {
                        for (UpgradeListInfo info : upgradeListInfos) {
                            if (!info.getObjectActor().syncState.isBuyFinished) {
                                return true;
                            }
                        }
                        return false;

                    }
                };
                if (!reset) {
                    upgradeListRequest.setUpgradeList(upgradeRequestList);
                    GameService.upgradeList(checkIfBuyFinished, upgradeListRequest, DefaultICallbackService.getInstance());
                }
                // The panel closes and input returns to the world whether or not the batch was
                // sent.
                this.remove();
                gameScreen.normalListenerActive();

            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(multiUpgradePanel);
        addActor(multiUpgradePanel);
    }

    /**
     * Opens the single-building upgrade panel; unlike the multi panel, its callbacks are not
     * overridden here.
     */
    private void showUpgrade(BaseObjectActor objectActor, UpgradeData upgradeData) {
        MainUpgradePanel mainUpgradePanel = new MainUpgradePanel(getWidth(), getHeight(),
                objectActor, upgradeData);
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(mainUpgradePanel);
        addActor(mainUpgradePanel);

    }

    /**
     * On exit the maker building is selected again by hand, and successObjectMoved is set on the
     * move listener, so the building stays selected after the panel closes.
     */
    public void showTroopMaker(BaseMakerActor baseMakerActor) {
        TroopMakerPanel makerPanel = new TroopMakerPanel(getWidth(), getHeight(), baseMakerActor) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                findMoveListener().unSelect();
                findMoveListener().manualSelectBuilding(this.baseMakerActor, true);
                findMoveListener().successObjectMoved = true;
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(makerPanel);
        addActor(makerPanel);
    }

    /**
     * Opens the hero selection panel; no exit handler is overridden here.
     */
    public void onHeroHouseMenuClicked(HeroHouseActor heroHouseActor) {
        HeroSelectPanel makerPanel = new HeroSelectPanel(getWidth(), getHeight(), heroHouseActor);
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(makerPanel);
        addActor(makerPanel);
    }

    /**
     * No panel is shown; this sends the recover request directly. It runs only for a building in
     * normal status whose strength is below 100, and only when CatalogUtil.recover accepts it and
     * fills the items. The success reply is ignored, and failures are reported only on the same
     * screen.
     */
    public void showRecoverPnlFor(BaseObjectActor objectActor) {
        if ((objectActor.statusEnum == StatusEnum.inNormal && objectActor.model.getEntity().getStrengthPercent() < 100)) {
            Array<RecoverItem> items = new Array<>();
            if (CatalogUtil.recover(objectActor, items, false)) {
                RecoverRequest request = new RecoverRequest();
                request.setSessionId(UserData.getSessionId());
                request.setRecoverEntity(items);

                final WorldScreen currentScreen = WorldScreen.instance;
                GameService.recover(request, new ICallbackService<Boolean>() {
                    @Override
                    public void successful(HttpStatus httpStatus, Boolean aBoolean) {

                    }

                    @Override
                    public void failed(GeneralException e, String message) {
                        if (currentScreen == WorldScreen.instance) {
                            DefaultICallbackService.getInstance().failed(e, getClass().getName() + " on recover");
                        }
                    }
                });

            }
        }

    }

    /**
     * Same request as showRecoverPnlFor, but CatalogUtil.recover is called with true, and the
     * status and strength checks are not made here.
     */
    public void showRecoverPnlForAll(BaseObjectActor objectActor) {
        Array<RecoverItem> items = new Array<>();
        if (CatalogUtil.recover(objectActor, items, true)) {
            RecoverRequest request = new RecoverRequest();
            request.setSessionId(UserData.getSessionId());
            request.setRecoverEntity(items);

            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.recover(request, new ICallbackService<Boolean>() {
                @Override
                public void successful(HttpStatus httpStatus, Boolean aBoolean) {

                }

                @Override
                public void failed(GeneralException e, String message) {
                    if (currentScreen == WorldScreen.instance) {
                        DefaultICallbackService.getInstance().failed(e, getClass().getName() + " on recover");
                    }
                }
            });

        }


    }


    /**
     * Troop upgrades follow the same pattern as building upgrades: the level is looked up (missing
     * counts as 0), the next-level cost is checked, and the buy-resource panel is used when
     * resources are short.
     */
    public void onArmyTrainingClicked(ArmyTrainingActor armyTrainingActor) {
        TroopUpgradePnl troopUpgradePnl = new TroopUpgradePnl(getWidth(), getHeight(), armyTrainingActor) {
            @Override
            protected void onUpgradeBtnClicked(Troop troop, Attribute attribute, Runnable cancelRunnable) {
                Integer currentLevel = troop.getEntity().getAttribute().get(attribute.name());
                if (currentLevel == null) {
                    currentLevel = 0;
                }
                Cost cost = GameCatalog.getInstance().attributeCostOf(troop.getType(),
                        attribute, ++currentLevel);
                Runnable doWorkRunnable = new Runnable() {
                    @Override
                    public void run() {
                        doWork(troop, attribute, cost);
                    }
                };
                if (CatalogUtil.checkCost(cost)) {
                    doWorkRunnable.run();
                } else {
                    showBuyResourcePanel(cost, doWorkRunnable, cancelRunnable);
                }
            }

            // The id and attribute name are read before the local upgrade, so the request uses the
            // values the troop had when clicked. Whether or not the upgrade succeeds, the panel
            // closes, the training building is unselected with its normal buttons restored, and
            // input returns to the world.
            public void doWork(Troop troop, Attribute attribute, Cost cost) {
                    long entityId = troop.getId();
                    String attributeStr = attribute.name();
                    if (CatalogUtil.upgrade(troop, attribute, armyTrainingActor, cost)) {
                        fillTopBarFor(troop);
                        UpgradeRequest upgradeRequest = new UpgradeRequest();
                        upgradeRequest.setSessionId(UserData.getSessionId());
                        upgradeRequest.setEntityId(entityId);
                        upgradeRequest.setAttribute(attributeStr);
                        // A null wait check means the request is not held until a purchase
                        // finishes.
                        GameService.upgrade(null, upgradeRequest,
                                new ICallbackService<String>() {
                                    @Override
                                    public void successful(HttpStatus httpStatus, String s) {

                                    }

                                    @Override
                                    public void failed(GeneralException e, String message) {
                                        DefaultICallbackService.getInstance().failed(e, getClass().getName() + " on upgrade");
                                    }
                                }
                        );
                    }
                    this.remove();
                    armyTrainingActor.onUnselect();
                    armyTrainingActor.showNormalUiButtons();
                    gameScreen.normalListenerActive();
                }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(troopUpgradePnl);
        addActor(troopUpgradePnl);
    }


    /**
     * Assigns troops to defend a camp; saving changes local state first and then sends this camp's
     * defenders to the server.
     */
    public void onCampDefenderClicked(CampActor campActor) {
        AssignForDefendingPnl assignForDefendingPnl = new AssignForDefendingPnl(getWidth(), getHeight(), campActor) {

            @Override
            protected void onSaveClicked(List<CampDefence> campDefences) {
                // The camp's own list is cleared and refilled rather than replaced, so other
                // holders of that list see the new defenders.
                campActor.getCampDefences().clear();
                campActor.getCampDefences().addAll(campDefences);

                // The global defender list is rebuilt from every building under key 7 in mapTypes,
                // and each entry is cast to CampActor, so that map must hold only camps.
                WorldScreen.instance.gameInfo.defendingTroops.clear();
                for (Map.Entry<Long, BaseObjectActor> buildingEntry : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).entrySet()) {
                    for (CampDefence defence : ((CampActor) buildingEntry.getValue()).getCampDefences()) {
                        WorldScreen.instance.gameInfo.defendingTroops.add(defence);
                    }
                }

                AssignCampDefenderRequest defenderRequest = new AssignCampDefenderRequest();
                defenderRequest.setSessionId(UserData.getSessionId());
                // Only this camp's defenders are sent, even though the local list was rebuilt from
                // all camps.
                defenderRequest.setSoldiers(new Array<>(campActor.getCampDefences().toArray(new CampDefence[0])));
                GameService.assignCampDefenders(defenderRequest, DefaultICallbackService.getInstance());
                this.remove();
                gameScreen.normalListenerActive();
            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(assignForDefendingPnl);
        addActor(assignForDefendingPnl);

    }

    /**
     * Clears the selection and shows the card gift panel for the given response, which may be
     * null. Input is not switched to the UI here.
     */
    private void showCardGiftPnl(DrawCardResponse drawCardResponse) {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        GiftCartPanel cartPanel = new GiftCartPanel(getWidth(), getHeight(), drawCardResponse);
        EffectUtil.addActorEffect(cartPanel);
        addActor(cartPanel);
    }

    private void showAchievementsPnl() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        // Claiming a prize sends the request and then adds the prize locally without waiting for
        // the reply.
        AchievementPnl achievementPnl = new AchievementPnl(getWidth(), getHeight()) {
            @Override
            protected void onGetAchievementPrizeClicked(final AchievementModel achievement) {

                AchievePrizeRequest achievePrizeRequest = new AchievePrizeRequest();
                achievePrizeRequest.setSessionId(UserData.getSessionId());
                achievePrizeRequest.setAchieve(achievement.getAchievementId());
                GameService.getAchievementPrize(achievePrizeRequest, DefaultICallbackService.getInstance());

                for (Map.Entry<ResourceType, Long> resourceEntry : achievement.getPrizes().entrySet()) {
                    Integer capacity = CatalogUtil.fetchResourceCap(resourceEntry.getKey());
                    int n = resourceEntry.getValue().intValue();
                    if (capacity != null) {
                        // Prizes are clipped to the free storage space; for example a cap of 1000,
                        // a stock of 900 and a prize of 300 add only 100. Resources without a cap
                        // get the full amount.
                        n = Math.min(capacity.intValue() - CatalogUtil.fetchResourceVal(resourceEntry.getKey()), n);
                    }
                    CatalogUtil.changeResource(resourceEntry.getKey(), n);
                }
                // The achievement's status is set to 1 locally, and message 73 is dispatched
                // before the panel closes.
                WorldScreen.instance.gameInfo.achievementsModel.getAchievement().
                        get(achievement.getAchievementId()).setStatus(1);
                MessageManager.getInstance().dispatchMessage(73);
                this.remove();
                gameScreen.normalListenerActive();
            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(achievementPnl);
        addActor(achievementPnl);
    }


    /**
     * Scans the game-play stage root's listeners and returns the first SelectListener, or null
     * when none is attached. Unlike findMoveListener, it does not check WorldScreen.instance for
     * null.
     */
    public SelectListener findSelectListener() {
        if (WorldScreen.instance.gamePlayStage.getRoot().getListeners().size > 0) {
            for (EventListener listener : WorldScreen.instance.gamePlayStage.getRoot().getListeners()) {
                if (listener instanceof SelectListener) {
                    return (SelectListener) listener;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no world screen exists or no MoveListener is on the root; otherwise the
     * first one found.
     */
    public MoveListener findMoveListener() {
        if (WorldScreen.instance == null) {
            return null;
        }
        if (WorldScreen.instance.gamePlayStage.getRoot().getListeners().size > 0) {
            for (EventListener listener : WorldScreen.instance.gamePlayStage.getRoot().getListeners()) {
                if (listener instanceof MoveListener) {
                    return (MoveListener) listener;
                }
            }
        }
        return null;
    }

    /**
     * Returns input to the world, shows the normal HUD, and sets the ground tile alpha to 0.15.
     * GroundStage.instance must exist.
     */
    public void backFromEditMode() {
        gameScreen.normalListenerActive();
        switchMode(normalMode);
        GroundStage groundStage = GroundStage.instance;
        groundStage.tile.getColor().a = 0.15f;
    }

    /**
     * Hides all three mode groups and then shows the given one, so at most one mode is visible.
     * Passing any other group hides every mode and shows that group instead.
     */
    public void switchMode(Group mode) {
        normalMode.setVisible(false);
        moveMode.setVisible(false);
        buildingButtons.setVisible(false);
        mode.setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void onTroopMakerMenuClicked(BaseMakerActor baseMakerActor) {
        showTroopMaker(baseMakerActor);
    }

    /**
     * This exit handler does not call super; it only removes the panel and hands input back to the
     * world.
     */
    private void showAttachMenu() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        AttackPanel attackPanel = new AttackPanel(getWidth(), getHeight()) {
            @Override
            protected void onExitClicked() {
                this.remove();
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        EffectUtil.addActorEffect(attackPanel);
        addActor(attackPanel);
    }

    /**
     * Default force-finish: no extra callbacks, and the move listener's selection is undone
     * afterwards.
     */
    public void onForceFinishClicked(BaseObjectActor baseObjectActor, long remainingTime) {
        onForceFinishClicked(baseObjectActor, remainingTime, null, null, true);
    }


    /**
     * The panel is built with a gold price computed from the caller's remainingTime, but the click
     * handler computes the time again from the building's own time bar and charges from that. It
     * checks gold, completes the work locally, and locks the screen until the server confirms.
     */
    public void onForceFinishClicked(final BaseObjectActor baseObjectActor,
                                     long remainingTime, final Runnable onForceFinishClicked,
                                     final Runnable onForceFinishSuccess,
                                     final boolean unSelectListener) {

        // Used only for the panel's display; the charge uses a value computed at click time.
        final int nipRequired = CatalogUtil.calcNipRequiredFor(ResourceType.time, (int) remainingTime);
        ForceFinishPnl forceFinishPnl = new ForceFinishPnl(getWidth(), getHeight(), remainingTime,
                nipRequired) {
            @Override
            protected void onForceFinishClicked() {
                if (onForceFinishClicked != null) {
                    onForceFinishClicked.run();
                }
                TimeRightIconBar timeBar = baseObjectActor.timeBar;
                if (timeBar != null) {
                    // Remaining time is the bar's max minus its value; for example max 600 and
                    // value 450 leave 150. A maker with a troop in progress measures from
                    // calcAdditionalTime instead.
                    long remainingTime = timeBar.max - timeBar.val;
                    if (baseObjectActor instanceof BaseMakerActor) {
                        if (((BaseMakerActor) baseObjectActor).getInProgressTroop() != null) {
                            remainingTime = ((BaseMakerActor) baseObjectActor).calcAdditionalTime() - timeBar.val;
                        }
                    }
                    final int nipRequired = CatalogUtil.calcNipRequiredFor(ResourceType.time, (int) remainingTime);

                    // Zero or less means the work already ended before the click, so nothing is
                    // charged.
                    if (remainingTime > 0) {
                        if (CatalogUtil.checkResource(ResourceType.gold, nipRequired)) {

                            // The id is read before the time bar's runnable runs, so the request
                            // uses the value from before the local completion.
                            long toFinishId = baseObjectActor.getToFinishId();
                            CatalogUtil.changeResource(ResourceType.gold, -nipRequired);
                            timeBar.getRunnable().run();
                            timeBar.remove();

                            // The building is marked as waiting for the server until either
                            // callback removes it.
                            baseObjectActor.syncState.underFinishWait.add(baseObjectActor);
                            final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.forceFinish(baseObjectActor,
                                    new EntityIdRequest(toFinishId, UserData.getSessionId()),
                                    new ICallbackService<GoldResponse>() {
                                        @Override
                                        public void successful(HttpStatus httpStatus, final GoldResponse goldResponse) {

                                            baseObjectActor.syncState.underFinishWait.remove(baseObjectActor);
                                            // Price charged locally minus gold in the reply; a
                                            // nonzero value is dispatched as message 63.
                                            Integer goldNeeded = nipRequired - goldResponse.getGold();
                                            if (goldNeeded != 0) {
                                                MessageManager.getInstance().dispatchMessage(63,
                                                        goldNeeded);
                                            }

                                            // The lock dialog is closed and the success callback
                                            // runs on the render thread, and only if the screen is
                                            // unchanged.
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (currentScreen == WorldScreen.instance) {
                                                        dialogWindow.cancel();
                                                        if (onForceFinishSuccess != null) {
                                                            onForceFinishSuccess.run();
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void failed(GeneralException e, String message) {

                                            baseObjectActor.syncState.underFinishWait.remove(baseObjectActor);
                                            DefaultICallbackService.getInstance().failed(e, getClass().
                                                    getName() + " on forceFinish");
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (currentScreen == WorldScreen.instance) {
                                                        dialogWindow.cancel();
                                                    }
                                                }
                                            });

                                        }
                                    });
                        } else {

                            MessageManager.getInstance().dispatchMessage(65,
                                    UIAssetManager.
                                            resourceBundle.get("bundle.resourceNotEnough"));

                        }
                    } else {
                        MessageManager.getInstance().dispatchMessage(65,
                                UIAssetManager.
                                        resourceBundle.get("bundle.alreadyFinished"));
                    }
                }
                // Cleanup runs in every branch: the panel closes, the building is unselected,
                // auto-unselect is turned back on and input returns to the world.
                this.remove();
                baseObjectActor.onUnselect();
                if (unSelectListener)
                    instance.findMoveListener().undoSelected();
                instance.findSelectListener().enableAutoUnSelect();
                gameScreen.normalListenerActive();
            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                gameScreen.normalListenerActive();
            }
        };
        getUiListenerActiveRunnable().run();
        addActor(forceFinishPnl);

    }


    /**
     * Cancels an upgrade in progress: the screen is locked, half of the cost of the level being
     * built goes back locally within storage caps, the building returns to normal status, and the
     * server is told. The lock is lifted when the reply arrives, if the screen is unchanged.
     */
    public void onCancelUpgradeClicked(final UpgradeRunnable upgradeRunnable) {
        final DialogWindow lockScreen = UiFactory.lockScreen(this);
        BaseObjectActor object = upgradeRunnable.baseObjectActor;
        // The stored attribute name must match an Attribute constant, or valueOf throws.
        Attribute attribute = Attribute.valueOf(upgradeRunnable.inProgressEntity.getAttribute());
        Integer currentLevel = object.model.getEntity().getAttribute().get(upgradeRunnable.inProgressEntity.getAttribute());
        if (currentLevel == null) {
            currentLevel = 0;
        }
        // The pre-increment gives the level that was being built, whose cost is the one refunded.
        Cost cost = GameCatalog.getInstance().attributeCostOf(object.model.getType(), attribute, ++currentLevel);
        // half of the upgrade cost is given back
        Cost recPay = new Cost((int) Math.ceil(cost.getFood() / 2f), (int) Math.ceil(cost.getWood() / 2f),
                (int) Math.ceil(cost.getStone() / 2f), (int) Math.ceil(cost.getIron() / 2f),
                (int) Math.ceil(cost.getElixir() / 2f), (int) Math.ceil(cost.getSkin() / 2f),
                (int) Math.ceil(cost.getWool() / 2f), (int) Math.ceil(cost.getDiamond() / 2f),
                (int) Math.ceil(cost.getSalt() / 2f), (int) Math.ceil(cost.getGold() / 2f),
                0
        );

        // Each half rounds up, so a cost of 75 food refunds 38. As with prizes, refunds are
        // clipped to free space: a cap of 1000 with 980 stored takes only 20.
        for (Map.Entry<ResourceType, Long> resourceEntry : CatalogUtil.makeCostMap(recPay).entrySet()) {
            if (resourceEntry.getKey() == ResourceType.time || resourceEntry.getKey() == ResourceType.card
                    || resourceEntry.getKey() == ResourceType.shield)
                continue;
            Integer capacity = CatalogUtil.fetchResourceCap(resourceEntry.getKey());
            int val = resourceEntry.getValue().intValue();
            if (capacity != null) {
                val = Math.min(capacity.intValue() - CatalogUtil.fetchResourceVal(resourceEntry.getKey()), val);
            }
            CatalogUtil.changeResource(resourceEntry.getKey(), val);
        }

        // Message 68 carries the building whose upgrade was cancelled.
        MessageManager.getInstance().dispatchMessage(68, object);

        // The time bar, runnable and status are reset before the building is reselected, so the
        // buttons rebuilt below match the normal status.
        object.timeBar.remove();
        object.statusEnum = StatusEnum.inNormal;
        object.runnable = null;


        // removeValue with identity false matches by equals, so an equal entry is removed from the
        // in-progress list.
        LoadStage.gameInfo.
                inProgressEntity.removeValue(upgradeRunnable.inProgressEntity, false);

        // A selected building is unselected, gets its normal buttons and is selected again to
        // refresh its menu.
        if (instance.findMoveListener() != null && instance.findMoveListener().isSelected(object)) {
            object.onUnselect();
            object.showNormalUiButtons();
            object.onSelect();
        }
        final WorldScreen currentScreen = WorldScreen.instance;
        GameService.cancelUpgrade(object, new
                EntityIdRequest(object.model.getId(),
                UserData.getSessionId())
                , new ICallbackService<Boolean>() {
                    @Override
                    public void successful(HttpStatus httpStatus, Boolean aBoolean) {
                        if (currentScreen == WorldScreen.instance) {
                            lockScreen.cancel();
                        }
                    }

                    @Override
                    public void failed(GeneralException e, String message) {
                        if (currentScreen == WorldScreen.instance) {
                            lockScreen.cancel();
                            DefaultICallbackService.getInstance().failed(e, message);
                        }
                    }
                });
    }


    /**
     * Opens the clan panel with no clan id.
     */
    public void onClanCasteClicked() {

        showClanPanel();
    }
/**
 * The input switch is posted to a later frame rather than run at once; the constructor calls this
 * before it returns.
 */
public void showNikNamePanel(boolean isChange){
    NikNamePanel nikNamePanel = new NikNamePanel(instance.getWidth(), instance.getHeight(),isChange);
    EffectUtil.addActorEffect(nikNamePanel);
    addActor(nikNamePanel);

    Gdx.app.postRunnable(getUiListenerActiveRunnable());

}
/**
 * Shows the change-password panel; input is not switched here.
 */
public  void showChangePassPanel(){
    ChangePasswordPanel changePasswordPanel = new ChangePasswordPanel(instance.getWidth(), instance.getHeight());
    EffectUtil.addActorEffect(changePasswordPanel);
    addActor(changePasswordPanel);
}

    /**
     * Shows the about panel and switches input on a later frame, like the nickname panel.
     */
    public  void showAboutPanel(){
        AboutPanel aboutPanel = new AboutPanel(instance.getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(aboutPanel);
        addActor(aboutPanel);

        Gdx.app.postRunnable(getUiListenerActiveRunnable());

    }

    /**
     * Returns the same Runnable every time, which is what lets postRunnable callers and direct
     * callers share it.
     */
    public Runnable getUiListenerActiveRunnable() {
        return uiListenerActiveRunnable;
    }

    /**
     * Clears the selection and opens the treasure panel with UI input.
     */
    private void showTreasurePanel() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        TreasurePanel treasurePanel = new TreasurePanel(instance.getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(treasurePanel);
        addActor(treasurePanel);
        getUiListenerActiveRunnable().run();

    }

    public void showClanPanel(){
        showClanPanel(null);
        }

    /**
     * The panel gets this stage itself. A clan card reward runs the panel's own handling and then
     * shows the gift panel with the drawn cards.
     */
    public void showClanPanel(Integer clanId) {
        ClanPanel clanPanel = new ClanPanel(this,clanId) {
            @Override
            public void onClanCardReward(DrawCardResponse drawCardResponse) {
                super.onClanCardReward(drawCardResponse);
                showCardGiftPnl(drawCardResponse);
            }
        };
        EffectUtil.addActorEffect(clanPanel);
        addActor(clanPanel);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Shows the local symbol panel with the entrance effect and UI input.
     */
    public void showLocalSymbolPanel() {
        {
            LocalSymbolPanel localSymbolPanel = new LocalSymbolPanel(instance.getWidth(), instance.getHeight());
            EffectUtil.addActorEffect(localSymbolPanel);
            addActor(localSymbolPanel);
            getUiListenerActiveRunnable().run();
        }
    }
    /**
     * Shows the last-defence panel for the given fight history.
     */
    public void showLastDefencePanel(List<FightHistoryModel> list) {
        {
            LastDefencePanel reportPanel = new LastDefencePanel(instance.getWidth(), instance.getHeight(),list);
            EffectUtil.addActorEffect(reportPanel);
            addActor(reportPanel);
            getUiListenerActiveRunnable().run();
        }
    }
    /**
     * Only undoes the selection without unselecting, unlike most HUD panels, then opens the report
     * panel.
     */
    private void onReportPanel() {
        findMoveListener().undoSelected();
        {
            ReportPanel reportPanel = new ReportPanel(instance.getWidth(), instance.getHeight());
            EffectUtil.addActorEffect(reportPanel);
            addActor(reportPanel);
            getUiListenerActiveRunnable().run();
        }
    }

    /**
     * Opens the donate-request panel with UI input.
     */
    public void ShowRequestDonatePanel() {
        RequestDonatePanel requestPanel = new RequestDonatePanel(instance.
                getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(requestPanel);
        addActor(requestPanel);
        getUiListenerActiveRunnable().run();
    }
    /**
     * Clears the selection and opens the ranking panel.
     */
    private void showRankPanel() {
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        RankPanel rankPanel = new RankPanel(instance.getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(rankPanel);
        addActor(rankPanel);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Shows the details of the given building; the selection is left as it is.
     */
    public void showBuildingDetailsPanel(BaseObjectActor baseObjectActor) {

        BuildingDetailsPanel buildingDetailsPanel = new BuildingDetailsPanel(instance.getWidth(), instance.getHeight(), baseObjectActor);
        EffectUtil.addActorEffect(buildingDetailsPanel);
        addActor(buildingDetailsPanel);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Clears the selection and opens the donate panel for the given clan requests.
     */
    public void showDonatePanel( ClanRequests clanRequests){
        findMoveListener().undoSelected();
        findMoveListener().unSelect();
        DonatePanel donatePanel = new DonatePanel(instance.getWidth(), instance.getHeight(), clanRequests);
        EffectUtil.addActorEffect(donatePanel);
        addActor(donatePanel);
        getUiListenerActiveRunnable().run();
    }
    /**
     * Opens the panel listing troops donated to the player.
     */
    public void showReceivedTroopsPanel(){



        DonateToMePanel donatePanel = new DonateToMePanel(instance.getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(donatePanel);
        addActor(donatePanel);
        getUiListenerActiveRunnable().run();
    }
    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    /**
     * Adds the overlay last so it draws above every panel, saves the current input processor, and
     * sets Gdx input to null so no stage gets input until unlock. A processor wrapped in
     * ExceptionInProcessor is unwrapped first, and the saved value must be an InputMultiplexer or
     * the cast throws.
     */
    @Override
    public void lockScreen() {
        if (!isLocked()) {
            addActor(lockScreenGroup);
            setLocked(true);

            InputProcessor inputProcessor = Gdx.input.getInputProcessor();
            if (inputProcessor instanceof ExceptionInProcessor) {
                tempListener = (InputMultiplexer) ((ExceptionInProcessor) inputProcessor).getScreenListener();
            } else {
                tempListener = (InputMultiplexer) inputProcessor;
            }
            Gdx.input.setInputProcessor(null);

        }
    }

    /**
     * Removes the overlay and restores the saved processor, always wrapped in a new
     * ExceptionInProcessor even if it was not wrapped before the lock.
     */
    @Override
    public void unlockScreen() {
        if (isLocked()) {
            lockScreenGroup.remove();
            setLocked(false);
            Gdx.input.setInputProcessor(new ExceptionInProcessor(tempListener));
        }

    }

    /**
     * Opens the bazaar panel with UI input.
     */
    public void showShopBazar() {
        BazarPanel bazzarPanel = new BazarPanel(instance.getWidth(), instance.getHeight());
        EffectUtil.addActorEffect(bazzarPanel);
        addActor(bazzarPanel);
        getUiListenerActiveRunnable().run();



    }

    /**
     * Cards placed in a tower are sent with the tower's id, and removed cards with a null place.
     * The details view is posted to a later frame, and its exit reopens this tower panel through
     * the runnable given to makeCardDetailPanel.
     */
    public void showCardTowerPanel(final CardTower cardTower){
        CardTowerPanel cardTowerPanel = new CardTowerPanel(instance.getWidth(),
                instance.getHeight(),cardTower) {
            @Override
            protected void onSuccessfullySet(int cartCode, long id) {


                PlaceCardRequest placeCardRequest=new PlaceCardRequest();
                placeCardRequest.setSessionId(UserData.getSessionId());
                placeCardRequest.setCardCode(cartCode);
                placeCardRequest.setPlaceToAdd(id);
                GameService.setCartInto(placeCardRequest, DefaultICallbackService.getInstance());} 

            @Override
            protected void onSuccessfullyUnSet(int cartCode) {
              
                
                PlaceCardRequest placeCardRequest=new PlaceCardRequest();
                placeCardRequest.setSessionId(UserData.getSessionId());
                placeCardRequest.setCardCode(cartCode);
                placeCardRequest.setPlaceToAdd(null);
                GameService.setCartInto(placeCardRequest,DefaultICallbackService.getInstance());
                
            }

            @Override
            protected void onDetailsClicked(int cartCode) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showCardDetailsPanel(cartCode, cardTower);
                    }
                });
            }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                WorldScreen.instance.normalListenerActive();
            }
        };
        EffectUtil.addActorEffect(cardTowerPanel);
        addActor(cardTowerPanel);
        getUiListenerActiveRunnable().run();

    }

    public void showAlchemyPanel(final AlchemyActor alchemyActor){
          AlchemyPanel alchemyPanel = new AlchemyPanel(instance.getWidth(),
                  instance.getHeight(),alchemyActor) {
              @Override
              protected boolean addForDef(int cartCode) {
                  // A card already in the defence container is rejected with a message. Otherwise
                  // setCartForDeff decides using the building's capacity; on success the lists
                  // refresh and the placement is sent. Returns true only when the card was placed.
                  boolean result = false;
                  // container -1 holds the defence cards
                  if (WorldScreen.instance.gameInfo.isCardIn(cartCode,-1L)) {
                      MessageManager.getInstance().dispatchMessage(65,
                              UIAssetManager.resourceBundle.get("bundle.cartIsAlreadyInList"));
                  } else if (CatalogUtil.setCartForDeff(cartCode, alchemyActor.model.getCapacity())) {
                      invalidateCarts();
                      updateDeffList();
                      PlaceCardRequest placeCardRequest = new PlaceCardRequest();
                      placeCardRequest.setSessionId(UserData.getSessionId());
                      placeCardRequest.setCardCode(cartCode);
                      placeCardRequest.setPlaceToAdd(-1L);
                      GameService.setCartInto(placeCardRequest, DefaultICallbackService.getInstance());
                      result = true;
                  }
                  return result;
              }

              @Override
              protected boolean addForAtt(int cartCode) {
                  // Same flow as addForDef for the attack container, with setCartForAtt deciding
                  // against the building's capacity.
                  boolean result = false;

                  // container -2 holds the attack cards
                  if (WorldScreen.instance.gameInfo.isCardIn(cartCode,-2L)) {
                      MessageManager.getInstance().dispatchMessage(65,
                              UIAssetManager.resourceBundle.get("bundle.cartIsAlreadyInList"));
                  } else if (CatalogUtil.setCartForAtt(cartCode, alchemyActor.model.getCapacity())) {
                      invalidateCarts();
                      updateAttList();
                      PlaceCardRequest placeCardRequest = new PlaceCardRequest();
                      placeCardRequest.setSessionId(UserData.getSessionId());
                      placeCardRequest.setCardCode(cartCode);
                      placeCardRequest.setPlaceToAdd(-2L);
                      GameService.setCartInto(placeCardRequest, DefaultICallbackService.getInstance());
                      result = true;
                  }


                  return result;
              }

              // Reads the card's container before clearing it locally, so it can refresh the list
              // the card left: attack for -2, defence for -1. The server is then told the card has
              // no place.
              @Override
              protected void removeFromList(int cartCode) {

                  IntMap<Troop> cartMap = WorldScreen.instance.gameInfo.carts;
                  Troop cards = cartMap.get(cartCode);
                  Long id = cards.getEntity().getContainer();
                  cards.getEntity().setContainer(null);
                  if (id == -2)
                  {
                      invalidateCarts();
                      updateAttList();
                  }
                      if (id == -1) {
                          invalidateCarts();
                          updateDeffList();
                      }

                 PlaceCardRequest placeCardRequest = new PlaceCardRequest();
                 placeCardRequest.setSessionId(UserData.getSessionId());
                 placeCardRequest.setCardCode(cartCode);
                 placeCardRequest.setPlaceToAdd(null);
                 GameService.setCartInto(placeCardRequest, DefaultICallbackService.getInstance());

              }

              // Posted to a later frame; the details panel's exit reopens this alchemy panel.
              @Override
              protected void onDetailsClicked(final int cardCode) {
                  Gdx.app.postRunnable(new Runnable() {
                      @Override
                      public void run() {
                          showCardDetailsPanel(cardCode, alchemyActor);
                      }
                  });


              }

              @Override
              protected void onExitClicked() {
                  super.onExitClicked();
                  WorldScreen.instance.normalListenerActive();
              }
          };
          EffectUtil.addActorEffect(alchemyPanel);
          addActor(alchemyPanel);
          getUiListenerActiveRunnable().run();

    }

    /**
     * Details opened from a card tower go back to that tower's panel when closed.
     */
    private void showCardDetailsPanel(int cardCode, final CardTower cardTower) {

        makeCardDetailPanel(cardCode, new Runnable() {
            @Override
            public void run() {
                instance.showCardTowerPanel(cardTower);
            }
        });
    }

    /**
     * Details opened from the alchemy building go back to the alchemy panel when closed.
     */
    private void showCardDetailsPanel(int cardCode, final AlchemyActor alchemyActor) {

        makeCardDetailPanel(cardCode, new Runnable() {
            @Override
            public void run() {
                instance.showAlchemyPanel(alchemyActor);
            }
        });

    }

    /**
     * Shows a card's details and handles its upgrade; on exit the given runnable is posted so the
     * panel that opened the details comes back.
     */
    private void makeCardDetailPanel(final int cardCode, final Runnable runnable) {
        CardDetailPanel cardDetailPanel = new CardDetailPanel(instance.getWidth(),
                instance.getHeight(), cardCode) {
            @Override
            protected void onUpgradeClicked(final Runnable cancelRunnable) {
                final Troop cart = WorldScreen.instance.gameInfo.carts.get(cardCode);
                Attribute attr = Attribute.total;
                // The next level is the current total level plus one; its cost is looked up by
                // card type and level, so level 2 looks up the cost for that type at level 3.
                int curntLvl = (int) cart.getEntity().getAttribute().get(attr.name());
                int regionObjectLevel = curntLvl+1;
                int cardsType = GameCatalog.getInstance().getCardsType(cardCode);
                EntityLvl entityLvl = new EntityLvl(cardsType, regionObjectLevel);
                final Cost cost = GameCatalog.getInstance().getCartLvlCostMap().get(entityLvl);

                Runnable doWorkRunnable = new Runnable() {
                    @Override
                    public void run() {
                        doWork(cart, attr, cost,cancelRunnable);
                    }
                };
                // Enough resources run the upgrade at once; otherwise the buy-resource panel gets
                // the same work and the cancel path.
                if (CatalogUtil.checkCost(cost)) {
                    doWorkRunnable.run();
                } else {
                    showBuyResourcePanel(cost, doWorkRunnable, cancelRunnable);
                }
            }

            // On a successful local upgrade the request is sent and the panel exits, which reopens
            // the caller's panel; otherwise cancelRunnable runs.
            private void doWork(Troop cart, Attribute attr, Cost cost, Runnable cancelRunnable) {
                    long entityId = cart.getId();
                    String attrStr = attr.name();
                    if (CatalogUtil.upgrade(cart, attr, cost)) {
                        final UpgradeRequest upgradeRequest = new UpgradeRequest();
                        upgradeRequest.setSessionId(UserData.getSessionId());
                        upgradeRequest.setEntityId(entityId);
                        upgradeRequest.setAttribute(attrStr);
                        GameService.upgrade(null, upgradeRequest,
                                new ICallbackService<String>() {
                                    @Override
                                    public void successful(HttpStatus httpStatus, String s) {

                                    }

                                    @Override
                                    public void failed(GeneralException e, String message) {
                                        DefaultICallbackService.getInstance().failed(e, getClass().getName() + " on upgrade");
                                    }
                                }
                        );

                        this.onExitClicked();
                    }else{
                        cancelRunnable.run();
                    }
                }

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                WorldScreen.instance.normalListenerActive();
                // Posted rather than run, so the previous panel reopens on a later frame, after
                // this exit has finished.
                if (runnable != null) {
                    Gdx.app.postRunnable(runnable);
                }
            }
        };
        EffectUtil.addActorEffect(cardDetailPanel);
        addActor(cardDetailPanel);
        getUiListenerActiveRunnable().run();

    }

    /**
     * The caller builds the panel; this only adds the effect, the panel and UI input.
     */
    public void showForceFinishForWait(ForceFinishWaitPnl forceFinishWaitPnl) {
        EffectUtil.addActorEffect(forceFinishWaitPnl);
        addActor(forceFinishWaitPnl);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Uses its own animation instead of EffectUtil: with a centered origin, alpha goes from 0 to 1
     * over 0.2 s while the width grows from 0.1 to full after a 0.05 s delay, so the panel opens
     * sideways in 0.25 s.
     */
    public void showGiftPanel(Array<FestivalModel> drawCardResponse) {
        GiftFestivalPanel giftPanel = new GiftFestivalPanel(instance.getWidth(),
                instance.getHeight(),drawCardResponse);

        giftPanel.setOrigin(Align.center);
        giftPanel.getColor().a = 0;
        giftPanel.setScaleX(0.1f);

        SequenceAction seq1 = sequence();
        seq1.addAction(alpha(0));
        seq1.addAction(alpha(1,0.2f));
        SequenceAction seq2 = sequence();
        seq2.addAction(delay(0.05f));
        seq2.addAction(scaleTo(1,1,0.2f));

        giftPanel.addAction(parallel(seq1,seq2));

        addActor(giftPanel);
        getUiListenerActiveRunnable().run();
    }
    /**
     * Grows from 0.1 on both axes while fading in over 0.3 s, after a 0.02 s delay.
     */
    public void showFestivalItemPanel(FItemModel fItemModel) {
        GiftFestivalItemPanel giftPanel = new GiftFestivalItemPanel(instance.getWidth(),
                instance.getHeight(), fItemModel);

        giftPanel.setOrigin(Align.center);
        giftPanel.getColor().a = 0;
        giftPanel.setScale(0.1f);

        giftPanel.addAction(delay(0.02f ,parallel(alpha(1,0.3f),scaleTo(1,1,0.3f))));


        addActor(giftPanel);
        getUiListenerActiveRunnable().run();
    }


    /**
     * Runs a paid item purchase: the screen is locked, the item is registered with the server to
     * get a payload, the payment service buys the package, the server checks the purchase, the
     * package is consumed, the server confirms consumption, and only then are prizes applied.
     * Every failure closes the lock and runs failRunnable; a user cancel runs cancelRunnable.
     */
    public void onItemBuyRequest(final FItemModel itemModel, final Runnable okRunnable, final Runnable cancelRunnable, final Runnable failRunnable) {
        final DialogWindow lockScreen = UiFactory.lockScreen(this);
        String market = null;
        // The market code comes from the current market and stays null when it is neither of the
        // two handled markets.
        if (MarketUtil.getCurrentMarket() == MarketUtil.Markets.Bazar) {
            market = "CAFEBAZAAR";
        } else if (MarketUtil.getCurrentMarket() == MarketUtil.Markets.iranApps) {

            market = "IRANAPPS";
        }

        final String marketCode = market;
        final int itemId = itemModel.getId();
        RegisterItemRequest registerItemRequest = new RegisterItemRequest();
        registerItemRequest.setSessionId(UserData.getSessionId());
        registerItemRequest.setMarket(marketCode);
        registerItemRequest.setToBuyItem(itemId);
        final WorldScreen currentScreen = WorldScreen.instance;
        GameService.itemRegister(registerItemRequest, new ICallbackService<String>() {
            // Adds the amount locally and dispatches message 69 with a "+ amount" label and the
            // resource icon, placed at the stage center.
            void addResource(ResourceType resourceType, int amount) {
                String iconName = CatalogUtil.findAssetKey(resourceType);
                CatalogUtil.changeResource(resourceType, amount);

                ShowResourceModel model = new ShowResourceModel();
                model.setText("+ " + amount);
                model.setIcon(ResourceBaseVillage.makeIcon(UIAssetManager.getGameUI().createSprite(iconName)));
                model.setPosition(new Vector2(getWidth() / 2, getHeight() / 2));
                MessageManager.getInstance().dispatchMessage(69, model);
            }

            // Applied on the render thread. Each prize type string picks a branch, and unknown
            // types are skipped. Any exception, such as a value that parseInt cannot read, runs
            // failRunnable; then the lock is not cancelled and okRunnable is not run.
            private void applyPrize(final AppliedItemResponse appliedItems) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (itemModel.getPrizes() != null) {
                                for (FIPrizeModel iPrize : itemModel.getPrizes()) {
                                    if ("GOLD".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        CatalogUtil.changeResource(ResourceType.gold, amount);
                                        String note = "+" + amount;
                                        MessageManager.getInstance().dispatchMessage(65, note);

                                    } else if ("SHIELD".equals(iPrize.getType())) {
                                        int shieldTimeInSec = Integer.parseInt(iPrize.getValue());
                                        Long shieldEndTime;
                                        // A new shield starts from the current shield end if that
                                        // is still in the future, otherwise from now. For example
                                        // a shield ending in 10 minutes plus a 3600 s prize ends
                                        // 70 minutes from now.
                                        String shidleEndTimeStr = LoadStage.gameInfo.userInfo.getShield();
                                        shieldEndTime = null;
                                        if (shidleEndTimeStr != null) {
                                            shieldEndTime = convertToLocalDate(shidleEndTimeStr);
                                            if (shieldEndTime < currentTimeMillis()) {
                                                shieldEndTime = null;
                                            }
                                        }
                                        if (shieldEndTime == null) {
                                            shieldEndTime = (currentTimeMillis());
                                        }
                                        shieldEndTime = shieldEndTime + shieldTimeInSec * 1000;
                                        instance.normalMode.shieldEndTime = shieldEndTime;
                                        LoadStage.gameInfo.userInfo.setShield(TimeUtil.convertToServerDate(shieldEndTime));
                                    } else if ("CARD".equals(iPrize.getType())) {


                                            // Card prizes use the cards returned by the server;
                                            // without them no gift panel appears.
                                            if (appliedItems.getCards() != null) {
                                                DrawCardResponse drawCardResponse = new DrawCardResponse();
                                                drawCardResponse.setCards(appliedItems.getCards());
                                                showCardGiftPnl(drawCardResponse);
                                            }

                                    } else if ("RES_FOOD".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        ResourceType resourceType = ResourceType.food;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        // Only a resource with a positive cap and free space gets
                                        // anything, clipped to that space; a cap of 5000 with 4200
                                        // stored and a prize of 1000 adds 800.
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, Math.min(remaining, amount));
                                            }
                                        }
                                    } else if ("RES_WOOD".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        ResourceType resourceType = ResourceType.wood;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, Math.min(remaining, amount));
                                            }
                                        }
                                    } else if ("RES_STONE".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        ResourceType resourceType = ResourceType.stone;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, Math.min(remaining, amount));
                                            }
                                        }
                                    } else if ("RES_IRON".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        ResourceType resourceType = ResourceType.iron;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, Math.min(remaining, amount));
                                            }
                                        }
                                    } else if ("RES_ELIXIR".equals(iPrize.getType())) {
                                        int amount = Integer.parseInt(iPrize.getValue());
                                        ResourceType resourceType = ResourceType.elixir;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, Math.min(remaining, amount));
                                            }
                                        }
                                    } else if ("RES_FULL_ALL".equals(iPrize.getType())) {
                                        // Fills each of the five basic resources to its cap;
                                        // resources without a positive cap or without free space
                                        // are skipped.
                                        for (ResourceType resourceType : Arrays.asList(ResourceType.food, ResourceType.wood,
                                                ResourceType.stone, ResourceType.iron, ResourceType.elixir)) {
                                            Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                            if (max != null && max > 0) {
                                                int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                                if (remaining > 0) {
                                                    addResource(resourceType, remaining);
                                                }
                                            }
                                        }
                                    } else if ("RES_FULL_FOOD".equals(iPrize.getType())) {

                                        ResourceType resourceType = ResourceType.food;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, remaining);
                                            }
                                        }
                                    } else if ("RES_FULL_WOOD".equals(iPrize.getType())) {
                                        ResourceType resourceType = ResourceType.wood;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, remaining);
                                            }
                                        }
                                    } else if ("RES_FULL_STONE".equals(iPrize.getType())) {
                                        ResourceType resourceType = ResourceType.stone;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, remaining);
                                            }
                                        }
                                    } else if ("RES_FULL_IRON".equals(iPrize.getType())) {
                                        ResourceType resourceType = ResourceType.iron;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, remaining);
                                            }
                                        }
                                    } else if ("RES_FULL_ELIXIR".equals(iPrize.getType())) {
                                        ResourceType resourceType = ResourceType.elixir;
                                        Integer max = CatalogUtil.fetchResourceCap(resourceType);
                                        if (max != null && max > 0) {
                                            int remaining = max - CatalogUtil.fetchResourceVal(resourceType);
                                            if (remaining > 0) {
                                                addResource(resourceType, remaining);
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached only when every prize applied without an exception.
                            lockScreen.cancel();
                            okRunnable.run();
                        } catch (Exception e) {
                            failRunnable.run();
                        }
                    }
                });
            }

            @Override
            public void successful(HttpStatus httpStatus, final String payload) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (currentScreen == WorldScreen.instance) {
                            // The payload is trimmed once and that same value is used for the
                            // purchase, the checks and the error dialog.
                            final String finalPayload = payload.trim();
                            PackageRequest packageRequest = new PackageRequest();
                            packageRequest.setUserId(UserData.getUserId());
                            packageRequest.setPrice(itemModel.getPriceLbl());
                            packageRequest.setPackageKey(itemModel.getMarketPayCode());

                            StartGame.game.getPaymentService().buyPackage(packageRequest, finalPayload, new BuyFinishListener() {
                                @Override
                                public void onBuyFinished(String packag, String payload) {
                                    // The token from the payment service and the trimmed payload
                                    // are sent back so the server can check the purchase before
                                    // the package is consumed.
                                    final ItemCheckPaymentRequest checkPaymentRequest = new ItemCheckPaymentRequest();
                                    checkPaymentRequest.setSessionId(UserData.getSessionId());
                                    checkPaymentRequest.setMarket(marketCode);
                                    checkPaymentRequest.setPayload(finalPayload);
                                    checkPaymentRequest.setToken(packag);

                                    GameService.itemBuyCheck(checkPaymentRequest, new ICallbackService<Boolean>() {
                                        @Override
                                        public void successful(HttpStatus httpStatus, Boolean aBoolean) {
                                            if (currentScreen == WorldScreen.instance) {
                                                // Consumption starts only after the server accepts
                                                // the purchase and while the screen is unchanged.
                                                StartGame.game.getPaymentService().consumePackage(packag, finalPayload, new ConsumePackageListener() {
                                                    @Override
                                                    public void onConsumeFinished() {
                                                        final WorldScreen currentScreen = WorldScreen.instance;
                                                        // A second server check after consumption returns
                                                        // the items to apply; the screen is captured again
                                                        // because time may have passed.
                                                        GameService.itemConsumeCheck(checkPaymentRequest, new ICallbackService<AppliedItemResponse>() {
                                                            @Override
                                                            public void successful(HttpStatus httpStatus, AppliedItemResponse appliedItemModels) {
                                                                if (currentScreen == WorldScreen.instance) {
                                                                    applyPrize(appliedItemModels);
                                                                }

                                                            }

                                                            @Override
                                                            public void failed(GeneralException e, String message) {
                                                                if (currentScreen == WorldScreen.instance) {
                                                                    e.getExceptionCode();
                                                                    makeFailedDialog(e, message);
                                                                }

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(String msg) {
                                                        makeFailedDialog(new GeneralException(msg), "consumePackage_item");

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void failed(GeneralException e, String message) {
                                            if (currentScreen == WorldScreen.instance) {
                                                e.getExceptionCode();
                                                makeFailedDialog(e, message);
                                            }
                                        }
                                    });


                                }

                                @Override
                                public void userHasNotConsumedPackage(String packag, String token, String payload) {
                                    // A package that is still unconsumed is treated as a failure
                                    // and goes through the same dialog path.
                                    makeFailedDialog(new GeneralException("package is Used:" + packag + " token:" + token + "payload:" + payload), "buyPackage_item");

                                }

                                @Override
                                public void onUserCanceled() {
                                    // A user cancel is not an error: the lock closes and only
                                    // cancelRunnable runs.
                                    lockScreen.cancel();
                                    cancelRunnable.run();

                                }

                                @Override
                                public void onError(String msg) {

                                    makeFailedDialog(new GeneralException(msg), "buyPackage_item");
                                }

                                // Every failure closes the lock and runs failRunnable first. If
                                // the common handler does not deal with the exception, the error
                                // is sent to the server and a dialog shows the payload; confirming
                                // it resets the HTTP queue and returns to the splash screen.
                                void makeFailedDialog(GeneralException e, String message) {
                                    lockScreen.cancel();
                                    failRunnable.run();
                                    if (!DefaultICallbackService.getInstance().checkCommonException(e, message)) {
                                        CommonUtil.sendErrorToServer(e, message);
                                        {
                                            final UIStage stage = instance;
                                            DialogWindow dialogWindow =
                                                    new DialogWindow(stage.getWidth(), stage.getHeight(),
                                                            UIAssetManager.resourceBundle.get("error"),
                                                            UIAssetManager.resourceBundle.get("bundle.failureInProcessing") + " " + finalPayload, new ICallBackDialog() {
                                                        @Override
                                                        public void act(Object... objs) {
                                                            HttpServiceQueue.getInstance().reset();
                                                            StartGame.game.gotoSplash();
                                                        }
                                                    });
                                            dialogWindow.addYesButton();
                                            stage.addActor(dialogWindow);
                                        }
                                    }
                                }
                            });

                        }
                    }
                });
            }

            // A failed registration is reported and runs failRunnable only while the same screen
            // is active.
            @Override
            public void failed(GeneralException e, String message) {
                if (currentScreen == WorldScreen.instance) {
                    DefaultICallbackService.getInstance().failed(e, message);
                    failRunnable.run();
                }
            }
        });
    }

    /**
     * Opens the league creation panel, linked to the league panel it came from.
     */
    public void showCreateLeaguePanel(XLeaguePanel xLeaguePanel) {
        XLeagueCreatePanel xLeaguePanel1 = new XLeagueCreatePanel(instance.getWidth(),
                instance.getHeight(),xLeaguePanel);
        EffectUtil.addActorEffect(xLeaguePanel1);
        addActor(xLeaguePanel1);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Opens the detail panel for a ready tournament, linked to the league panel it came from.
     */
    public void showReadyLeagueDetail(TournamentModel model,XLeaguePanel xLeaguePanel) {


        LeagueDetailPanel xLeaguePanel1 = new LeagueDetailPanel(model,
                instance.getWidth(),instance.getHeight(),xLeaguePanel);
       
        EffectUtil.addActorEffect(xLeaguePanel1);
        addActor(xLeaguePanel1);
        getUiListenerActiveRunnable().run();
    }
    /**
     * Opens the winner panel for the given tournament.
     */
    public void showXLeagueWiner(XLeaguePanel xLeaguePanel,TournamentModel tournamentModel) {
        showXLeagueWiner winnerPanel = new showXLeagueWiner(instance.getWidth(),
                instance.getHeight(),tournamentModel,xLeaguePanel);

        EffectUtil.addActorEffect(winnerPanel);
        addActor(winnerPanel);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Opens the attack details for one user within the given group list.
     */
    public void showDetailLeagueUserAttack(UserGroup usersItem,List<UserGroup> userGroup) {
        DetailLeagueUserAttack detailLeagueUserAttack = new DetailLeagueUserAttack(instance.getWidth(),
                instance.getHeight(),usersItem,userGroup);

        EffectUtil.addActorEffect(detailLeagueUserAttack);
        addActor(detailLeagueUserAttack);
        getUiListenerActiveRunnable().run();
    }

    /**
     * Opens the join panel with the defenders, the price and the runnable given by the caller.
     */
    public void showXLeagueJoinPanel(Array<CampDefence> campDefences, int price, Runnable runnable) {

        XLeagueJoinPanel xLeagueJoinPanel = new XLeagueJoinPanel(instance.getWidth(),instance.getHeight(),
                campDefences,price,runnable);

        EffectUtil.addActorEffect(xLeagueJoinPanel);
        addActor(xLeagueJoinPanel);
        getUiListenerActiveRunnable().run();

    }
    /**
     * Opens the freeze-soldier panel; onReward goes to the panel unchanged.
     */
    public void showXLeagueFreezeSoldierPanel(Runnable onReward) {
        XLeagueFreezeSoldierPanel freezeSoldierPanel = new XLeagueFreezeSoldierPanel(instance.getWidth(),instance.getHeight(),onReward);
        EffectUtil.addActorEffect(freezeSoldierPanel);
        addActor(freezeSoldierPanel);
        getUiListenerActiveRunnable().run();

    }

}
