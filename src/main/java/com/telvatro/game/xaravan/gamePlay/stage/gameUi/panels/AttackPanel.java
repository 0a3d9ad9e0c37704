/*
 * Builds a modal attack menu of three side-by-side columns (online attack, self-test attack,
 * offline info) and runs the online-attack flow when the online column is clicked. That flow
 * checks for an active shield and, if one exists, first shows a confirm panel. It then refreshes
 * the energy wait state and opens a force-finish-wait panel when no energy slot is free, and
 * checks for troops. Finally it checks the version, deducts food, fades out and requests a match
 * before switching to the attack screen. The test column clones the player's own game info and
 * enters self-test mode. Instance state shared across these steps is isAttacking,
 * forceFinishWaitPnl and energyContainer; subclasses decide what closing the panel does.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.EndAttackWaitRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EndAttackWaitResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameTextButton;
import com.telvatro.tool.versioning.ResultListener;
import com.telvatro.tool.versioning.VersionInfo;

/**
 * The type Attack panel.
 */
public abstract class AttackPanel extends BaseMode {
    /**
     * The Troop queue horizontal group.
     */
    HorizontalGroup troopQueueHorizontalGroup = new HorizontalGroup();
    /**
     * The Troop current vertical group.
     */
    VerticalGroup troopCurrentVerticalGroup = new VerticalGroup();
    /**
     * The Current make.
     */
    Group currentMake = new Group();
    /**
     * The Is attacking.
     */
    boolean isAttacking = false;

    /**
     * The Energy container.
     */
    Stack energyContainer;
    /**
     * Panel used to force finish energy waiting
     */
    ForceFinishWaitPnl forceFinishWaitPnl;

    /**
     * Instantiates a new Attack panel.
     *
     * @param stageWidth  the stage width
     * @param stageHeight the stage height
     */
    public AttackPanel(float stageWidth, float stageHeight) {
        // The panel is made visible right away, so it shows as soon as the subclass adds it.
        super(stageWidth, stageHeight);
        setVisible(true);

        // Derived from the stage size and the inherited ratio, e.g. stageWidth 1920 with ratio 2
        // gives 960; these final fields must be assigned here, exactly once.
        this.scaledScreenWidth = stageWidth / ratio;
        this.scaledScreenHeight = stageHeight / ratio;


        // The modal layer is placed before the content built by makePnl, and each call passes its
        // own second argument.
        placeBar(makeModal(), 12);
        placeBar(makePnl(), 1);
    }


