/*
 * Stage for the start of the home screen. It asks for a language if none is saved, then either
 * shows the first-run login and register UI (when no app id is stored) or shows a loading overlay
 * that logs in with the stored session. Server calls report back through ICallbackService. Each
 * callback captures WorldScreen.instance when the request starts and does its UI work in a posted
 * runnable only if that instance is still current, so late replies after a screen change are
 * ignored. Successful logins update UserData and call gotoLoading. A static catalog cache, shared
 * across instances, decides whether the catalog must be downloaded again.
 */
package com.telvatro.game.xaravan.splash.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MySpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AutoLoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameLanguage;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SignUpRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.ExceptionInProcessor;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ReportPanel;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.ui.FirstRunUI;
import com.telvatro.game.xaravan.splash.ui.SelectLangUI;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.LoginWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.RegisterWindow;

public class HomeStage extends Stage {
	LoginWindow	loginWindow;
	RegisterWindow	registerWindow;

	/**
	 * Field initializers run before the constructor body, so this shader must already be loaded in
	 * the gameplay asset manager when the stage is created.
	 */
	ShaderProgram	shaderProgram	= GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
	/**
	 * The session login in showLoading waits on this flag; while it is false, the check is queued
	 * again each frame.
	 */
	public boolean	isOk			= false;

