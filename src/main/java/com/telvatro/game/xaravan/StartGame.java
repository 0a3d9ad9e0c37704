/*
 * Holds the platform services the game was started with and moves the player between screens. The
 * constructor publishes the instance in the static game field, creates the socket service and
 * records the clock offset; create() then opens the splash screen. Navigation methods that leave a
 * world first dispose WorldScreen.instance or clear its gameplay data, then install the new
 * screen. Some post the switch to the render thread with Gdx.app.postRunnable, and others run it
 * in a callback after the current TScreen's fade-in. dispose releases the UI assets, the socket
 * connection and both asset managers, in that order.
 */
package com.telvatro.game.xaravan;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.telvatro.chat.core.Chat;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.ReplyModel;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ClanWarShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.EditModeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.TScreen;
import com.telvatro.game.xaravan.gamePlay.screen.UserVisitScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.GamePlayStage;
import com.telvatro.game.xaravan.splash.screens.ExceptionScreen;
import com.telvatro.game.xaravan.splash.screens.HomeScreen;
import com.telvatro.game.xaravan.splash.screens.LoadScreen;
import com.telvatro.game.xaravan.splash.screens.SplashScreen;
import com.telvatro.game.xaravan.splash.stages.HomeStage;
import com.telvatro.game.xaravan.util.GetPackageCallback;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.GameService;
import com.telvatro.tool.SocketService;
import com.telvatro.tool.google.GoogleService;
import com.telvatro.tool.payment.PaymentService;
import com.telvatro.tool.versioning.ResultListener;
import com.telvatro.tool.versioning.VersionInfo;

public class StartGame extends BaseGame {
    /**
     * Overwritten by each construction; the anonymous runnables below reach the current screen and
     * the game service through it.
     */
    public static StartGame game;

    private GamePlatform platform;
    private PaymentService paymentService;
    private GoogleService googleService;
    private GameService gameService;
    private Chat chatService;
    private GetPackageCallback getPackageCallback;

    public SocketService socketService;

    public StartGame(GamePlatform platform, PaymentService paymentService, GoogleService googleService
        , GameService gameService, Chat chatService, GetPackageCallback getPackageCallback) {
        game = this;
        this.platform = platform;
        this.paymentService = paymentService;
        this.googleService = googleService;
        this.gameService = gameService;
        this.chatService = chatService;
        this.getPackageCallback = getPackageCallback;

        // The offset below is positive when the local clock runs ahead: a local time of 10,500 ms
        // and a service time of 10,000 ms give 500.
        socketService = new SocketService();
        // offset between the local clock and the game service clock
        TimeUtil.currentTimeOffset = System.currentTimeMillis() - gameService.timeInMillis();
    }

    public PaymentService getPaymentService() {
        return paymentService;
    }

    public void setPaymentService(PaymentService paymentService) {
        this.paymentService = paymentService;
    }

    public GoogleService getGoogleService() {
        return googleService;
    }

    public void setGoogleService(GoogleService googleService) {
        this.googleService = googleService;
    }

    public GameService getGameService() {
        return gameService;
    }

    public void setGameService(GameService gameService) {
        this.gameService = gameService;
    }

    public GamePlatform getPlatform() {
        return platform;
    }

    public GetPackageCallback getGetPackageCallback() {
        return getPackageCallback;
    }

    public void setGetPackageCallback(GetPackageCallback getPackageCallback) {
        this.getPackageCallback = getPackageCallback;
    }

    public Chat getChatService() {
        return chatService;
    }

    public void setChatService(Chat chatService) {
        this.chatService = chatService;
    }

    @Override
    public void create() {
        // libGDX calls this once at startup, so the splash screen is always the first screen
        // shown.
        gotoSplash();
    }

    @Override
    public void dispose() {
        // A failure in any step skips the steps after it; the exception is logged under the tag
        // "dispose", rethrown unchanged if unchecked, and otherwise wrapped in
        // GdxRuntimeException.
        try {
            super.dispose();

            UIAssetManager.dispose();
            // The connection is closed only when the socket service reports an existing instance.
            if (socketService.getInstance() != null) {
                socketService.getInstance().disconnect();
            }

            DynamicAsset.getInstance().disposeManager();

            GamePlayAsset.getInstance().dispose();
        } catch (Exception e) {
            doLog(e, "dispose");

            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new GdxRuntimeException(e);
        }
    }

    public void gotoSplash() {
        setScreen(new SplashScreen());
    }


    /**
     * Uses attackShabikhon as the mode.
     */
    public void gotoAttack(GameInfo gameInfo) {
        gotoAttack(gameInfo, ScreenModeEnum.attackShabikhon);
    }

    public void gotoWarScreen(GameInfo gameInfo) {
        // Unlike gotoAttack, the current world screen is always disposed. WorldScreen.instance is
        // dereferenced without a null check, so a world screen must already exist.
        WorldScreen.instance.dispose();
        game.setScreen(new ClanWarShabikhonScreen(gameInfo, ScreenModeEnum.attackShabikhon));
    }

    public void gotoAttack(GameInfo gameInfo, ScreenModeEnum attackType) {
        // An existing attack screen is disposed outright. Any other world screen is kept and only
        // its gameplay data is cleared. A null instance would throw here.
        if (WorldScreen.instance instanceof AttackShabikhonScreen)
            WorldScreen.instance.dispose();
        else
            WorldScreen.instance.clearGamePlayData();

        game.setScreen(new AttackShabikhonScreen(gameInfo, attackType));
    }

