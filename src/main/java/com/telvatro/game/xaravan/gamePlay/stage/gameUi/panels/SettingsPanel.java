/*
 * Builds the in-game settings panel and wires every control to game state. fillPanel places
 * fixed-size buttons in a Stack, each wrapped in a Container whose alignment and padding give it a
 * cell in three columns plus a bottom row. Toggle buttons share one pattern: flip a UserData flag,
 * persist it with saveData, apply the change to the world screen, then swap the button style
 * between green and red through getButtonSkin. Account buttons open login or register windows, or
 * start Google sign-in. They lock the screen, send a GameService request, and in the callbacks act
 * only if WorldScreen.instance is still the screen captured when the request was sent. Logout
 * clears local state and returns to the splash screen.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SyncWithGoogleRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SyncWithUsernameRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.ICallBackDialog;
import com.telvatro.tool.component.LoginWindow;
import com.telvatro.tool.component.MyGameTextButton;
import com.telvatro.tool.component.RegisterWindow;
import com.telvatro.tool.google.GoogleAccountSignInResult;
import com.telvatro.tool.google.GoogleAccountSignInStatus;
import com.telvatro.tool.google.GoogleSignInListener;

public class SettingsPanel extends AbstractPanel {
    /**
     * Skin style name for the title label. fillPanel assigns it before it calls makeTitle, and
     * makeTitle reads it, so the assignment must stay first.
     */
    private String defaultStyle;
    /**
     * The sync login window that is currently open, if any. Each click on the sync button removes
     * the previous window before building a new one, so at most one of these windows sits on the
     * UI stage.
     */
    LoginWindow loginForSyncWindow;
    /**
     * The register window that is currently open, if any. It follows the same replace-on-click
     * rule as loginForSyncWindow. The success callback also reaches it to close the window after
     * the username is created.
     */
    RegisterWindow registerForNewAccount;

    /**
     * Takes the stage size for AbstractPanel, then sizes this panel to 800 by 600 through
     * initPanel. The pad offsets in fillPanel are measured against that size.
     */
    public SettingsPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(800, 600);
    }

    @Override
    protected void fillPanel(Stack container) {
        // With SkinStyle.DEFAULT this yields the lower-cased enum name "default". Skin style
        // lookups in this class use that lower-case form.
        defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        // Every action button shares this 240 by 60 size. The rows in each column sit 80 apart
        // (padTop 90, 170, 250, 330, 410), which leaves a 20 pixel gap between buttons.
        float btnWidth = 240, btnHeight = 60;
        Button close = makeExitBtn();
        // The close button only delegates to onExitClicked inherited from AbstractPanel. This
        // panel adds no extra cleanup on close.
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });

        // The close button gets a square container the width of the button, pinned five pixels in
        // from the top-left corner.
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(5)
                .align(Align.topLeft));

        Label buildingTitle = makeTitle();
        container.add(new Container<>(buildingTitle).align(Align.top).padTop(14));

        // Logout sits centred on the bottom edge, and change password shares that bottom row at
        // the right.
        TextButton logoutBtn = makeLogoutBtn();
        container.add(new Container<>(logoutBtn).height(btnHeight).width(btnWidth).padBottom(17)
                .align(Align.bottom));

        // Change password appears only when the user name differs from the user id as text. For
        // example, id 42 with name "42" hides it. makeCreateUsernameForGoogle treats that same
        // id-equals-name case as the account that still needs a username.
        if (!UserData.getUserName().equals(UserData.getUserId().toString())) {
            TextButton changePasswordBtn = makeChangePasswordBtn();
            container.add(new Container<>(changePasswordBtn).height(btnHeight).width(btnWidth)
                    .padBottom(17).padRight(20).align(Align.bottomRight));
        }
        // Left column, top to bottom: cloud, music, sound effect, vibration and particle toggles.
        // Every button there is padded 20 from the left edge.
        TextButton cloudBtn = makeCloudBtn();
        container.add(
                new Container<>(cloudBtn).height(btnHeight).width(btnWidth).padTop(90).padLeft(20)
                        .align(Align.topLeft));
        TextButton musicBtn = makeMusicBtn();
        container.add(
                new Container<>(musicBtn).height(btnHeight).width(btnWidth).padTop(170).padLeft(20)
                        .align(Align.topLeft));
        TextButton effectSoundBtn = makeSoundEffectBtn();
        container.add(new Container<>(effectSoundBtn).height(btnHeight).width(btnWidth).padTop(250)
                .padLeft(20).align(Align.topLeft));
        TextButton vibrateBtn = makeVibrateBtn();
        container.add(
                new Container<>(vibrateBtn).height(btnHeight).width(btnWidth).padTop(330).padLeft(
                        20).align(Align.topLeft));
        TextButton particleBtn = makeParticleBtnBtn();
        container.add(
                new Container<>(particleBtn).height(btnHeight).width(btnWidth).padTop(410).padLeft(
                        20).align(Align.topLeft));
        // Right column lower rows: clear blocks at padTop 330 and the language button at 410, both
        // padded 20 from the right edge.
        TextButton clearBlockBtn = clearBlockBtn();
        container.add(new Container<>(clearBlockBtn).height(btnHeight).width(btnWidth).padTop(330)
                .padRight(20).align(Align.topRight));
        TextButton langBtn = makeChangeLangBtn();
        container.add(new Container<>(langBtn).height(btnHeight).width(btnWidth).padTop(410)
                .padRight(20).align(Align.topRight));
        // Centre column bottom row. Nickname sits at padTop 410, below the about, problems and two
        // link buttons at 90, 170, 250 and 330.
        TextButton nickNameBtn = makeNickNameBtn();
        container.add(
                new Container<>(nickNameBtn).height(btnHeight).width(btnWidth).align(Align.top)
                        .padTop(410));
        TextButton aboutBtn = makeAboutBtn();
        container.add(
                new Container<>(aboutBtn).height(btnHeight).width(btnWidth).padTop(90)
                        .align(Align.top));

        TextButton faqBtn = faqBrowser();
        container
                .add(new Container<>(faqBtn).height(btnHeight).width(btnWidth).align(Align.top).padTop(170));

        TextButton telegramBtn = telegramBrowser();
        container
                .add(new Container<>(telegramBtn).height(btnHeight).width(btnWidth).align(Align.top).padTop(250));

        TextButton instagramBtn = instagramBrowser();
        container
                .add(new Container<>(instagramBtn).height(btnHeight).width(btnWidth).align(Align.top).padTop(330));
        // The Google sync button always takes the top of the right column, at padTop 90.
        TextButton syncWithGoogleBtn = makeSyncWithGoogleBtn();
        container.add(
                new Container<>(syncWithGoogleBtn).height(btnHeight).width(btnWidth).padTop(90)
                        .padRight(20).align(Align.topRight));
        // Only a Google login fills the right column slots at padTop 170 and 250. Without it,
        // those two cells stay empty and the gap sits between Google sync and clear blocks.
        if (UserData.getLoginWithGoogle()) {
            TextButton syncWithUserNameBtn = makeSyncWithUserNameBtn();
            container.add(
                    new Container<>(syncWithUserNameBtn).height(btnHeight).width(btnWidth).padTop(170)
                            .padRight(20).align(Align.topRight));
            TextButton createUsernameForGoogleBtn = makeCreateUsernameForGoogle();
            container.add(
                    new Container<>(createUsernameForGoogleBtn).height(btnHeight).width(btnWidth).padTop(250)
                            .padRight(20).align(Align.topRight));
        }
    }

    /**
     * Default-styled button that plays the click sound and asks UIStage to show the change
     * password panel. It holds no state of its own.
     */
    private TextButton makeChangePasswordBtn() {
        TextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("setting.changePassword"), SkinStyle.DEFAULT);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.showChangePassPanel();

            }
        });
        return btn;
    }

    /**
     * The button starts red with the change-password text. Its click handler checks only whether
     * the user name equals the user id, and it either reports the existing username or opens a
     * register window to create one.
     */
    private TextButton makeCreateUsernameForGoogle() {
        TextButton btn = new TextButton(UIAssetManager.resourceBundle.get("setting.changePassword"),
                UIAssetManager.getSkin(), getButtonSkin(false));
        btn.padBottom(35);
        // The button turns green with the synced text unless the account is synced with Google and
        // its name still equals its id. For example, googleId set and name "42" for id 42 stays
        // red; any other combination turns green.
        if (!syncedWithGoogle() || !WorldScreen.instance.gameInfo.userInfo.getUserId().toString()
                .equals(WorldScreen.instance.gameInfo.userInfo.getUserName())) {
            btn.setText(UIAssetManager.resourceBundle.get("setting.syncWithUserName.synced"));
            String newSkin = getButtonSkin(true);
            TextButton.TextButtonStyle style = UIAssetManager.getSkin()
                    .get(newSkin, TextButton.TextButtonStyle.class);
            btn.setStyle(style);
        }
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The same id-versus-name test runs again on every click, because the success
                // callback changes the stored user name. After a successful creation, the next
                // click takes the warning branch.
                if (!WorldScreen.instance.gameInfo.userInfo.getUserId().toString()
                        .equals(WorldScreen.instance.gameInfo.userInfo.getUserName())) {
                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"),
                            UIAssetManager.resourceBundle.format("setting.createUsernameForGoogle.haveUsername",
                                    WorldScreen.instance.gameInfo.userInfo.getUserName()), UIStage.instance, null);
                } else {
                    // Any window left from an earlier click is removed from the stage and dropped
                    // before a new one is built.
                    if (registerForNewAccount != null) {
                        registerForNewAccount.remove();
                        registerForNewAccount = null;
                    }
                    registerForNewAccount = new RegisterWindow(UIStage.instance.getWidth(),
                            UIStage.instance.getHeight()) {
                        @Override
                        public void onSubmit() {
                            // The lock dialog blocks input until one of the callbacks cancels it.
                            final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                            SyncWithUsernameRequest request = new SyncWithUsernameRequest();
                            request.setSessionId(UserData.getSessionId());
                            request.setUserName(txtUserName.getText());
                            request.setPassword(txtPassword.getText());
                            // The screen is captured now so each callback can compare it with
                            // WorldScreen.instance. If the world screen was replaced while the
                            // request was in flight, the result is ignored and no UI on the old
                            // screen is touched.
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.createUsernameForGoogleAccount(request, new ICallbackService<Boolean>() {
                                @Override
                                public void successful(HttpStatus httpStatus, Boolean result) {
                                    if (currentScreen == WorldScreen.instance) {
                                        dialogWindow.cancel();
                                        // Closes the register window through its own onCancel,
                                        // which runs onExitClicked and removes it from the stage.
                                        registerForNewAccount.onCancel();

                                        // The button switches to the green synced look in place.
                                        // The new name is also stored in userInfo, so the
                                        // id-equals-name checks now see a username.
                                        String newSkin = getButtonSkin(true);
                                        TextButton.TextButtonStyle style = UIAssetManager.getSkin()
                                                .get(newSkin, TextButton.TextButtonStyle.class);
                                        btn.setStyle(style);
                                        btn.setText(UIAssetManager.resourceBundle.get("setting.syncWithUserName.synced"));
                                        WorldScreen.instance.gameInfo.userInfo.setUserName(txtUserName.getText());
                                        UiFactory.warningDialog(
                                                UIAssetManager.resourceBundle.get("notice"),
                                                UIAssetManager.resourceBundle
                                                        .get("setting.createUsernameForGoogle.success"),
                                                UIStage.instance, null);

                                    }
                                }

                                @Override
                                public void failed(GeneralException exception,
                                                   String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // The failure path tells the shared request queue that
                                        // this task is done, then unlocks the screen.
                                        HttpServiceQueue.getInstance().finishTask();
                                        dialogWindow.cancel();
                                        // Each server exception code selects its own message key.
                                        // Code 7001 shows userNameExist, code 7002 shows
                                        // accountHasUser, and any other code falls through to the
                                        // generic createUsernameForGoogle error.
                                        if (exception.getExceptionCode() == 7001) {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.createUsernameForGoogle.userNameExist"),
                                                    UIStage.instance, null);
                                        } else if (exception.getExceptionCode() == 7002) {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.createUsernameForGoogle.accountHasUser"),
                                                    UIStage.instance, null);

                                        } else {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.createUsernameForGoogle.error"),
                                                    UIStage.instance, null);
                                        }
                                    }
                                }
                            });

                        }

                        // Cancel runs the inherited exit logic and then detaches the window from
                        // its stage.
                        @Override
                        public void onCancel() {
                            super.onExitClicked();
                            remove();
                        }
                    };
                    // The window gets this panel's own submit and cancel captions in place of its
                    // defaults.
                    registerForNewAccount
                            .setSubmitButtonText(UIAssetManager.resourceBundle
                                    .get("setting.createUsernameForGoogle"));
                    registerForNewAccount.setCancelButtonText(
                            UIAssetManager.resourceBundle.get("general.cancel"));
                    EffectUtil.addActorEffect(registerForNewAccount);
                    UIStage.instance.addActor(registerForNewAccount);
                    // The runnable from UIStage is queued with postRunnable, so it runs on the
                    // render thread after this click has been handled and the window has been
                    // added.
                    Gdx.app.postRunnable(UIStage.instance.getUiListenerActiveRunnable());
                }
            }
        });
        return btn;
    }

    /**
     * Always built with the green style. fillPanel only creates it for Google logins, and it opens
     * a login window that swaps the current session for another account's username and password.
     */
    private TextButton makeSyncWithUserNameBtn() {
        TextButton btn = new TextButton(
                UIAssetManager.resourceBundle.get("setting.syncWithUserName"),
                UIAssetManager.getSkin(), getButtonSkin(true));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A window left from an earlier click is removed first, so two sync windows never
                // stack.
                if (loginForSyncWindow != null) {
                    loginForSyncWindow.remove();
                    loginForSyncWindow = null;
                }
                loginForSyncWindow = new LoginWindow(UIStage.instance.getWidth(),
                        UIStage.instance.getHeight()) {
                    @Override
                    public void onSubmit() {
                        // The stored user name is compared with the typed name in upper case. A
                        // stored "PLAYER1" therefore rejects "player1" as well, and no request is
                        // sent for the player's own name.
                        if (WorldScreen.instance.gameInfo.userInfo.getUserName()
                                .equals(txtuserName.getText().toUpperCase())) {
                            UiFactory.warningDialog(
                                    UIAssetManager.resourceBundle.get("error"),
                                    UIAssetManager.resourceBundle
                                            .get("setting.syncWithUserName.canNotEnterYourUsername"),
                                    UIStage.instance, null);
                        } else {
                            final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                            SyncWithUsernameRequest request = new SyncWithUsernameRequest();
                            request.setSessionId(UserData.getSessionId());
                            request.setUserName(txtuserName.getText());
                            request.setPassword(txtpassword.getText());
                            // Times are taken before sending and again on success, and both go to
                            // UserData.doLogin with the response.
                            final long requestTime = TimeUtil.currentTimeMillis();
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.syncWithUserName(request, new ICallbackService<LoginResponse>() {
                                @Override
                                public void successful(HttpStatus httpStatus,
                                                       final LoginResponse result) {
                                    if (currentScreen == WorldScreen.instance) {
                                        final long responseTime = TimeUtil.currentTimeMillis();
                                        // The success dialog does not switch accounts by itself.
                                        // The switch happens in its callback, once the dialog
                                        // fires.
                                        UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"),
                                                UIAssetManager.resourceBundle.get("setting.syncWithUserName.successful"), UIStage.instance,
                                                new ICallBackDialog() {
                                                    @Override
                                                    public void act(Object... objs) {
                                                        // The order matters here: the old session is logged
                                                        // out and saved, the new one is logged in from the
                                                        // response, the Google login flag is set and saved
                                                        // again, and only then does the game return to
                                                        // splash to reload as the new account.
                                                        UserData.doLogout();
                                                        UserData.saveData();
                                                        UserData.doLogin(result, requestTime,
                                                                responseTime);
                                                        UserData.setLoginWithGoogle(true);
                                                        UserData.saveData();
                                                        StartGame.game.gotoSplash();
                                                    }
                                                });

                                    }
                                }

                                @Override
                                public void failed(GeneralException exception,
                                                   String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        dialogWindow.cancel();
                                        // Code 6006 shows invalidUserOrPass, code 6009 shows
                                        // thisAccountNotHaveUserPass, and any other code shows the
                                        // generic syncWithUserName error.
                                        if (exception.getExceptionCode() == 6006) {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.syncWithUserName.invalidUserOrPass"),
                                                    UIStage.instance, null);
                                        } else if (exception.getExceptionCode() == 6009) {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.syncWithUserName.thisAccountNotHaveUserPass"),
                                                    UIStage.instance, null);

                                        } else {
                                            UiFactory.warningDialog(
                                                    UIAssetManager.resourceBundle.get("error"),
                                                    UIAssetManager.resourceBundle
                                                            .get("setting.syncWithUserName.error"),
                                                    UIStage.instance, null);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Cancel runs the inherited exit logic and removes the window, the same as the
                    // register window.
                    @Override
                    public void onCancel() {
                        super.onExitClicked();
                        remove();
                    }
                };
                loginForSyncWindow
                        .setSubmitButtonText(UIAssetManager.resourceBundle
                                .get("setting.syncWithUserName.checkUsername"));
                loginForSyncWindow.setCancelButtonText(
                        UIAssetManager.resourceBundle.get("general.cancel"));
                EffectUtil.addActorEffect(loginForSyncWindow);
                UIStage.instance.addActor(loginForSyncWindow);
                Gdx.app.postRunnable(UIStage.instance.getUiListenerActiveRunnable());
            }
        });
        return btn;

    }

    /**
     * Style and caption come from syncedWithGoogle at build time: green with the synced text when
     * a Google id is stored, red with the sync prompt otherwise.
     */
    private TextButton makeSyncWithGoogleBtn() {
        final TextButton btn = new TextButton(UIAssetManager.resourceBundle.get("setting.syncWithGoogle"), UIAssetManager.getSkin(),
                getButtonSkin(syncedWithGoogle()));
        btn.padBottom(35);
        if (syncedWithGoogle())
            btn.setText(UIAssetManager.resourceBundle.get("setting.syncedWithGoogle"));
        btn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The screen is locked at once. Every branch below either cancels the lock itself
                // or hands it to the asynchronous sign-in and request callbacks to cancel.
                final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                // On any platform other than Android, only a notice is shown and nothing is sent.
                if (!StartGame.game.getPlatform().equals(GamePlatform.ANDROID)) {
                    dialogWindow.cancel();
                    UiFactory.warningDialog(
                            UIAssetManager.resourceBundle.get("notice"),
                            UIAssetManager.resourceBundle.get("syncWithGoogle.syncWithAndroid"),
                            getStage(), null);
                } else if (StartGame.game.getGoogleService() != null && StartGame.game.getGoogleService().checkPlayServices()) {
                    // An account already synced only gets a notice showing its stored Google id.
                    // No sign-in starts.
                    if (syncedWithGoogle()) { // if synced with google.
                        dialogWindow.cancel();
                        UiFactory.warningDialog(
                                UIAssetManager.resourceBundle.get("notice"),
                                UIAssetManager.resourceBundle.format("syncWithGoogle.synced", WorldScreen.instance.gameInfo.userInfo.getGoogleId()),
                                getStage(), null);
                    } else {

                        // sign in with google if not synced yet
                        StartGame.game.getGoogleService().signIn(new GoogleSignInListener() {
                            @Override
                            public void onCompleted(
                                    final GoogleAccountSignInResult signInResult) {
                                // A request is sent only when sign-in reports SUCCESS. It carries
                                // the session id plus the token id and email from the sign-in
                                // result.
                                if (signInResult.getStatus().equals(GoogleAccountSignInStatus.SUCCESS)) {
                                    // send sync with google request.
                                    SyncWithGoogleRequest request = new SyncWithGoogleRequest();
                                    request.setSessionId(UserData.getSessionId());
                                    request.setTokenId(signInResult.getTokenId());
                                    request.setEmail(signInResult.getEmail());
                                    final WorldScreen currentScreen = WorldScreen.instance;
                                    GameService.syncWithGoogle(request,
                                            new ICallbackService<Boolean>() {
                                                @Override
                                                public void successful(HttpStatus httpStatus,
                                                                       Boolean result) {
                                                    // UI changes are posted with postRunnable, so they
                                                    // run on the render thread whatever thread delivers
                                                    // the callback.
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (currentScreen == WorldScreen.instance) {
                                                                dialogWindow.cancel();
                                                                // The email is stored as the Google id, so
                                                                // syncedWithGoogle now returns true and
                                                                // getButtonSkin picks green.
                                                                WorldScreen.instance.gameInfo.userInfo.setGoogleId(signInResult.getEmail());
                                                                String skin = getButtonSkin(syncedWithGoogle());
                                                                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin, TextButton.TextButtonStyle.class);
                                                                btn.setStyle(style);
                                                                btn.setText(UIAssetManager.resourceBundle.get("setting.syncedWithGoogle"));
                                                                // All listeners are removed, so the synced button no
                                                                // longer reacts to clicks until the panel is
                                                                // rebuilt.
                                                                btn.clearListeners();
                                                                UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("syncWithGoogle.success"), UIStage.instance, null);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void failed(final GeneralException exception,
                                                                   String place) {
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (currentScreen == WorldScreen.instance) {
                                                                // The queue task is finished and the lock released
                                                                // before the error message is chosen.
                                                                HttpServiceQueue.getInstance().finishTask();
                                                                dialogWindow.cancel();
                                                                // Code 6000 shows loginWithGoogle.invalid, code 6001
                                                                // shows syncWithGoogle.emailIsExist, and any other
                                                                // code shows syncWithGoogle.error.
                                                                if (exception.getExceptionCode() == 6000) {
                                                                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("error"),
                                                                            UIAssetManager.resourceBundle.get("loginWithGoogle.invalid"), UIStage.instance, null);
                                                                } else if (exception.getExceptionCode() == 6001) {
                                                                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("error"),
                                                                            UIAssetManager.resourceBundle.get("syncWithGoogle.emailIsExist"), UIStage.instance, null);
                                                                } else {
                                                                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("error"),
                                                                            UIAssetManager.resourceBundle.get("syncWithGoogle.error"),
                                                                            UIStage.instance, null);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                } else {
                                    // If sign-in does not succeed, the lock is released and the
                                    // error text is dispatched as message 65 through
                                    // MessageManager. No dialog is opened and no request is sent.
                                    dialogWindow.cancel();
                                    MessageManager.getInstance()
                                            .dispatchMessage(65,
                                                    UIAssetManager.resourceBundle.get("syncWithGoogle.error"));
                                }
                            }
                        });

                    }

                } else {
                    // Reached on Android when no Google service is set or checkPlayServices
                    // returns false.
                    dialogWindow.cancel();
                    UiFactory.warningDialog(
                            UIAssetManager.resourceBundle.get("notice"),
                            UIAssetManager.resourceBundle.get("syncWithGoogle.googlsePlayServicesError"),
                            getStage(), null);
                }
            }
        });
        return btn;
    }

    /**
     * The title joins the localized settings word with the user name read from LoadStage.gameInfo,
     * not from WorldScreen. It uses defaultStyle, so it must be built after fillPanel sets that
     * field.
     */
    private Label makeTitle() {
        return new Label(
                UIAssetManager.resourceBundle.get("bundle.setting") + " - "
                        + LoadStage.gameInfo.userInfo.getUserName(),
                UIAssetManager.getSkin(),
                defaultStyle);
    }

    /**
     * Red-styled button that plays the click sound and hands over to onLogOutBtnClicked, which
     * subclasses may override since it is protected.
     */
    private TextButton makeLogoutBtn() {
        final MyGameTextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("bundle.logout"), SkinStyle.red);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onLogOutBtnClicked();
            }
        });
        return btn;
    }

    /**
     * Cloud toggle. The initial colour reflects the saved show-cloud flag.
     */
    private TextButton makeCloudBtn() {
        final TextButton btn = new TextButton(
                UIAssetManager.resourceBundle.get("setting.activation.cloud"),
                UIAssetManager.getSkin(), getButtonSkin(UserData.getShowCloudInAir()));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The flag is flipped and saved before it is read back. The branch below and the
                // new skin therefore both use the new value, for example true to false disposes
                // the clouds and turns the button red.
                UserData.setShowCloudInAir(
                        !UserData.getShowCloudInAir());
                UserData.saveData();
                if (UserData.getShowCloudInAir()) {
                    // Clouds on the upper effect stage are created or disposed right away, so the
                    // change shows without reloading the screen.
                    WorldScreen.instance.upEffectStage.upStageEffectActor.initCloud();
                } else {
                    WorldScreen.instance.upEffectStage.upStageEffectActor.disposeCloud();
                }
                String skin = getButtonSkin(UserData.getShowCloudInAir());
                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin,
                        TextButton.TextButtonStyle.class);
                btn.setStyle(style);
            }
        });
        return btn;
    }

    /**
     * Music toggle. The initial colour follows the saved enable-music flag.
     */
    private TextButton makeMusicBtn() {
        final TextButton btn = new TextButton(UIAssetManager.resourceBundle.get("setting.activation.music"),
                UIAssetManager.getSkin(), getButtonSkin(UserData.getEnableMusic()));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserData.setEnableMusic(!UserData.getEnableMusic());
                UserData.saveData();
                // play music
                if (!UserData.getEnableMusic()) {
                    GameMusicManager.stop();
                } else {
                    GameMusicManager.playBackGroundMusic();
                }
                String skin = getButtonSkin(UserData.getEnableMusic());
                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin,
                        TextButton.TextButtonStyle.class);
                btn.setStyle(style);
            }
        });
        return btn;
    }

    /**
     * The sound effect toggle only flips, saves and restyles. It starts or stops nothing directly,
     * unlike the music and cloud toggles.
     */
    private TextButton makeSoundEffectBtn() {
        final TextButton btn = new TextButton(UIAssetManager.resourceBundle.get("setting.activation.soundEffect"),
                UIAssetManager.getSkin(), getButtonSkin(UserData.getEnableSoundEffect()));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserData.setEnableSoundEffect(
                        !UserData.getEnableSoundEffect());
                UserData.saveData();
                String skin = getButtonSkin(UserData.getEnableSoundEffect());
                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin,
                        TextButton.TextButtonStyle.class);
                btn.setStyle(style);
            }
        });
        return btn;
    }

    /**
     * The vibration toggle follows the same flip, save and restyle steps, with no other immediate
     * effect.
     */
    private TextButton makeVibrateBtn() {
        final TextButton btn = new TextButton(
                UIAssetManager.resourceBundle.get("setting.activation.vibration"),
                UIAssetManager.getSkin(), getButtonSkin(UserData.getEnableVibration()));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserData.setEnableVibration(!UserData.getEnableVibration());
                UserData.saveData();
                String skin = getButtonSkin(UserData.getEnableVibration());
                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin,
                        TextButton.TextButtonStyle.class);
                btn.setStyle(style);
            }
        });
        return btn;
    }

    /**
     * Opens the nickname panel through UIStage and passes true to it.
     */
    private TextButton makeNickNameBtn() {
        String nikName = UIAssetManager.resourceBundle.get("nikNameC");
        MyGameTextButton btn = new MyGameTextButton(nikName, SkinStyle.DEFAULT);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.showNikNamePanel(true);
            }
        });
        return btn;

    }

    /**
     * Blue-styled button that only opens the about panel.
     */
    private TextButton makeAboutBtn() {
        String about = UIAssetManager.resourceBundle.get("bundle.about");
        MyGameTextButton btn = new MyGameTextButton(about, SkinStyle.blue);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.showAboutPanel();
            }
        });
        return btn;
    }

    /**
     * The caption is the enum name of the current language. The button is created disabled, and
     * its listener only plays the click sound and changes no setting.
     */
    private TextButton makeChangeLangBtn() {
        String currentLang = UserData.getLanguage().name();
        MyGameTextButton btn = new MyGameTextButton(currentLang, SkinStyle.green);
        btn.padBottom(35);
        btn.setDisabled(true);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                super.clicked(event, x, y);
            }
        });
        return btn;
    }

    /**
     * Starts disabled when the saved black list is null or the empty string, so it is enabled only
     * when something is stored.
     */
    private TextButton clearBlockBtn() {
        MyGameTextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("clearBlocks"), SkinStyle.green);
        btn.padBottom(35);
        if (UserData.getBlackListUsers() == null || UserData.getBlackListUsers().equals("")) {
            btn.setDisabled(true);
        }
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener checks the disabled state itself. Once the list has been cleared,
                // further clicks neither replay the sound nor dispatch the message again.
                if (!btn.isDisabled()) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    // The list is reset to the empty string, not null, and saved. The same
                    // null-or-empty check in this method then treats it as empty on the next
                    // build.
                    UserData.setBlackListUsers("");
                    UserData.saveData();
                    btn.setDisabled(true);
                    // Confirmation goes out as message 65 through MessageManager with the
                    // clearBlocksDesc text, the same channel the Google sign-in failure uses.
                    MessageManager.getInstance()
                            .dispatchMessage(65,
                                    UIAssetManager.resourceBundle.get("clearBlocksDesc"));
                }
                super.clicked(event, x, y);
            }
        });
        return btn;
    }

    /**
     * Particle effect toggle. It uses the same flip, save, apply and restyle steps as the cloud
     * toggle, but acts on the ground effect stage.
     */
    private TextButton makeParticleBtnBtn() {
        final TextButton btn = new TextButton(UIAssetManager.resourceBundle.get("effectP"),
                UIAssetManager.getSkin(), getButtonSkin(UserData.getEnableEffect()));
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UserData.setEnableEffect(
                        !UserData.getEnableEffect());
                UserData.saveData();
                // The ground stage effect actor is initialised or disposed to match the new flag
                // value.
                if (UserData.getEnableEffect()) {
                    WorldScreen.instance.groundEffectStage.groundStageEffectActor
                            .initEffect();
                } else {
                    WorldScreen.instance.groundEffectStage.groundStageEffectActor.disposeEffect();
                }
                String skin = getButtonSkin(UserData.getEnableEffect());
                TextButton.TextButtonStyle style = UIAssetManager.getSkin().get(skin,
                        TextButton.TextButtonStyle.class);
                btn.setStyle(style);
            }
        });
        return btn;
    }

    /**
     * Maps a boolean to a skin style name: true gives "green" and false gives "red", the
     * lower-cased SkinStyle names that the skin is queried with.
     */
    private String getButtonSkin(boolean showButton) {
        return showButton ? SkinStyle.green.name().toLowerCase() : SkinStyle.red.name().toLowerCase();
    }

    /**
     * The screen is locked and local data is cleared before the request goes out. Saved attacks
     * and each ad keyed in LoadStage.adsUserInfo are removed even if the server later rejects the
     * logout.
     */
    protected void onLogOutBtnClicked() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSessionId(UserData.getSessionId());
        final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
        AttackUtil.removeAllSaved();
        for (LongMap.Entry<PlanModel> entry : LoadStage.adsUserInfo) {
            CommonUtil.removeAds(entry.key);
        }
        final WorldScreen currentScreen = WorldScreen.instance;
        GameService.logOut(sessionRequest, new ICallbackService<Boolean>() {
            @Override
            public void successful(HttpStatus httpStatus, Boolean result) {
                // Only an explicit TRUE counts as success. A false or null result goes to the else
                // branch, which just releases the lock.
                if (Boolean.TRUE.equals(result)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Report results are reset and the user is logged out and saved before
                            // the splash switch. The chat service is disposed and clan messages
                            // are cleared after it.
                            if (currentScreen == WorldScreen.instance) {
                                ReportPanel.resultAtt = null;
                                ReportPanel.resultDef = null;
                                UserData.doLogout();
                                UserData.saveData();
                                StartGame.game.gotoSplash();
                                StartGame.game.getChatService().dispose();
                                ClanMessageHandler.getInstance().clearMessages();
                            }
                        }
                    });
                } else if (currentScreen == WorldScreen.instance) {
                    dialogWindow.cancel();
                }
            }

            @Override
            public void failed(GeneralException exception, String place) {
                // On failure the queue task is finished and the lock released. The local data
                // cleared earlier stays cleared.
                if (currentScreen == WorldScreen.instance) {
                    HttpServiceQueue.getInstance().finishTask();
                    dialogWindow.cancel();
                }
            }
        });
    }

    /**
     * True only when the stored Google id is non-null and longer than zero characters.
     */
    private boolean syncedWithGoogle() {
        return WorldScreen.instance.gameInfo.userInfo.getGoogleId() != null && WorldScreen.instance.gameInfo.userInfo.getGoogleId().length() > 0;
    }


    // Open browser containing an URL regarding game problems

    private TextButton faqBrowser() {
        // The address comes from the faqUrl key of the resource bundle and is opened through the
        // game service's openUrl.
        MyGameTextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("declareProblems"), SkinStyle.DEFAULT);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                super.clicked(event, x, y);
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("faqUrl"));
            }
        });
        return btn;
    }

    // Open browser containing an URL regarding telegram id

    private TextButton telegramBrowser() {
        // Same pattern as faqBrowser: a default-styled button that opens the address stored under
        // the telegramUrl bundle key.
        MyGameTextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("telegram"), SkinStyle.DEFAULT);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                super.clicked(event, x, y);
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("telegramUrl"));
            }
        });
        return btn;
    }

    // Open browser containing an URL regarding instagram id

    private TextButton instagramBrowser() {
        // Same pattern again, opening the address stored under the instagramUrl bundle key.
        MyGameTextButton btn = new MyGameTextButton(
                UIAssetManager.resourceBundle.get("instagram"), SkinStyle.DEFAULT);
        btn.padBottom(35);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                super.clicked(event, x, y);
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("instagramUrl"));
            }
        });
        return btn;
    }

}