    private WidgetGroup makePnl() {
        Stack container = new Stack();
        // The create* methods below pass defaultStyle to their info buttons, so it must be
        // assigned before they run; the field has no initializer.
        defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        //Background Image
        Image bg = new Image(UIAssetManager.getGraphics().createPatch("mainPanel"));
        // The Stack overlays all its children on this fixed 1080x680 background, so close button,
        // title and columns are positioned by Container alignment and padding.
        container.add(new Container<>(bg).size(1080, 680));

        //Exit Button
        MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        // Closing only plays the click sound and defers to the subclass's onExitClicked.
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });

        //Title table
        Table horizontalGroupTitle = new Table();
        //Close button
        container.add(new Container<>(close).size(60, 60).padTop(5).padLeft(5).align(Align.topLeft));
        //Title
        String buildingName = UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attack");
        Label buildingTitle = new Label(buildingName, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase());
        horizontalGroupTitle.add(buildingTitle);
        //Add title table to main table
        container.add(new Container<>(horizontalGroupTitle).align(Align.top).padTop(5));

        //layout table
        HorizontalGroup backLayoutTable = new HorizontalGroup();

        // Three 350-wide columns total 1050, which fits inside the 1080 background; the add order
        // sets left-to-right order: online, test, offline.
        Group attackerOnline = new Group();
        attackerOnline.setSize(350, 610);

        Group testAttack = new Group();
        testAttack.setSize(350, 610);

        Group offline = new Group();
        offline.setSize(350, 610);

        backLayoutTable.addActor(attackerOnline);
        backLayoutTable.addActor(testAttack);
        backLayoutTable.addActor(offline);
        createOnline(attackerOnline);
        createTestAttack(testAttack);
        createOffline(offline);

        // The top padding pushes the row of columns below the close button and title.
        container.add(new Container<>(backLayoutTable).align(Align.top).padTop(62));


        return container;
    }


    String defaultStyle;

    /**
     * The offline column is display only: its image is darkened and clicking it opens an info
     * dialog rather than starting an attack.
     */
    private void createOffline(Group offline) {
        //Image
        Image bgAtt = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attackOffline")));
        bgAtt.setColor(Color.DARK_GRAY.cpy());
        // At 340x600 placed at (5,5), the image leaves a 5-unit margin inside the 350x610 column;
        // the title is centred at x 170, the column's middle.
        bgAtt.setSize(340, 600);
        bgAtt.setPosition(5, 5, Align.bottomLeft);
        bgAtt.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The title and description come from the resource bundle; nothing else happens on
                // this click.
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("oflineAttackTitle"), UIAssetManager.resourceBundle.get("oflineAttackDesc"), AttackPanel.this.getStage(), null, true);
            }
        });
        offline.addActor(bgAtt);

        String attackOfflineName = UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attackOffline");
        Label attackOfflineTitle = new Label(attackOfflineName, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase());
        attackOfflineTitle.setPosition(170, 540, Align.center);
        offline.addActor(attackOfflineTitle);

        //info BTN
        TextButton info = new TextButton("!", GameSkinProviderFa.getInstance().getSkin(), defaultStyle);
        info.setPosition(30, 540, Align.left);
        offline.addActor(info);
    }


    /**
     * Create test attack.
     *
     * @param testAtt the test att
     */
    private void createTestAttack(Group testAtt) {
        //Image
        Image bgAtt = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attackerBothOnline")));
        bgAtt.setSize(340, 600);
        bgAtt.setPosition(5, 5, Align.bottomLeft);
        testAtt.addActor(bgAtt);

        bgAtt.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The screen is locked first so further clicks cannot start a second transition
                // during the fade.
                UiFactory.lockScreen(getStage());
                GameSoundEffectManager.play("sound/click.mp3");

                WorldScreen.instance.fadeIn(UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attackTest"), new Runnable() {
                    @Override
                    public void run() {
                        // The defender is a clone of the player's own game info with in-progress
                        // troops removed.
                        GameInfo dummyDefender = WorldScreen.instance.gameInfo.clone();
                        dummyDefender.inProgressTroops.clear();

                        // The pre-test reference is kept in beforeTestGameInfo while
                        // LoadStage.gameInfo points at a clone, so code that reads
                        // LoadStage.gameInfo during the test sees the clone.
                        LoadStage.beforeTestGameInfo = LoadStage.gameInfo;
                        LoadStage.gameInfo = LoadStage.gameInfo.clone();
                        StartGame.game.gotoAttack(dummyDefender, ScreenModeEnum.attackSelfTest);
                    }
                });
            }
        });

        String attackTestName = UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attackTest");
        Label attackTestTitle = new Label(attackTestName, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase());
        attackTestTitle.setPosition(170, 540, Align.center);
        testAtt.addActor(attackTestTitle);

        //info BTN
        TextButton info = new TextButton("!", GameSkinProviderFa.getInstance().getSkin(), defaultStyle);
        info.setPosition(30, 540, Align.left);
        testAtt.addActor(info);
    }

    /**
     * Lays out a column like the test column (same sprite, size and title position) but attaches
     * no click listener.
     */
    private void createBothOnline(Group bothOnline) {
        //Image
        Image bgAtt = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attackerBothOnline")));
        bgAtt.setSize(340, 600);
        bgAtt.setPosition(5, 5, Align.bottomLeft);
        bothOnline.addActor(bgAtt);

        String attackBothOnlineName = UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attackBothOnline");
        Label attackBothOnlineTitle = new Label(attackBothOnlineName, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase());
        attackBothOnlineTitle.setPosition(170, 540, Align.center);
        bothOnline.addActor(attackBothOnlineTitle);

        //info BTN
        TextButton info = new TextButton("!", GameSkinProviderFa.getInstance().getSkin(), defaultStyle);
        info.setPosition(30, 540, Align.left);
        bothOnline.addActor(info);
    }


    /**
     * Create online attack group.
     *
     * @param attackerOnline the attacker online
     */
    private void createOnline(Group attackerOnline) {
        // Computed once when the panel is built, from the town hall level; the listener captures
        // this value, so a later level change is not reflected until a new panel is built.
        final int requiredFood = AttackUtil.foodRequiredForShabikhoon(WorldScreen.instance.gameInfo.getTH().getLevel());
        //Image
        Image bgAtt = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("attackerOnline")));
        bgAtt.setSize(340, 600);
        bgAtt.setPosition(5, 5, Align.bottomLeft);
        bgAtt.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                GameSoundEffectManager.play("sound/click.mp3");
                Long shieldEndTime = getShieldEndTime();
                // A zero end time means no shield. Any other value routes through the shield
                // confirm panel, whose OK button then calls goToOnlineAttack.
                if (shieldEndTime != 0) {
                    showShieldHint(shieldEndTime, requiredFood);
                } else {
                    goToOnlineAttack(requiredFood);
                }
            }
        });
        attackerOnline.addActor(bgAtt);

        Group items = new Group();
        // With touch disabled, hits on the title, cost and info button fall through to bgAtt
        // underneath, so the whole column acts as the attack button.
        items.setTouchable(Touchable.disabled);
        items.setSize(attackerOnline.getWidth(), attackerOnline.getHeight());
        attackerOnline.addActor(items);

        String attackOnlineName = UIAssetManager.resourceBundle.get("uiStage.normalMode.btn.attackOnline");
        Label attackOnlineTitle = new Label(attackOnlineName, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase());
        attackOnlineTitle.setPosition(170, 540, Align.center);
        items.addActor(attackOnlineTitle);

        //info BTN
        TextButton info = new TextButton("!", GameSkinProviderFa.getInstance().getSkin(), defaultStyle);
        info.setPosition(30, 540, Align.left);
        items.addActor(info);

        String style;
        // The cost turns red when current food is below the cost, e.g. cost 500 with 300 food; it
        // is evaluated only at build time.
        if (WorldScreen.instance.gameInfo.resources.getCurval_food().intValue() >= requiredFood) {
            style = SkinStyle.DEFAULT.name().toLowerCase();
        } else {
            style = SkinStyle.red.name();
        }

        Image foodIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
        HorizontalGroup hgCost = new HorizontalGroup();
        hgCost.addActor(new Label("" + requiredFood, UIAssetManager.getSkin(), style));
        hgCost.addActor(new Container<>(foodIcon).size(30, 30));
        // Sizing the group to its preferred size lets the Align.center position put the cost's
        // centre at (170,480).
        hgCost.setSize(hgCost.getPrefWidth(), hgCost.getPrefHeight());
        hgCost.setPosition(170, 480, Align.center);

        items.addActor(hgCost);


        // An empty 320x400 Stack at (15,15), added after items so it draws above them; no children
        // are added here.
        energyContainer = new Stack();
        energyContainer.setSize(320, 400);
        energyContainer.setPosition(15, 15);
        attackerOnline.addActor(energyContainer);

        // Refreshes the stored energy wait state against the current time when the panel is built.
        CatalogUtil.updateEnergyWaitTime(LoadStage.gameInfo.userInfo, TimeUtil.currentTimeMillis());


    }

    /**
     * Make new force finish wait pnl.
     *
     * @param isViewIngDlg the is view ing dlg
     * @return the force finish wait pnl
     */
    ForceFinishWaitPnl makeNewFinishWaitPnl(boolean[] isViewIngDlg) {
        // Refreshes the wait state before building the panel. isViewIngDlg is a one-element array
        // so the anonymous subclass can write the flag the caller sees.
        CatalogUtil.updateEnergyWaitTime(LoadStage.gameInfo.userInfo, TimeUtil.currentTimeMillis());

        return new ForceFinishWaitPnl(getWidth(), getHeight()) {

            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                // On exit, the flag is cleared, the stored panel is removed and the field nulled,
                // and the world screen's normal input handling is restored.
                isViewIngDlg[0] = false;

                if (forceFinishWaitPnl != null) {
                    forceFinishWaitPnl.remove();
                    forceFinishWaitPnl = null;
                }

                WorldScreen.instance.normalListenerActive();
            }

            @Override
            protected void doFinishWait(boolean finishAll, int requiredGold) {
                // Gold is checked and deducted locally before the server request is sent.
                if (CatalogUtil.checkResource(ResourceType.gold, requiredGold)) {
                    CatalogUtil.changeResource(ResourceType.gold, -requiredGold);

                    EndAttackWaitRequest request = new EndAttackWaitRequest();
                    request.setSessionId(UserData.getSessionId());
                    request.setFinishAll(finishAll ? 1 : 0);

                    // The screen at request time is captured; both callbacks do nothing if the
                    // active WorldScreen has changed by the time the response arrives.
                    final WorldScreen currentScreen = WorldScreen.instance;
                    GameService.forceFinishWaits(request, new ICallbackService<EndAttackWaitResponse>() {
                        @Override
                        public void successful(HttpStatus httpStatus, EndAttackWaitResponse result) {
                            if (currentScreen == WorldScreen.instance) {
                                // The difference between the locally charged gold and the server's
                                // figure, e.g. charged 40 with the server returning 30 gives 10;
                                // message 63 is dispatched only when it is nonzero.
                                Integer gold = requiredGold - result.getGold();
                                if (gold != 0) {
                                    MessageManager.getInstance().dispatchMessage(63, gold);
                                }
                                // The server's wait start time and its three durations replace the
                                // local ones.
                                LoadStage.gameInfo.userInfo.setWaitStartTime(result.getWaitStartTime());
                                LoadStage.gameInfo.userInfo.setDuration_1(result.getDuration_1());
                                LoadStage.gameInfo.userInfo.setDuration_2(result.getDuration_2());
                                LoadStage.gameInfo.userInfo.setDuration_3(result.getDuration_3());
                            }
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance) {
                                DefaultICallbackService.getInstance().failed(exception, place);
                            }
                        }
                    });
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                }

                // The panel closes in both branches, right after the request is sent and before
                // any response arrives.
                onExitClicked();
            }
        };
    }

    /**
     * Go to online attack.
     *
     * @param requiredFood the required food
     */
    private void goToOnlineAttack(int requiredFood) {
        // Energy counts as available only when, after the refresh, at least one of the three
        // duration slots is null; if all three are set, the force-finish-wait panel is shown
        // instead.
        boolean hasEnoughEnergy = false;

        CatalogUtil.updateEnergyWaitTime(LoadStage.gameInfo.userInfo, TimeUtil.currentTimeMillis());
        if (LoadStage.gameInfo.userInfo.getDuration_1() == null
                || LoadStage.gameInfo.userInfo.getDuration_2() == null
                || LoadStage.gameInfo.userInfo.getDuration_3() == null) {
            hasEnoughEnergy = true;
        }

        if (!hasEnoughEnergy) {
            final boolean[] isViewIngDlg = new boolean[]{false};

            // An existing wait panel is removed and replaced; the flag records whether it was on a
            // stage at that moment.
            if (forceFinishWaitPnl != null) {
                if (forceFinishWaitPnl.getStage() != null) {
                    isViewIngDlg[0] = true;
                }

                forceFinishWaitPnl.remove();
                forceFinishWaitPnl = null;
            }


            forceFinishWaitPnl = makeNewFinishWaitPnl(isViewIngDlg);
            // When the new panel has no stage yet, this panel closes via onExitClicked and UIStage
            // is asked to show the wait panel.
            if (forceFinishWaitPnl.getStage() == null) {
                onExitClicked();
                UIStage.instance.showForceFinishForWait(forceFinishWaitPnl);
            }


            isViewIngDlg[0] = true;

            CatalogUtil.updateEnergyWaitTime(LoadStage.gameInfo.userInfo, TimeUtil.currentTimeMillis());
        }


        // There is no early return above. Without energy the troop check still runs, so both the
        // wait panel and the no-troop message can appear.
        boolean hasAnyTroop = false;

        // Any troop type with a count above zero is enough; e.g. counts {0, 0, 3} pass.
        for (Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
            if (troop.getEntity().getCount() > 0) {
                hasAnyTroop = true;
                break;
            }
        }
        if (!hasAnyTroop) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.youDontHaveAnyTroop"));
        }


        if (hasAnyTroop && hasEnoughEnergy) {
            // The returned lock dialog is cancelled on each failure and version-error path below.
            final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
            //-Check Version first----
            StartGame.game.getGameService().check(new ResultListener() {
                @Override
                public void onValid() {
                    // Food is checked again against current resources at click time, separately
                    // from the build-time cost colouring.
                    if (CatalogUtil.checkResource(ResourceType.food, requiredFood)) {
                        // The flag blocks a second match search from this panel while it stays
                        // set.
                        if (!isAttacking) {
                            isAttacking = true;
                            // Food is deducted before the match request is sent.
                            CatalogUtil.changeResource(ResourceType.food, requiredFood * -1);
                            WorldScreen.instance.fadeIn(UIAssetManager.resourceBundle.get("findOpponent"), new Runnable() {
                                @Override
                                public void run() {
                                    GameMusicManager.playFindOpp();
                                    final WorldScreen currentScreen = WorldScreen.instance;
                                    // Success is posted to the render thread because it changes
                                    // screens and game state.
                                    GameService.getMatch(UserData.getSession(), new ICallbackService<UserGameData>() {
                                        @Override
                                        public void successful(HttpStatus httpStatus, UserGameData result) {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (currentScreen == WorldScreen.instance) {
                                                        // The opponent data is normalized and the player's
                                                        // shield is cleared locally before the attack screen
                                                        // is opened with it.
                                                        GameInfo.normalizeInBuy(result);
                                                        WorldScreen.instance.gameInfo.userInfo.setShield(null);

                                                        StartGame.game.gotoAttack(new GameInfo(result));
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void failed(GeneralException exception, String place) {
                                            if (currentScreen == WorldScreen.instance) {
                                                dialogWindow.cancel();
                                                // Error code 3137 shows the not-enough-energy text;
                                                // any other code shows the opponent-not-found text.
                                                // Either way, the HTTP queue task is finished and
                                                // the game returns to the normal game screen.
                                                if (exception.getExceptionCode() == 3137) {
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.noEnoughEnergy"));
                                                } else {
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("userNotFondForAttack"));
                                                }
                                                HttpServiceQueue.getInstance().finishTask();
                                                StartGame.game.gotoGame(LoadStage.gameInfo);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        dialogWindow.cancel();
                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    }

                }

                @Override
                public void updateRequired(final VersionInfo versionInfo) {
                    // The version-check outcomes are handled on the render thread. Each cancels
                    // the lock and shows a dialog on the current screen's UI stage, which is
                    // assumed to be a DefaultScreen.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Stage uiStage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();
                            dialogWindow.cancel();
                            UiFactory.showErrorDialog("update Required", uiStage);
                        }
                    });
                }

                @Override
                public void invalidState(final VersionInfo versionInfo) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Stage uiStage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();
                            dialogWindow.cancel();
                            UiFactory.showErrorDialog(versionInfo.getDescription(), uiStage);
                        }
                    });
                }

                @Override
                public void error() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Stage uiStage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();
                            dialogWindow.cancel();
                            UiFactory.showExpireDialog("Access Server Failed!...", uiStage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Gets shield end time.
     *
     * @return the shield end time
     */
    private Long getShieldEndTime() {
        // A null shield string yields 0, meaning no shield; otherwise the value is converted to
        // local time.
        String shield = WorldScreen.instance.gameInfo.userInfo.getShield();
        Long shieldEndTime = shield != null ? TimeUtil.convertToLocalDate(shield) : 0L;

        return shieldEndTime;
    }


    private void showShieldHint(Long shieldEndTime, final int requiredFood) {
        // OK and exit both close the confirm panel and restore normal world input. OK then
        // continues into goToOnlineAttack, which does not re-check the shield.
        ConfirmRemoveShieldPnl removeShieldPnl = new ConfirmRemoveShieldPnl(this.getWidth(), getHeight(), shieldEndTime) {
            @Override
            protected void onExitClicked() {
                super.onExitClicked();
                WorldScreen.instance.normalListenerActive();
            }

            @Override
            public void onOkClicked() {
                super.onExitClicked();
                WorldScreen.instance.normalListenerActive();

                goToOnlineAttack(requiredFood);
            }
        };

        // World input is switched to UI mode while the confirm panel is a child of this panel.
        WorldScreen.instance.uiListenerActive();
        EffectUtil.addActorEffect(removeShieldPnl);
        this.addActor(removeShieldPnl);
    }

    private final float scaledScreenWidth;
    private final float scaledScreenHeight;

    /**
     * Subclasses define closing. It is called by the close button and by goToOnlineAttack just
     * before the wait panel is shown.
     */
    @Override
    protected abstract void onExitClicked();
}