    public void gotoVisit(final GameInfo gameInfo) {
        // Visits with no revenge option and an attackId of 0.
        gotoVisit(gameInfo, false, 0);
    }

    public void gotoVisit(final GameInfo gameInfo, final boolean canRevenge, final int attackId) {
        // The dispose-or-clear choice is made when the runnable runs on a later frame, so it is
        // checked against whichever world screen is current at that moment.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (WorldScreen.instance instanceof UserVisitScreen)
                    WorldScreen.instance.dispose();
                else
                    WorldScreen.instance.clearGamePlayData();
                game.setScreen(new UserVisitScreen(gameInfo, canRevenge, attackId));
            }
        });
    }

    public void gotoReplayShabikhon(GameInfo gameInfo, ReplyModel replyModel) {
        // The world's data is cleared but the screen is not disposed. The attack screen is built
        // from the replay model rather than an attack mode.
        WorldScreen.instance.clearGamePlayData();
        game.setScreen(new AttackShabikhonScreen(gameInfo, replyModel));
    }

    public void gotoHome() {
        // Pending messages are cleared at once, before the posted screen change happens.
        MessageManager.getInstance().clear();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setScreen(new HomeScreen());
                // The version check starts only after HomeScreen is installed. Each outcome posts
                // another runnable, so the home UI is only touched on the render thread.
                game.getGameService().check(new ResultListener() {
                    @Override
                    public void onValid() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Both casts assume the home screen is still current. If another
                                // screen has been set by then, this throws ClassCastException.
                                HomeStage uiStage = (HomeStage) ((DefaultScreen)game.getScreen()).getUiStage();
                                // Set only on the valid outcome. The other three outcomes show a
                                // dialog instead.
                                uiStage.isOk = true;
                            }
                        });
                    }

                    @Override
                    public void updateRequired(final VersionInfo versionInfo) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Stage uiStage = ((DefaultScreen) game.getScreen()).getUiStage();
                                UiFactory.showErrorDialog("update Required", uiStage);
                            }
                        });
                    }

                    @Override
                    public void invalidState(final VersionInfo versionInfo) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Stage uiStage = ((DefaultScreen) game.getScreen()).getUiStage();

                                // Shows the description supplied by the version service rather
                                // than fixed text.
                                UiFactory.showErrorDialog(versionInfo.getDescription(), uiStage);
                            }
                        });
                    }

                    @Override
                    public void error() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Stage uiStage = ((DefaultScreen) game.getScreen()).getUiStage();
                                UiFactory.showExpireDialog("Access Server Failed!...", uiStage);
                            }
                        });
                    }
                });
            }
        });
    }

    public void gotoLoading() {
        // Switches at once, with no fade and no world cleanup.
        setScreen(new LoadScreen());
    }

    /**
     * The current screen must be a TScreen. The localized "welcome" text fades in, and the world
     * is replaced only in the callback that runs after the fade.
     */
    public void gotoGame(final GameInfo gameInfo) {
        ((TScreen)getScreen()).fadeIn(UIAssetManager.resourceBundle.get("welcome"), new Runnable() {
            @Override
            public void run() {
                // Null when no world has been entered yet, for example on the first entry from the
                // loading screen.
                if (WorldScreen.instance != null) {
                    WorldScreen.instance.dispose();
                }
                HomeWorldScreen homeWorldScreen = new HomeWorldScreen(gameInfo);
                game.setScreen(homeWorldScreen);
                // Asks the JVM to reclaim memory now that the old world has been disposed.
                System.gc();
            }
        });
    }

    /**
     * Same flow as gotoGame, but with the "returnToHome" text. In-progress state is also prepared
     * from gameInfo before the home world is rebuilt.
     */
    public void backToGame(final GameInfo gameInfo) {
        ((TScreen)getScreen()).fadeIn(UIAssetManager.resourceBundle.get("returnToHome"), new Runnable() {
            @Override
            public void run() {
                if (WorldScreen.instance != null) {
                    WorldScreen.instance.dispose();
                }

                // Runs before HomeWorldScreen is constructed from the same gameInfo.
                GamePlayStage.prepareInProgresses(gameInfo);

                HomeWorldScreen homeWorldScreen = new HomeWorldScreen(gameInfo);
                game.setScreen(homeWorldScreen);
                System.gc();
            }
        });
    }

    public void gotoExceptionScreen() {
        // Calls the inherited setScreen explicitly. There is no fade, and the world screen is left
        // as it is.
        super.setScreen(new ExceptionScreen());
    }

    /**
     * Reuses the "returnToHome" fade text. The callback builds an edit-mode world in place of the
     * home world.
     */
    public void gotoEditMode(final GameInfo gameInfo) {
        ((TScreen)getScreen()).fadeIn(UIAssetManager.resourceBundle.get("returnToHome"), new Runnable() {
            @Override
            public void run() {
                if (WorldScreen.instance != null) {
                    WorldScreen.instance.dispose();
                }

                EditModeWorldScreen homeWorldScreen = new EditModeWorldScreen(gameInfo);
                game.setScreen(homeWorldScreen);
                System.gc();
            }
        });
    }
}
