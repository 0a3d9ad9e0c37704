/*
 * Lets a clan member send a donation request with a short message. The text area is pre-filled
 * with the last message saved in UserData, or with a default text. Send builds a ClanRequest of
 * type DONATE and calls GameService.clanRequestAndGetId, then at once puts the clan actor into
 * active mode and closes the panel without waiting for the answer. On success, the request time
 * and message are stored and a REQUEST_START chat action carrying the request id goes to the chat
 * service. On failure, a message matching the error code is shown.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.chat.common.MessageType;
import com.telvatro.chat.common.actions.ChatAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestType;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.GameTextArea;

public class RequestDonatePanel extends AbstractPanel {
	
	/**
	 * Skin style key for the title: the lower-cased name of DEFAULT.
	 */
	private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
	private float panelWidth = 400f;
	private float panelHeight = 300f;
	
	public RequestDonatePanel(float stageWidth, float stageHeight) {
		super(stageWidth, stageHeight);
		containerAlign = Align.top;
		initPanel(panelWidth, panelHeight);
	}
	
	/**
	 * Besides the base exit, this calls normalListenerActive on the world screen. It runs when a
	 * request is sent, and again if that request fails with an unexpected code.
	 */
	@Override
	protected void onExitClicked() {
		super.onExitClicked();
		WorldScreen.instance.normalListenerActive();
	}

	@Override
	protected void fillPanel(Stack container) {
		Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("clan.requestpanel.title"), UIAssetManager.getSkin(), defaultStyle);
		container.add(new Container<>(buildingTitle).align(Align.top).padTop(14));

		final GameTextArea txtMessage = new GameTextArea(SkinStyle.DEFAULT);
		// A saved message counts only if it has non-whitespace text, and it is shown trimmed;
		// otherwise the default message is used.
		String lastMsg = UserData.getLastClanReqMessage();
		if (lastMsg != null && lastMsg.trim().length() > 0) {
			txtMessage.setText(UserData.getLastClanReqMessage().trim());
		} else {
			txtMessage.setText(UIAssetManager.resourceBundle.get("clan.requestpanel.defaultMessage"));
		}

		// Input is capped at 30 characters, which also bounds the message sent to the server and
		// the chat.
		txtMessage.setMaxLength(30);
		// The first touch clears the text only while it still equals the default message, so a
		// saved custom message is kept for editing.
		txtMessage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(txtMessage.getText() != null && txtMessage.getText().equals(UIAssetManager.resourceBundle.get("clan.requestpanel.defaultMessage"))) {
					txtMessage.setText("");
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		container.add(new Container<>(txtMessage).align(Align.topRight).padTop(80).padRight(20).size(360, 130));

		TextButton btnSend = new TextButton(UIAssetManager.resourceBundle.get("clan.requestpanel.send"), UIAssetManager.getSkin(), SkinStyle.green.toString().toLowerCase());
		btnSend.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				// An emptied field is refilled with the default message, so the request never
				// carries empty text.
				if(txtMessage.getText().length() == 0) {
					txtMessage.setText(UIAssetManager.resourceBundle.get("clan.requestpanel.defaultMessage"));
				}
				ClanRequest request = new ClanRequest();
				request.setSessionId(UserData.getSessionId());
				// Line breaks become spaces so the message is a single line; for example,
				// "need\nwood" is sent as "need wood". The chat action text is normalised the same
				// way.
				request.setMessage(txtMessage.getText().trim().replaceAll("\n", " ").replaceAll("\r", " "));
				request.setRequestType(ClanRequestType.DONATE);

				// Captured so the callbacks can skip their work if a different WorldScreen has
				// replaced this one meanwhile.
				final WorldScreen currentScreen = WorldScreen.instance;
				GameService.clanRequestAndGetId(request, new ICallbackService<ClanRequestResponse>() {
					@Override
					public void successful(HttpStatus httpStatus, final ClanRequestResponse result) {

						// Success handling runs on the render thread. The last request date and
						// the clan buttons are updated only when the screen is in normal mode.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {

								if(currentScreen == WorldScreen.instance) {

									if (WorldScreen.instance != null && WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
										WorldScreen.instance.gameInfo.clanInfo.setLastRequestDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
										WorldScreen.instance.gamePlayInfo.getClanActor().showNormalUiButtons();
									}

									// Saving the raw text here makes the next panel start with it,
									// through the check in fillPanel.
									UserData.setLastClanReqMessage(txtMessage.getText());
									UserData.saveData();
									// An exception while building or sending the chat action is
									// reported to the server; it does not undo the stored request
									// date or message.
									try {
										ChatAction chatAction = new ChatAction();
										chatAction.setMessage(txtMessage.getText().trim().replaceAll("\n", " ").replaceAll("\r", " "));
										chatAction.setMessageType(MessageType.REQUEST_START);
										chatAction.setSessionId(UserData.getSessionId());
										chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
										chatAction.setUserId(UserData.getUserId());
										chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId().longValue());
										chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
										chatAction.setUserName(UserData.getUserName());
										// The server's request id is the payload, linking the chat
										// entry to the created request.
										chatAction.setPayload(result.getRequestId());

										StartGame.game.getChatService().executeServerAction(chatAction);
									}
									catch (Exception e) {
										CommonUtil.sendErrorToServer(e, "Kian On send donate successFull Msg");
									}
								}
							}
						});
					}

					@Override
					public void failed(GeneralException exception, String place) {
						// Codes 1004 and 1014 only show a message. Any other code is also reported
						// to the server and closes the panel again.
						if (currentScreen == WorldScreen.instance) {
							// 1004: must wait before the next request, 1014: clan is full
							if (exception.getExceptionCode() == 1004) {
								MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.donate.wait15minToNextRequest"));
							} else if (exception.getExceptionCode() == 1014) {
								MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.isFull"));
							} else {
								CommonUtil.sendErrorToServer(exception, getClass().getName() + " on clanRequest ");
								MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
								RequestDonatePanel.this.onExitClicked();
							}
						}
					}
				});

				// These run right after the request starts, before either callback. The panel is
				// therefore already closed when the answer arrives, while the callbacks keep their
				// own reference to the text area.
				WorldScreen.instance.gamePlayInfo.getClanActor().goToActiveMode();
				RequestDonatePanel.this.onExitClicked();
			}
		});
		container.add(new Container<>(btnSend).align(Align.bottomRight).padRight(20).padBottom(15).size(170, 70));

		TextButton btnCancel = new TextButton(UIAssetManager.resourceBundle.get("clan.requestpanel.cancel"), UIAssetManager.getSkin(), SkinStyle.red.toString().toLowerCase());
		btnCancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				RequestDonatePanel.this.onExitClicked();
			}
		});
		container.add(new Container<>(btnCancel).align(Align.bottomLeft).padLeft(20).padBottom(15).size(170, 70));
	}
	
	@Override
	public boolean remove() {
		return super.remove();
	}
}
