/*
 * Lays out the controls of the user-visit view: an exit button, an optional revenge button, and a
 * top-left header. The header is built from WorldScreen.instance.gameInfo and shows a level badge,
 * nickname, clan name and cup count. The constructor places the exit bar first, then the stage's
 * shared btnContainer, then the header, so UserVisitStage.instance must be set before this is
 * built. initRevengeButton is called separately. Its button locks the screen and sends a revenge
 * request; on success it runs the world screen's fadeIn and then starts an attack, and on failure
 * it shows a message or leaves through backToGame. Tapping the level badge or the cup icon asks
 * UserVisitStage.instance to open the rank or league panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.visit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.RevengeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.LevelModel;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.gamePlay.ui.IconComponent;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class UserVisitMode extends BaseMode {
    private MyGameTextButton attackButton;
    private MyGameTextButton exitButton;
    /**
     * Field initializers run before the constructor body, so this cup drawable already exists when
     * init reaches fillTopLeftGroup.
     */
    Drawable cupImp = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon"));

    public UserVisitMode(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        init();
    }

    /**
     * Reads WorldScreen.instance on every call instead of caching it, so each use sees the current
     * screen's data.
     */
    private GameInfo gameInfo() {
        return WorldScreen.instance.gameInfo;
    }

    private void init() {
        Container<Actor> rightCorner = new Container<>().align(Align.bottom);

        VerticalGroup verticalGroup = new VerticalGroup().padLeft(10).padBottom(10);
        exitButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        verticalGroup.addActor(new Container<>(exitButton).size(150, 80));
        exitButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                GameSoundEffectManager.play("sound/click.mp3");
                // Leaves the visit through backToGame, using the game info held by LoadStage.
                StartGame.game.backToGame(LoadStage.gameInfo);
            }
        });

        placeBar(verticalGroup, Align.bottomLeft);

        // The stage's public btnContainer is reused here, so UserVisitStage.instance must already
        // point to the stage when this constructor runs.
        rightCorner.setActor(UserVisitStage.instance.btnContainer);

        placeBar(rightCorner, Align.bottom);

        fillTopLeftGroup();
    }

    /**
     * Does nothing when showInStage is false. attackId is final so the click listener can send it
     * later.
     */
    public void initRevengeButton(boolean showInStage, final int attackId) {

        if (showInStage) {
            attackButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("fightReport.revenge"), SkinStyle.DEFAULT);
            attackButton.setSize(200, 100);

            attackButton.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);

                    // The blocking dialog stays up until a callback cancels it, and the callbacks
                    // cancel it only while the world screen is unchanged.
                    final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());

                    RevengeRequest revengeRequest = new RevengeRequest();
                    revengeRequest.setSessionId(UserData.getSessionId());
                    revengeRequest.setAttackId(attackId);

                    final WorldScreen currentScreen = WorldScreen.instance;

                    GameService.revenge(revengeRequest, new ICallbackService<UserGameData>() {
                        @Override
                        public void successful(HttpStatus result, final UserGameData revengeResponse) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentScreen == WorldScreen.instance) {

                                        dialogWindow.cancel();
                                        // Once the fade finishes, the response is normalized and
                                        // wrapped in a new GameInfo, which starts an attack in
                                        // attackRevenge mode.
                                        WorldScreen.instance.fadeIn(null, new Runnable() {
                                            @Override
                                            public void run() {
                                                GameInfo.normalizeInBuy(revengeResponse);
                                                StartGame.game.gotoAttack(new GameInfo(revengeResponse), ScreenModeEnum.attackRevenge);

                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void failed(GeneralException exception, String message) {
                            if (currentScreen == WorldScreen.instance) {

                                // On failure the HTTP queue's current task is finished before the
                                // dialog is closed and the error is handled.
                                HttpServiceQueue.getInstance().finishTask();
                                dialogWindow.cancel();

                                // Each listed error code shows its own localized text through
                                // message 65 and leaves the player in this view; for example, 1003
                                // shows the userHasShield text. Any other code is sent to the
                                // server, and the game leaves through backToGame.
                                if (exception.getExceptionCode()==1001) {
                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("fightReport.revenge.userIsOnline"));

                                } else if (exception.getExceptionCode()==1002) {
                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("fightReport.revenge.userIsUnderAttack"));

                                } else if (exception.getExceptionCode()==1003) {
                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("fightReport.revenge.userHasShield"));

                                } else if (exception.getExceptionCode()==6005) {
                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("fightReport.revenge.userIsInSameClan"));

                                }else if (exception.getExceptionCode() == 3137) {
                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.noEnoughEnergy"));

                                } else {
                                    CommonUtil.sendErrorToServer(exception, getClass().getName() + " on revenge");
                                    StartGame.game.backToGame(LoadStage.gameInfo);
                                }
                            }
                        }
                    });
                }
            });

            // The container's 150x80 size sets the layout, overriding the 200x100 set on the
            // button; it sits bottom-right with 10 padding.
            placeBar(new Container<>(attackButton).size(150, 80).padBottom(10).padRight(10), Align.bottomRight);
        }
    }

    /**
     * The total XP from AchievementService feeds LevelModel, and LevelModel's level number is
     * shown on the badge.
     */
    private Integer getUserTotalRank() {
        return AchievementService.calculateTotalXp(gameInfo().userInfo);
    }

    private void fillTopLeftGroup() {

        VerticalGroup vGroup = new VerticalGroup().padLeft(10).padTop(10).align(Align.left);
        vGroup.space(10);

        LevelModel level = new LevelModel(getUserTotalRank());
        Group headerGroup = new Group();
        headerGroup.setHeight(60);

        Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
        MyGameLabel lblXp = new MyGameLabel(String.valueOf(level.getLevel()), SkinStyle.DEFAULT);

        Stack stack = new Stack();
        stack.addActor(new Container<>(bgXp).size(60));
        stack.addActor(lblXp);
        stack.setSize(60, 60);
        // Placing the top-left corner at (0, 60) in a 60-high header puts the 60x60 badge flush
        // with the header's bottom-left corner.
        stack.setPosition(0, 60, Align.topLeft);
        headerGroup.addActor(stack);

        // Tapping the badge plays a click and opens the rank panel on the visit stage.
        stack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserVisitStage.instance.showRankPanel();
            }
        });

        MyGameLabel lblName = new MyGameLabel(gameInfo().userInfo.getNikName(), SkinStyle.NORMAL);
        lblName.setPosition(70, 60, Align.topLeft);
        headerGroup.addActor(lblName);

        // The clan line appears only when both clanInfo and its name are non-null; it sits at y
        // 30, below the nickname at y 60.
        if (gameInfo().clanInfo != null && gameInfo().clanInfo.getName() != null) {

            MyGameLabel lblClanName = new MyGameLabel(gameInfo().clanInfo.getName(), SkinStyle.NORMALS);
            lblClanName.setPosition(70, 30, Align.topLeft);
            headerGroup.addActor(lblClanName);

        }
        vGroup.addActor(headerGroup);


        // The cup count selects the attack bounce entry, and that entry's league number names the
        // sprite; league 3 would give "cup3".
        Integer cup = WorldScreen.instance.gameInfo.userInfo.getCup();
        AttackBounceData attackBounceData = GameCatalog.getInstance().findAttackBounce(cup);
        String league = "cup" + attackBounceData.getLeague();
        Group group = new Group();
        group.setHeight(70);
        Sprite cups = UIAssetManager.getGameUI().createSprite(league);
        // When no sprite exists for that name, createSprite returns null, so the miss is logged
        // and the generic cup_icon is used instead.
        if (cups == null) {
            CommonUtil.doLog(new Exception(), "UserVisitMode fillTopLeftGroup on .createSprites(league) league:" + league);
            cups = UIAssetManager.getGameUI().createSprite("cup_icon");
        }
        SpriteDrawable normal = new SpriteDrawable(cups);
        SpriteDrawable pressed = normal.tint(Color.GRAY);
        ImageButton imageButton = new ImageButton(normal, pressed);
        imageButton.setSize(70, 70);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserVisitStage.instance.showLeagueUserPanel();
            }
        });

        // The cup count is drawn as text by IconComponent, sized 100 wide and left-anchored at
        // (50, 35).
        IconComponent iconValue = new IconComponent(String.valueOf(cup), new Color(-1), Color.LIGHT_GRAY, 20, 20, null, true,0,0,0,0);

        iconValue.setSize(100, 10);
        iconValue.setPosition(50, 35, Align.left);

        group.addActor(iconValue);
        // The league button is added after the count, so it draws above it; the small cup is added
        // last and draws on top of both.
        group.addActor(imageButton);
        Image bgCup = new Image(cupImp);
        // The count starts at x 50 and is 100 wide, so its right edge is at 150. The small cup
        // therefore starts at x 125, over the count's last 25 units, and is centred vertically on
        // y 35.
        bgCup.setPosition(iconValue.getRight() - 25, 35, Align.left);
        group.addActor(bgCup);
        vGroup.addActor(group);

        placeBar(vGroup, Align.topLeft);

    }
}
