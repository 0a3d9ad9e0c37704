/*
 * Shows a dialog where the player sets a nickname for the first time or, when isChange is true,
 * changes it for 50 gold. fillPanel builds the title, a wrapped description, a text field capped
 * at 20 characters and a save button. The save button's listener sends the name through
 * GameService and, on success, stores it in the user info and in the NormalMode label. Each result
 * callback closes the lock dialog and then the panel through onExitClicked. Callbacks act only
 * while the same WorldScreen instance is still current.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.NikNameRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.NormalMode;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class NikNamePanel extends AbstractPanel {

	/**
	 * Selects change mode or first-time mode, which decides the title, the description, the button
	 * text, whether the gold check runs and which GameService call is made.
	 */
	private boolean isChange;
	private float contentWidthScaled = 600;
	private float contentHeightScaled = 350;

	public NikNamePanel(float stageWidth, float stageHeight, boolean isChange) {
		super(stageWidth, stageHeight);
		this.isChange = isChange;
		containerAlign = Align.top;

		// The fourth argument is true only when the player already has a non-null, non-empty
		// nickname; the numbers and the two nine-patches go to the base panel unchanged.
		initPanel(contentWidthScaled, contentHeightScaled, true, WorldScreen.instance.gameInfo.userInfo.getNikName() != null && !WorldScreen.instance.gameInfo.userInfo.getNikName().equals("") , 67, 7, 7, 7,
				new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
				new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")));
	}

	@Override
	protected void fillPanel(Stack container) {
		MyGameLabel title;
		title = new MyGameLabel(isChange ? UIAssetManager.resourceBundle.get("nikNameC") : UIAssetManager.resourceBundle.get("nikName"), SkinStyle.DEFAULT);
		container.add(new Container<>(title).align(Align.top).padTop(22));

		VerticalGroup verticalGroup = new VerticalGroup();

		VerticalGroup verticalGroupDesc = new VerticalGroup();
		verticalGroupDesc.setWidth(580);
		verticalGroupDesc.setOrigin(Align.top);
		verticalGroupDesc.setSize(580, 300);

		verticalGroup.space(14);
		String desc;
		if (isChange) {
			desc = UIAssetManager.resourceBundle.get("nikNameDescC");
		} else {
			desc = UIAssetManager.resourceBundle.get("nikNameDesc");
		}
		// The description is split into lines no wider than 500 in the NORMALS style, with one
		// black label per line, so it fits in the 580-wide group.
		for (String nikNameDesc : CommonUtil.splitTextByWidth(desc, 500.0f, SkinStyle.NORMALS)) {
			verticalGroupDesc.addActor(new MyGameLabel(nikNameDesc, SkinStyle.NORMALS, new Color(0,0,0,1)));
		}

		verticalGroup.addActor(verticalGroupDesc);

		final GameTextField gameTextField = new GameTextField("", SkinStyle.DEFAULT);

		// Tapping the field asks the platform for the on-screen keyboard; an exception from that
		// call is swallowed, so the tap has no other effect.
		gameTextField.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					Gdx.input.setOnscreenKeyboardVisible( true );
				}catch (Exception e) {
				}
			}

		});


		// A character is refused once the text already holds 20. For example, with 20 characters
		// typed, 20 + 1 = 21 > 20, so the character is rejected and the limit message is shown
		// with 20 filled into its pattern.
		gameTextField.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				int limit = 20;
				if ((gameTextField.getText().length() + 1) > limit) {
					String msg = MessageFormat.format(UIAssetManager.resourceBundle.get("boundle.nikNameLimited"), limit);
					// 65: show error message
					MessageManager.getInstance().dispatchMessage(65, msg);
					return false;
				} else return true;
			}
		});

		verticalGroup.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Container<>(gameTextField).width(500));

		final MyGameTextButton myGameTextButton = new MyGameTextButton(isChange ? UIAssetManager.resourceBundle.get("saveNikName") : UIAssetManager.resourceBundle.get("general.save"), SkinStyle.green);
		myGameTextButton.setWidth(400);

		// In change mode, the button is disabled and its label turned red when checkCost reports
		// the player cannot pay. The click listener then ignores presses because it checks
		// isDisabled first.
		if(isChange) {
			// changing the nickname costs 50 gold
			if (!CatalogUtil.checkCost(new Cost(0, 0, 0,0, 0, 0, 0,0, 0, 50, 0L))) {
				String s = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " + (50 - WorldScreen.instance.gameInfo.resources.getGold().intValue());
				myGameTextButton.setDisabled(true);
				myGameTextButton.getLabel().setColor(Color.RED.cpy());
			}
		}

		myGameTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!myGameTextButton.isDisabled()) {
					GameSoundEffectManager.play("sound/click.mp3");


					// A null or empty name never reaches the server; the player only sees the
					// nikNameNotFill message.
					if(gameTextField.getText() != null && !gameTextField.getText().equals("")) {

						// The enterNickname achievement is applied with allias set to 1 before the
						// request goes out, so it is recorded whatever the server answers.
						Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
						valueHolderMap.put(ValueHolderKey.allias, 1L);
						AchievementService.applyChange(AchievementAbleService.enterNickname.name(), valueHolderMap);

						NikNameRequest nikReq = new NikNameRequest(gameTextField.getText(), UserData.getSessionId());

						// The screen stays locked until a callback runs, and every guarded
						// callback branch cancels this dialog.
						final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());

						if (isChange) {
							// 63: gold change, refunded if the request fails
							MessageManager.getInstance().dispatchMessage(63, new Integer(-50));

							// The current screen is captured so each callback can tell whether the
							// world was reloaded meanwhile; if WorldScreen.instance has changed,
							// the result is ignored.
							final WorldScreen currentScreen = WorldScreen.instance;
							// On success, the new name is stored in the user info and shown in the
							// NormalMode label when that label exists. The panel is then closed
							// and reconnectGlobal is called on the normal mode.
							GameService.changeNikName(nikReq, new ICallbackService<Boolean>() {
								@Override
								public void successful(HttpStatus httpStatus, Boolean result) {
									if(currentScreen == WorldScreen.instance) {
										dialogWindow.cancel();
										WorldScreen.instance.gameInfo.userInfo.setNikName(gameTextField.getText());
										if (NormalMode.nikNameLabel != null) {
											NormalMode.nikNameLabel.setText(gameTextField.getText());
										}
										NikNamePanel.this.onExitClicked();
										UIStage.instance.normalMode.reconnectGlobal();
									}
								}

								@Override
								public void failed(GeneralException exception, String place) {
									if(currentScreen == WorldScreen.instance) {
										// After the 50 gold comes back, the default handler
										// reports the exception and the panel closes.
										MessageManager.getInstance().dispatchMessage(63, new Integer(50));
										dialogWindow.cancel();
										DefaultICallbackService.getInstance().failed(exception, place);
										NikNamePanel.this.onExitClicked();
									}
								}
							});

						} else {
							final WorldScreen currentScreen = WorldScreen.instance;
							GameService.addNikName(nikReq, new ICallbackService<Boolean>() {
								@Override
								public void successful(HttpStatus httpStatus, final Boolean result) {

									// The success work is posted with Gdx.app.postRunnable, so the
									// user info and the label change on the render thread that
									// draws the UI.
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if(currentScreen == WorldScreen.instance) {
												dialogWindow.cancel();
												WorldScreen.instance.gameInfo.userInfo.setNikName(gameTextField.getText());
												if (NormalMode.nikNameLabel != null) {
													NormalMode.nikNameLabel.setText(gameTextField.getText());
												}
												NikNamePanel.this.onExitClicked();
												UIStage.instance.normalMode.reconnectGlobal();
											}
										}
									});
								}

								@Override
								public void failed(GeneralException exception, String place) {
									if(currentScreen == WorldScreen.instance) {
										dialogWindow.cancel();
										DefaultICallbackService.getInstance().failed(exception, place);
										NikNamePanel.this.onExitClicked();
									}
								}
							});
						}
					} else {

						MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("nikNameNotFill"));
					}

				}
			}
		});

		verticalGroup.addActor(myGameTextButton);

		container.add(new com.badlogic.gdx.scenes.scene2d.ui.Container<>(verticalGroup)
				.width(600)
				.align(Align.top)
				.padTop(80));
	}

	@Override
	public boolean remove() {
		return super.remove();
	}

	/**
	 * Runs the base exit and calls normalListenerActive on the world screen. If the map holds no
	 * building of type 4 yet, it dispatches message 1 with TutorialListener.FIRST_LOGIN. It then
	 * asks for the on-screen keyboard, printing any exception.
	 */
	@Override
	protected void onExitClicked() {
		super.onExitClicked();
		closeMainPanel();
		WorldScreen.instance.normalListenerActive();
		// 4: wood maker building type
		Map<Long, BaseObjectActor> woodMaker = WorldScreen.instance.gamePlayInfo.mapTypes.get(4);

		if(woodMaker.size() < 1) {

			MessageManager.getInstance().dispatchMessage(1, new Integer(TutorialListener.FIRST_LOGIN));
		}

		try {
			Gdx.input.setOnscreenKeyboardVisible( true );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the base exit again and calls normalListenerActive through the gameScreen held by
	 * UIStage.
	 */
	private void closeMainPanel() {
		super.onExitClicked();
		UIStage.instance.gameScreen.normalListenerActive();
	}
}