	public HomeStage() {
		// The viewport is sized to the window at creation time, so stage units match pixels then
		// and stretch after a resize.
		super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), new MySpriteBatch());
		Gdx.input.setInputProcessor(new ExceptionInProcessor(this));
		getBatch().setShader(shaderProgram);
		// This background is loaded synchronously here and released again in dispose.
		UIAssetManager.manager.load("splash/loadingBK.png", Texture.class);
		UIAssetManager.manager.finishLoadingAsset("splash/loadingBK.png");
		// Both branches end in checkAppId: directly when a language is saved, or after the
		// selector saves the chosen language, reloads the language bundle and removes itself.
		if (UserData.getLanguage() == null) {
			SelectLangUI selectLangUI = new SelectLangUI(getWidth(), getHeight()) {
				@Override
				public void goToNextPage(GameLanguage language) {
					UserData.setLanguage(language);
					UserData.saveData();
					UIAssetManager.reloadLang(language);
					remove();
					HomeStage.this.checkAppId();
				}
			};
			addActor(selectLangUI);

		} else {
			checkAppId();
		}
	}

	private void checkAppId() {
		// No stored app id means no session to resume, so the login and register choice is shown
		// instead of the loading overlay.
		if (UserData.getAppId() == null) {
			showFirstUI();
		} else {
			showLoading();
		}
	}

	private void showFirstUI() {
		FirstRunUI firstRunUI = new FirstRunUI(getWidth(), getHeight()) {

			@Override
			public void goToLogin() {
				// Clearing first keeps at most one of the login and register windows on the stage.
				clearWindows();
				loginWindow = new LoginWindow(getWidth(), getHeight()) {

					@Override
					public void onSubmit() {

						LoginRequest loginRequest = new LoginRequest();
						loginRequest.setUserName(this.txtuserName.getText());
						loginRequest.setPassword(this.txtpassword.getText());
						// The GCM token is sent only when the platform provides a Google service.
						if (StartGame.game.getGoogleService() != null) {
							loginRequest.setGcmToken(StartGame.game.getGoogleService().getGcmToken());
						}
						showLoading();
						// requestTime and responseTime mark the start and end of the round trip
						// and are passed to doLogin together with the result.
						final long requestTime = TimeUtil.currentTimeMillis();
						// Captured so the posted callbacks can tell whether the screen has changed
						// since the request was sent.
						final WorldScreen currentScreen = WorldScreen.instance;
						GameService.login(loginRequest, new ICallbackService<LoginResponse>() {

							@Override
							public void successful(HttpStatus httpStatus, final LoginResponse result) {
								final long responseTime = TimeUtil.currentTimeMillis();
								// A null suspendAttack is set to false, and the user is shown the
								// username and password they typed. Login happens only if that
								// dialog is confirmed, since doLogin is called only from its
								// Runnable.
								if (result.isSuspendAttack() == null) {
									result.setSuspendAttack(false);
									String desc = UIAssetManager.resourceBundle.get("bundle.autoRegisterHintDesc1") + " " + txtuserName.getText() + " "
											+ UIAssetManager.resourceBundle.get("bundle.autoRegisterHintDesc2") + " " + txtpassword.getText() + " "
											+ UIAssetManager.resourceBundle.get("bundle.autoRegisterHintDesc3");
									UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.hint"), desc, HomeStage.this, new Runnable() {
										@Override
										public void run() {

											UserData.doLogin(result, requestTime, responseTime);

											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													// The loading overlay is removed and loading starts
													// only if the screen is the one captured when the
													// request was sent.
													if (currentScreen == WorldScreen.instance) {
														removeLoading();
														StartGame.game.gotoLoading();
													}
												}
											});
										}
									}, null);
								} else {
									UserData.doLogin(result, requestTime, responseTime);

									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												removeLoading();
												StartGame.game.gotoLoading();
											}
										}
									});
								}
							}

							@Override
							public void failed(GeneralException exception, String place) {
								String message = null;

								// Codes 8083, 8084 and 8086 become localized messages in the error
								// label. Code 2001 opens the reset dialog, 6666 opens the cheat
								// warning, and anything else shows the server's own message.
								if (exception.getExceptionCode() == 8083) {
									message = UIAssetManager.resourceBundle.get("bundle.userMustBeAtLeast");
								} else if (exception.getExceptionCode() == 8084) {
									message = UIAssetManager.resourceBundle.get("bundle.userMustStartWithLetter");
								} else if (exception.getExceptionCode() == 8086) {
									message = UIAssetManager.resourceBundle.get("bundle.userOrPasswordInvalid");
								}
								if (message != null) {
									final String exceptionMessage = message;
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												lblErrorMsgs.setText(exceptionMessage);
												removeLoading();
											}
										}
									});

								} else if (exception.getExceptionCode() == 2001) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												UiFactory.showResetDialog(UIAssetManager.resourceBundle.get("notice"),
														UIAssetManager.resourceBundle.get("bundle.yourVillageIsUnderAttack"), HomeStage.this);
											}
										}
									});
								} else if (exception.getExceptionCode() == 6666) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												UiFactory.warningDialog(UIAssetManager.resourceBundle.get("bundle.cheatTitle"),
														UIAssetManager.resourceBundle.get("bundle.cheatDesc"), getStage(), null);
												removeLoading();
											}
										}
									});

								} else {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												lblErrorMsgs.setText(exception.getMessage());
												removeLoading();
											}
										}
									});
								}

							}
						});

					}

					@Override
					public void onCancel() {
						// Cancel runs the window's exit handling and then removes the window from
						// the stage.
						super.onExitClicked();
						remove();
					}
				};
				addActor(loginWindow);
			}

			@Override
			public void goToRegister() {
				clearWindows();
				registerWindow = new RegisterWindow(getWidth(), getHeight()) {

					@Override
					public void onSubmit() {
						// The submit button stays disabled until a reply arrives; it is enabled
						// again in both the success and the failure callback.
						showLoading();
						btnSubmit.setTouchable(Touchable.disabled);
						btnSubmit.setDisabled(true);
						SignUpRequest signUpRequest = new SignUpRequest();
						signUpRequest.setUserName(txtUserName.getText());
						signUpRequest.setPassword(txtPassword.getText());
						if (StartGame.game.getGoogleService() != null) {
							signUpRequest.setGcmToken(StartGame.game.getGoogleService().getGcmToken());
						}
						final long requestTime = TimeUtil.currentTimeMillis();
						final WorldScreen currentScreen = WorldScreen.instance;
						GameService.signup(signUpRequest, new ICallbackService<LoginResponse>() {

							@Override
							public void successful(HttpStatus httpStatus, final LoginResponse result) {
								final long responseTime = TimeUtil.currentTimeMillis();

								// After signup, suspendAttack is always set to false before login
								// proceeds.
								result.setSuspendAttack(false);

								UserData.doLogin(result, requestTime, responseTime);
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (currentScreen == WorldScreen.instance) {
											removeLoading();
											StartGame.game.gotoLoading();
										}
									}
								});
								btnSubmit.setTouchable(Touchable.enabled);
								btnSubmit.setDisabled(false);
							}

							@Override
							public void failed(GeneralException exception, String place) {
								String message;
								// This maps the same way as the login errors, except that 8085
								// means the name is taken. Here every failure shows text in the
								// label, and the server message is the fallback.
								if (exception.getExceptionCode() == 8083) {
									message = UIAssetManager.resourceBundle.get("bundle.userMustBeAtLeast");
								} else if (exception.getExceptionCode() == 8084) {
									message = UIAssetManager.resourceBundle.get("bundle.userMustStartWithLetter");
								} else if (exception.getExceptionCode() == 8085) {
									message = UIAssetManager.resourceBundle.get("bundle.userNameAlreadyExist");
								} else {
									message = exception.getMessage();
								}
								final String exceptionMessage = message;
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (currentScreen == WorldScreen.instance) {
											lblErrorMsg.setText(exceptionMessage);
											removeLoading();
										}
									}
								});

								System.out.println(exception.toString());
								btnSubmit.setTouchable(Touchable.enabled);
								btnSubmit.setDisabled(false);
							}
						});
					}

					@Override
					public void onCancel() {
						super.onExitClicked();
						remove();
					}
				};
				addActor(registerWindow);
			}

			private void clearWindows() {
				if (registerWindow != null) {
					registerWindow.remove();
				}
				registerWindow = null;
				if (loginWindow != null) {
					loginWindow.remove();
				}
				loginWindow = null;
			}
		};
		addActor(firstRunUI);
	}

	private void showLoading() {

		// The overlay is a 1280x720 image centered on the stage and scaled by Constants.r around
		// its center. The label group below is centered and scaled the same way.
		Texture texture = UIAssetManager.manager.get("lbk.png");
		TextureUtil.putNoneAlphaSupport(texture);
		Image image = new Image(texture);
		image.setSize(1280, 720);
		image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		image.setOrigin(Align.center);
		image.setScale(Constants.r);
		addActor(image);

		Group gr = new Group();
		MyGameLabel logining = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.logining"), SkinStyle.largedefault);
		// The group is sized to the label, so its center origin and Align.center position line up
		// with the label's center.
		logining.setBounds(0, 0, logining.getPrefWidth(), logining.getPrefHeight());
		gr.addActor(logining);
		gr.setSize(logining.getWidth(), logining.getHeight());

		gr.setOrigin(Align.center);
		gr.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		gr.setScale(Constants.r);
		addActor(gr);
		// Actions.run fires on the stage's next act. If isOk is still false, the else branch posts
		// a runnable that adds this same action again, so the check repeats about once per frame
		// until the flag is set.
		addAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (isOk) {
					SessionRequest sessionRequest = new SessionRequest();
					sessionRequest.setSessionId(UserData.getAppId());
					final long requestTime = TimeUtil.currentTimeMillis();
					final WorldScreen currentScreen = WorldScreen.instance;
					GameService.loginSession(sessionRequest, new ICallbackService<AutoLoginResponse>() {

						@Override
						public void successful(HttpStatus httpStatus, final AutoLoginResponse result) {
							final long responseTime = TimeUtil.currentTimeMillis();
							// Stored attack and defense reports are cleared, so the new session
							// does not show stale reports.
							ReportPanel.resultAtt = null;
							ReportPanel.resultDef = null;
							UserData.setSessionId(result.getSessionId());
							UserData.setUserName(result.getUserName());
							UserData.setUserId(result.getUserId());
							{
								// The clock offset is worked out from the server time and the two
								// timestamps around the request.
								long offsetWithServer = TimeUtil.calcOffsetWithServer(result.getServerTime(), requestTime, responseTime);
								UserData.setDiffWithServer(offsetWithServer);
							}
							{
								// This compares the local catalog with the server's version; true
								// makes a later step fetch the catalog again.
								boolean updateRequired = isCatalogUpdateRequired(result.getCatalogVersion());
								UserData.setForceUpdateCatalog(updateRequired);
							}
							{
								UserData.setNeedCalcAttackEvents(result.isSuspendAttack());
							}
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									if (currentScreen == WorldScreen.instance) {
										StartGame.game.gotoLoading();
									}
								}
							});
						}

						@Override
						public void failed(GeneralException exception, String place) {
							System.out.println(exception.toString());
							if (exception.getExceptionCode() == 2001) {
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (currentScreen == WorldScreen.instance) {
											UiFactory.showResetDialog(UIAssetManager.resourceBundle.get("notice"),
													UIAssetManager.resourceBundle.get("bundle.yourVillageIsUnderAttack"), HomeStage.this);
										}
									}
								});
							} else {
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (currentScreen == WorldScreen.instance) {
											// Only a 500 response of type validationException with
											// a message starting "invalid device id!" logs the
											// user out and saves the data. The nested post moves
											// gotoHome to a later frame, checked against the
											// screen again. Every other failure shows the
											// connection-lost dialog.
											if (Integer.valueOf(500).equals(exception.getHttpCode()) && "validationException".equals(exception.getExceptionType())
													&& exception.getMessage().startsWith("invalid device id!")) {
												UserData.doLogout();
												UserData.saveData();
												Gdx.app.postRunnable(new Runnable() {
													@Override
													public void run() {
														if (currentScreen == WorldScreen.instance) {
															StartGame.game.gotoHome();
														}
													}
												});
											} else {
												showDialog(UIAssetManager.resourceBundle.get("loginFail"));
											}
										}
									}
								});
							}
						}
					});
				} else {
					// not ready yet: re-queue this check for the next frame
					final Runnable action = this;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							addAction(Actions.run(action));
						}
					});
				}
			}
		}));
	}

	/**
	 * The parsed catalog is cached here, shared by all instances. It is set only when its version
	 * matches the server's and cleared on a mismatch.
	 */
	public static CatalogData catalogData;

	/**
	 * Returns true unless the cached catalog, or the local entities.json when nothing is cached,
	 * has the server's version. For example, with no cache, a file at version "7" and a server at
	 * "7", the file is cached and false is returned; with the server at "8" the cache stays empty
	 * and true is returned.
	 */
	public static boolean isCatalogUpdateRequired(String serverCatalogVersion) {
		boolean updateRequired = true;
		if (catalogData == null) {
			try {
				try {
					FileHandle catalogfile = Gdx.files.local("/contents/entities.json");
					if (catalogfile.exists()) {
						String catalogJson = LoadStage.unsecureCatalog(catalogfile.readString());
						CatalogData catalogData = new Json(JsonWriter.OutputType.json).fromJson(CatalogData.class, catalogJson);
						if (catalogData.getVersion().equals(serverCatalogVersion)) {
							updateRequired = false;
							HomeStage.catalogData = catalogData;
						} else {
							HomeStage.catalogData = null;
						}
					} else {
						HomeStage.catalogData = null;
					}
				} catch (Exception e) {
					Gdx.files.local("/contents/entities.json").delete();
					HomeStage.catalogData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A cached catalog with another version is dropped, so the next call reads the file
			// again.
			if (catalogData.getVersion().equals(serverCatalogVersion)) {
				updateRequired = false;
			} else {
				HomeStage.catalogData = null;
			}
		}
		return updateRequired;
	}

	private void showDialog(String str) {
		// Every session-login failure other than the reset and device-id cases ends in this
		// connection-lost dialog.
		UiFactory.showConnectionLostDialog(str, HomeStage.this);
	}

	@Override
	public void dispose() {
		// The background loaded in the constructor is released after the stage's own resources.
		super.dispose();
		UIAssetManager.manager.unload("splash/loadingBK.png");
	}

}
