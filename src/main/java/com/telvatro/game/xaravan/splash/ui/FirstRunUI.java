/*
 * Builds a fixed 1280 by 720 first-run panel with three ways in: Google sign-in, which is handled
 * entirely here, and username login and registration, which are handed to the subclass through
 * goToLogin and goToRegister. The Google path locks the screen with a dialog, checks the platform
 * and the Google service, and asks that service to sign in. It then sends the returned token,
 * email and GCM token to GameService.loginWithGoogle. Each server reply is posted back with
 * Gdx.app.postRunnable and is acted on only if WorldScreen.instance is still the screen captured
 * when the request was sent.
 */
package com.telvatro.game.xaravan.splash.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginWithGoogleRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;
import com.telvatro.tool.google.GoogleAccountSignInResult;
import com.telvatro.tool.google.GoogleAccountSignInStatus;
import com.telvatro.tool.google.GoogleSignInListener;

/**
 * Subclasses choose where the username login and registration buttons lead; the Google button
 * needs nothing from them.
 */
public abstract class FirstRunUI extends BaseMode {

	public FirstRunUI(float stageWidth, float stageHeight) {
		super(stageWidth, stageHeight);
		setVisible(true);

		// A fixed preferred size of 1280 by 720 matches the absolute coordinates used for every
		// child below, independent of the children's own sizes.
		WidgetGroup widgetGroup = new WidgetGroup() {
			@Override
			public float getPrefHeight() {
				return 720;
			}

			@Override
			public float getPrefWidth() {
				return 1280;
			}
		};

		Texture texture = UIAssetManager.manager.get("lbk.png");
		TextureUtil.putNoneAlphaSupport(texture);
		final Image bk = new Image(texture);
		bk.setSize(1280, 720);
		bk.setPosition(0, 0);
		widgetGroup.addActor(bk);

		Image bk1 = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
		bk1.setSize(1200, 150);
		// Align.top makes (630, 690) the top centre, so this 1200 by 150 strip spans x 30 to 1230
		// and y 540 to 690, behind the two heading labels at y 650 and 600.
		bk1.setPosition(630, 690, Align.top);
		// Alpha 0.92 leaves the background faintly visible through each strip; the three strips
		// below use the same value.
		bk1.getColor().a = 0.92f;
		widgetGroup.addActor(bk1);

		MyGameLabel hint = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHintm1"), SkinStyle.NORMALS, Color.BLACK);
		hint.setPosition(630, 650, Align.center);
		widgetGroup.addActor(hint);
		MyGameLabel hint2 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHintm2"), SkinStyle.NORMALS, Color.RED);
		hint2.setPosition(630, 600, Align.center);
		widgetGroup.addActor(hint2);

		Image bk11 = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
		bk11.setSize(1200, 145);
		// This strip spans y 365 to 510 and sits behind the Google button and its two hint rows at
		// y 470 and 410.
		bk11.setPosition(630, 510, Align.top);
		bk11.getColor().a = 0.92f;
		widgetGroup.addActor(bk11);

		MyGameLabel firstUIHint1 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint1"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint1.setPosition(480, 470, Align.left);
		widgetGroup.addActor(firstUIHint1);
		MyGameLabel firstUIHint1_2 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint1_2"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint1_2.setPosition(480, 410, Align.left);
		widgetGroup.addActor(firstUIHint1_2);

		MyGameTextButton btnGoogleSignIn = new MyGameTextButton(UIAssetManager.resourceBundle.get("loginWithGoogle"), SkinStyle.green);
		btnGoogleSignIn.setSize(350, 120);
		btnGoogleSignIn.pad(-50);
		btnGoogleSignIn.setClip(true);
		// Align.right puts the right edge at x 420, so the 350-wide button fills x 70 to 420 and y
		// 380 to 500, leaving room for the hints that start at x 480.
		btnGoogleSignIn.setPosition(420, 440, Align.right);
		widgetGroup.addActor(btnGoogleSignIn);

		Image bk12 = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
		bk12.setSize(1200, 110);
		bk12.setPosition(630, 320, Align.top);
		bk12.getColor().a = 0.92f;
		widgetGroup.addActor(bk12);



		// Created here but added to the group only near the end, after the hint labels.
		final MyGameTextButton imageButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("loginWithUserName"), SkinStyle.DEFAULT);
		imageButton.setSize(350, 82);
		imageButton.pad(-50);
		imageButton.setClip(true);

		imageButton.setPosition(420, 265, Align.right);
		imageButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				goToLogin();
			}
		});
		MyGameLabel firstUIHint2 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint2"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint2.setPosition(480, 290, Align.left);
		widgetGroup.addActor(firstUIHint2);
		MyGameLabel firstUIHint2_2 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint2_2"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint2_2.setPosition(480, 250, Align.left);
		widgetGroup.addActor(firstUIHint2_2);

		Image bk13 = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
		bk13.setSize(1200, 110);
		bk13.setPosition(630, 190, Align.top);
		bk13.getColor().a = 0.92f;
		widgetGroup.addActor(bk13);

		MyGameTextButton regbtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("registerWithUserPass"), SkinStyle.DEFAULT);
		regbtn.pad(-50);
		regbtn.setSize(350, 82);
		regbtn.setClip(true);
		regbtn.setPosition(420, 135, Align.right);
		regbtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				goToRegister();
			}
		});

		MyGameLabel firstUIHint3 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint3"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint3.setPosition(480, 160, Align.left);
		widgetGroup.addActor(firstUIHint3);
		MyGameLabel firstUIHint3_2 = new MyGameLabel(UIAssetManager.resourceBundle.get("firstUIHint3_2"), SkinStyle.NORMALS, Color.BLACK);
		firstUIHint3_2.setPosition(480, 120, Align.left);
		widgetGroup.addActor(firstUIHint3_2);

		// Both buttons are added after all strips and labels, so they are drawn above them.
		widgetGroup.addActor(imageButton);
		widgetGroup.addActor(regbtn);

		btnGoogleSignIn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The lock dialog opens at once, and each branch below cancels it before showing
				// any warning.
				final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
				// Google sign-in is offered only on Android; any other platform gets a notice
				// instead.
				if (!StartGame.game.getPlatform().equals(GamePlatform.ANDROID)) {
					dialogWindow.cancel();
					UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("loginWithGoogle.loginAsAndroid"), getStage(), null);
					return;
				}

				// A missing Google service and a failed Play services check are reported with the
				// same warning.
				if (StartGame.game.getGoogleService() == null || !StartGame.game.getGoogleService().checkPlayServices()) {
					dialogWindow.cancel();
					UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("loginWithGoogle.googlsePlayServicesError"), getStage(), null);
					return;
				}

				StartGame.game.getGoogleService().signIn(new GoogleSignInListener() {
					@Override
					public void onCompleted(GoogleAccountSignInResult signInResult) {
						// Any status other than SUCCESS falls through to the generic error in the
						// else branch.
						if (signInResult.getStatus().equals(GoogleAccountSignInStatus.SUCCESS)) {
							final LoginWithGoogleRequest request = new LoginWithGoogleRequest();
							request.setTokenId(signInResult.getTokenId());
							request.setEmail(signInResult.getEmail());
							request.setGcmToken(StartGame.game.getGoogleService().getGcmToken());

							// Taken just before the call; it is later passed to UserData.doLogin
							// together with the time the reply arrived.
							final long requestTime = TimeUtil.currentTimeMillis();
							// the result is ignored if the screen changed while waiting
							final WorldScreen currentScreen = WorldScreen.instance;
							// Both callbacks hand their work to Gdx.app.postRunnable, which runs
							// it on the render thread, where the stage and UserData are touched.
							GameService.loginWithGoogle(request, new ICallbackService<LoginResponse>() {
								@Override
								public void successful(HttpStatus httpStatus, final LoginResponse result) {
									// Recorded when the reply arrives rather than inside the
									// runnable, so any delay before the posted runnable runs is
									// not counted.
									final long responseTime = TimeUtil.currentTimeMillis();
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												// The two flag setters run before doLogin. Only
												// after that is the lock cancelled and gotoLoading
												// started.
												result.setSuspendAttack(false);
												UserData.setLoginWithGoogle(true);
												UserData.doLogin(result, requestTime, responseTime);
												dialogWindow.cancel();
												StartGame.game.gotoLoading();
											}
										}
									});
								}

								@Override
								public void failed(final GeneralException exception, String place) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												dialogWindow.cancel();
												// Exception code 6666 shows the dialog from the
												// bundle.cheatTitle and bundle.cheatDesc keys. Any
												// other code shows the generic Google error text.
												if (exception.getExceptionCode() == 6666) {
													UiFactory.warningDialog(UIAssetManager.resourceBundle.get("bundle.cheatTitle"), UIAssetManager.resourceBundle.get("bundle.cheatDesc"), getStage(), null);
												} else {
													UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("loginWithGoogle.error"), getStage(), null);
												}
											}
										}
									});
								}
							});

						} else {
							// The sign-in itself did not succeed, so no request is sent to the
							// server.
							dialogWindow.cancel();
							UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), UIAssetManager.resourceBundle.get("loginWithGoogle.error"), getStage(), null);
						}
					}
				});

			}
		});

		// The finished group is handed to placeBar with centre alignment.
		placeBar(widgetGroup, Align.center);
	}

	/**
	 * Called from the username login button's click listener.
	 */
	public abstract void goToLogin();

	/**
	 * Called from the register button's click listener.
	 */
	public abstract void goToRegister();

}
