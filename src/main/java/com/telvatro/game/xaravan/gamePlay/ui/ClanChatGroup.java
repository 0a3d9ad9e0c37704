/*
 * Builds and runs the side chat panel of the home screen: a slide-out container that swaps between
 * a clan chat view and a public chat view, each made of an input row above a scrolling list of
 * message rows. Clan messages come in as MessageManager telegrams (codes 4000 to 4009 registered
 * in initTelegraph) and are rendered by fillClanChatMessages. That method also feeds the shared
 * maps mapRequestGroup and mapUserRequest, so later telegrams can find and replace or remove
 * request rows by the ids packed into each row's name. Public messages come from a socket.io
 * "sendMsg" event and are rendered on the render thread by fillGlobalChatMessages. Outgoing clan
 * actions go through the game chat service, public messages are emitted on the socket, and both
 * sends also keep the game session alive through extendGameSession.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.chat.common.ChatMessage;
import com.telvatro.chat.common.GlobalChatMessage;
import com.telvatro.chat.common.MessageType;
import com.telvatro.chat.common.RequestModel;
import com.telvatro.chat.common.actions.ChatAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReportUserRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.AcceptClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonateResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonates;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonatesRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanMemberType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequests;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.DonatedReceivedModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.LevelModel;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ConfirmDialog;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ReportUserPanel;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanChatGroup extends Group {
	/**
	 * Telegram handlers kept as fields because initTelegraph registers these exact instances with
	 * the shared MessageManager; each one maps a telegram code to a chat action.
	 */
	Telegraph telegraphInitChat;
	Telegraph telegraphRemoveChat;
	Telegraph telegraphRefreshClanInfo;
	Telegraph telegraphHandleClanMessage;
	Telegraph telegraphHandleFinishedClanMessage;
	Telegraph telegraphNotifyReceivedSoldierClanMessage;
	Telegraph telegraphHandleRemoveMessage;

	/**
	 * Outer panel with background and mode button; it holds exactly one of clanChatGroup or
	 * globalChatGroup at a time, swapped by goToClanMode and goToGlobalMode.
	 */
	Group commonChatGroup;
	private Group clanChatGroup;
	private Group globalChatGroup;
	/**
	 * Panel height comes from the constructor, and most child positions are measured down from it
	 * (for example the input row sits at pnlChatHeight - 90 and the list pane top at pnlChatHeight
	 * - 140).
	 */
	private float pnlChatHeight;
	/**
	 * The whole group slides left by this width to hide the panel, leaving only the arrow button,
	 * which sits at x = pnlChatWidth, visible at the screen edge.
	 */
	private float pnlChatWidth=880;
	private float pnlChatArrowWidth=50;
	private float pnlChatArrowHeight=150;
	/**
	 * Unread counter drawn on the arrow button; it is set only while the panel is closed and
	 * cleared when it opens.
	 */
	private MyGameLabel lblClanMessageCount = new MyGameLabel("", SkinStyle.largedefault, Color.RED.cpy());
	private SpriteDrawable shadowBar = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shadowBar"));
	/**
	 * Tracks the slide state toggled by the arrow button; it decides whether new clan messages are
	 * marked read or added to the unread count.
	 */
	private boolean chatBoxIsOpen = false;
	/**
	 * Request id to the custom action group (donate bar or accept button) shown inside that
	 * request's row, so a later update to the same request replaces the group in place instead of
	 * adding a new row.
	 */
	private Map<Long, Group> mapRequestGroup = new HashMap<Long, Group>();
	/**
	 * User id to the request id of that user's latest troop request, used to close an older
	 * request when the same user posts a new one or leaves the clan.
	 */
	private Map<Long, Long> mapUserRequest = new HashMap<Long, Long>();
	private VerticalGroup clanMessageList;
	private ScrollPane clanMessagePane;
	private Group grpClanInfo;
	/**
	 * Unread clan messages from other users counted since the panel was last opened; opening the
	 * panel resets it to 0.
	 */
	private int viewableMessageCount = 0;
	private Timer calcChatAgoTimeTimer;
	/**
	 * Message timestamp to its "ago" label, so the 60-second timer can refresh every visible time
	 * text.
	 */
	private Map<Long, MyGameLabel> mapChatTimeToChatTimeLabel = new HashMap<Long, MyGameLabel>();
	/**
	 * The popup user menu currently shown, or null; only one exists at a time, and clicking the
	 * row of the same user again closes it.
	 */
	private MenuGroup chatUserMenu;
	/**
	 * While true, extendGameSession sends nothing; it is set after a keep-alive request and
	 * cleared by a delayed action.
	 */
	private boolean inIgnoreActivityDelay = false;
	public Socket socket;
	private String socketId;
	/**
	 * Alias for this group; the slide position is applied to it so that the panel and the arrow
	 * move together.
	 */
	private Group mainChatGroup = this;
	public VerticalGroup globalMessageList;
	private ScrollPane globalMessagePane;
	/**
	 * True while the public view is shown; the mode button flips it on each click, and the arrow
	 * button resets it when the panel opens.
	 */
	private boolean publicChat = false;
	
	/**
	 * Order matters: the panels and clanMessageList must exist before cached messages are drawn,
	 * and the socket listener is only attached when a socket exists and the player meets the
	 * public chat level gate.
	 */
	public ClanChatGroup(float pnlChatHeight) {
		this.pnlChatHeight = pnlChatHeight;
		initChatGroup();
		initTelegraph();
		if (WorldScreen.instance.gameInfo.clanInfo != null && WorldScreen.instance.gameInfo.clanInfo.getId() != null) {
			// Draws the messages already held by ClanMessageHandler without treating them as new,
			// so the view is not scrolled for them.
			fillCacheMessages();
		}
		socket = StartGame.game.socketService.getInstance();
		if (socket != null && userCanHaveGlobalChat()) {
			joinGlobal();
			configChatSocketEvent();
		}
	}

	/**
	 * Public chat needs both a town hall level of at least 3 and a level of at least 7 derived
	 * from the total XP; failing either gate returns false, and makeGlobalChatGroup then shows a
	 * notice instead of the input field.
	 */
	public boolean userCanHaveGlobalChat() {
		if (LoadStage.gameInfo.getTH().getLevel() >= 3) {
			int totalXp = AchievementService.calculateTotalXp(LoadStage.gameInfo.userInfo);
			LevelModel levelModel = new LevelModel(totalXp);
			if (levelModel.getLevel() >= 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates one Telegraph per telegram code and registers it at the end: 4002 starts the clan
	 * chat service, 4003 tears the clan view down, 4004 redraws the clan header, 4000 renders new
	 * clan messages, 4005 removes a finished request's rows, 4008 announces received troops, and
	 * 4009 removes one message.
	 */
	private void initTelegraph() {
		telegraphInitChat = new Telegraph() {
			@Override
			public boolean handleMessage(Telegram msg) {
				initClanChatService();
				return true;
			}
		};

		telegraphRemoveChat = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				removeClanChatGroup();
				return true;
			}
		};

		telegraphRefreshClanInfo = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				refreshClanInfo();
				return true;
			}
		};

		telegraphHandleClanMessage = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				// Only a List payload is handled; any failure while casting or rendering is
				// swallowed, so a bad batch draws nothing further and the handler still reports
				// the telegram as handled.
				if(msg.extraInfo instanceof List){
					try{
						List<ChatMessage> messages = (List<ChatMessage>) msg.extraInfo;
						// Must run before fillClanChatMessages, because it compares each incoming
						// request with the id still stored in mapUserRequest, which
						// fillClanChatMessages then overwrites.
						removeOldUserRequest(messages);
						fillClanChatMessages(messages,true);
					}catch(Exception ex){
					}
				}
				return true;
			}
		};

		telegraphNotifyReceivedSoldierClanMessage = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				if(msg.extraInfo instanceof List){
					try{
						List<ChatMessage> messages = (List<ChatMessage>) msg.extraInfo;
						for (ChatMessage message : messages) {
							// Only donation-received messages matter here; the if has no braces,
							// so it guards the whole try block below.
							if(message.getTy().equals(MessageType.REQUEST_DONATE_RECEIVED))
								try{
									// The message payload is JSON for a DonatedReceivedModel; each
									// donation entry produces its own telegram 65 with the count,
									// the localized soldier name and the sender's name.
									DonatedReceivedModel model = CommonUtil.makeJson().fromJson(DonatedReceivedModel.class, message.getP().toString());
									for (ClanDonates donates : model.getDonated()) {
										String soldier = GameCatalog.getInstance().getLocalName(donates.getSoldierType());
										MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.format("clan.receivedTroopMsg", donates.getCount(),soldier,message.getUn()));
									}
								}catch (Exception ex){
									CommonUtil.sendErrorToServer(ex, "Dario On telegraphNotifyReceivedSoldierClanMessage");
								}
						}
					}catch(Exception ex){
					}
				}
				return true;
			}
		};

		telegraphHandleFinishedClanMessage = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				// The payload is the request id; a null payload makes the task do nothing.
				final Long requestId = (Long) msg.extraInfo;
				Timer.Task task = new Timer.Task() {
					@Override
					public void run() {
						try {
							if (requestId != null) {
								// Drops the request from the local map and from the message cache
								// before removing its rows from the list.
								mapRequestGroup.remove(requestId);
								ClanMessageHandler.getInstance().removeMessages(requestId);
								// Rows are collected first and removed afterwards so that the
								// children array is not changed while it is being iterated.
								List<Actor> requestActor = new ArrayList<Actor>();
								for (Actor group : clanMessageList.getChildren()) {
									// Rows without a name are removed too; named rows follow
									// "MESSAGE_<id>_<userId>_<requestId>", so index 3 is the
									// request id.
									if(group.getName() == null){
										requestActor.add(group);
									}else {
										String[] split = group.getName().split("_");
										long reqId = Long.parseLong(split[3]);
										if (requestId == reqId) {
											requestActor.add(group);
										}
									}
								}
								if (clanMessageList != null && requestActor.size() > 0) {
									for (Actor actor : requestActor) {
										clanMessageList.removeActor(actor);
									}
								}
							}
						} catch (Exception e) {
							CommonUtil.sendErrorToServer(e, "Dario on telegraphHandleFinishedClanMessage");
						}
					}
				};
				// Runs on the Timer 0.1 s later instead of inside the telegram call, so rows added
				// in the same dispatch pass are already in the list.
				Timer.schedule(task, 0.1f);
				return true;
			}
		};

		telegraphHandleRemoveMessage = new Telegraph() {
			public boolean handleMessage(Telegram msg) {
				// The payload is the message id to remove, matched against index 1 of each row
				// name.
				final Long messageId = (Long) msg.extraInfo;
				Timer.Task task = new Timer.Task() {
					@Override
					public void run() {
						try {
							if (messageId != null) {
								// The cache entry is removed first, so the message is not drawn
								// again from cache even if removing the row fails.
								ClanMessageHandler.getInstance().removeMessage(messageId);
								List<Actor> requestActor = new ArrayList<Actor>();
								for (Actor group : clanMessageList.getChildren()) {
									if(group.getName() == null){
										requestActor.add(group);
									}else {
										String[] split = group.getName().split("_");
										long msgId = Long.parseLong(split[1]);
										if (messageId == msgId) {
											requestActor.add(group);
										}
									}
								}
								if (clanMessageList != null && requestActor.size() > 0) {
									for (Actor actor : requestActor) {
										clanMessageList.removeActor(actor);
									}
								}
							}
						} catch (Exception e) {
							CommonUtil.sendErrorToServer(e, "Dario on telegraphHandleRemoveMessage");
						}
					}
				};
				// A 0.3 s delay, longer than the 0.1 s used for finished requests.
				Timer.schedule(task, 0.3f);
				return true;
			}
		};

		MessageManager.getInstance().addListener(telegraphInitChat, 4002);
		MessageManager.getInstance().addListener(telegraphRemoveChat, 4003);
		MessageManager.getInstance().addListener(telegraphRefreshClanInfo, 4004);
		MessageManager.getInstance().addListener(telegraphHandleClanMessage, 4000);
		MessageManager.getInstance().addListener(telegraphHandleFinishedClanMessage, 4005);
		MessageManager.getInstance().addListener(telegraphNotifyReceivedSoldierClanMessage, 4008);
		MessageManager.getInstance().addListener(telegraphHandleRemoveMessage, 4009);
	}

	/**
	 * Keeps one open troop request per user: when a REQUEST arrives for a user whose stored
	 * request id differs, telegram 4005 is sent for the old id so its row is removed. Example:
	 * user 7 maps to request 10 and a REQUEST with rId 12 arrives, so 4005 is sent with 10.
	 */
	private void removeOldUserRequest(List<ChatMessage> messages) {
		for (ChatMessage message : messages) {
			if (message.getTy().equals(MessageType.REQUEST)) {
				Long reqId = mapUserRequest.get(message.getuId());
				if (reqId != null && reqId != message.getrId()) {
					MessageManager.getInstance().dispatchMessage(4005, reqId);
				}
			}
		}
	}

	/**
	 * Used when a member leaves the clan, so that member's open troop request row disappears.
	 */
	private void removeUserRequest(long userId) {
		Long reqId = mapUserRequest.get(userId);
		if (reqId != null) {
			MessageManager.getInstance().dispatchMessage(4005, reqId);
		}
	}

	private void fillCacheMessages() {
		try{
			List<ChatMessage> messages = ClanMessageHandler.getInstance().getMessages();
			fillClanChatMessages(messages, false);
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario handle All fillCachedMsg Errors");
		}
	}

	/**
	 * Replaces the header group (badge and clan name) in its current parent with a freshly built
	 * one of size (pnlChatWidth - 260) by 70, pinned top-left; it does nothing for a player
	 * without a clan. It relies on grpClanInfo already having a parent, which initChatGroup
	 * arranges.
	 */
	private void refreshClanInfo() {
		if(haveIClan()){
			Group chatContainer = grpClanInfo.getParent();
			if (grpClanInfo != null) {
				grpClanInfo.remove();
			}
			grpClanInfo = new Group();
			grpClanInfo.setSize(pnlChatWidth - 260, 70);
			grpClanInfo.setPosition(0, pnlChatHeight, Align.topLeft);
			chatContainer.addActor(grpClanInfo);
			Group badgeGroup = SelectBadgeComponent.createBadgeGroup(LoadStage.gameInfo.clanInfo.getBadge(), 60, 60);
			badgeGroup.setSize(45, 45);
			badgeGroup.setPosition(7, 50, Align.topLeft);
			grpClanInfo.addActor(badgeGroup);
			MyGameLabel lblClanName = new MyGameLabel(WorldScreen.instance.gameInfo.clanInfo.getName(), SkinStyle.smalldefault);
			lblClanName.setPosition(70, 40, Align.topLeft);
			grpClanInfo.addActor(lblClanName);
		}
	}

	/**
	 * Builds the outer panel and both mode views, starts in clan mode, and adds an empty header so
	 * refreshClanInfo has a parent to replace it in; the panel starts hidden off the left edge.
	 */
	public void initChatGroup() {
		commonChatGroup = makeChatGroupPanel();
		clanChatGroup = makeClanChatGroup();
		globalChatGroup = makeGlobalChatGroup();
		goToClanMode();
		grpClanInfo = new Group();
		commonChatGroup.addActor(grpClanInfo);
		refreshClanInfo();
		if(!chatBoxIsOpen){
			mainChatGroup.setPosition(-pnlChatWidth, 0, Align.bottomLeft);
		}
		if(haveIClan()){
			// The clan chat service only starts for clan members; for others telegram 4002 can
			// start it later.
			initClanChatService();
		}
	}

	/**
	 * Redraws the header, starts the chat service, and starts a Timer that refreshes every "ago"
	 * label at once and then every 60 seconds.
	 */
	private void initClanChatService() {
		refreshClanInfo();
		StartGame.game.getChatService().startChatting();
		calcChatAgoTimeTimer = new Timer();
		calcChatAgoTimeTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				refreshChatTimeTitle();
			}
		}, 0, 60);
	}

	/**
	 * Labels whose age text comes back empty keep their previous text rather than being blanked.
	 */
	private void refreshChatTimeTitle() {
		Set<Long> times = mapChatTimeToChatTimeLabel.keySet();
		for (Long time : times) {
			MyGameLabel label = mapChatTimeToChatTimeLabel.get(time);
			if (label != null) {
				String agoTime = getChatMessageAgoTime(time);
				if(agoTime.length()>0)
					label.setText(agoTime);
			}

		}
	}

	/**
	 * Converts the server timestamp to local time, takes the age in whole seconds and rounds it
	 * down to whole minutes. Example: 150 s gives 150 / 60 = 2, so 120 s is formatted by
	 * TimeUtil.getSplitTime with " ago" appended; 60 s or less, or a failed conversion, returns an
	 * empty string.
	 */
	private String getChatMessageAgoTime(Long time) {
		String timeStr = "";
		try {
			long localTime = (TimeUtil.currentTimeMillis() - TimeUtil.convertToLocal(time)) / 1000;
			if (localTime > 60) {
				timeStr = TimeUtil.getSplitTime((localTime / 60) * 60) + " ago";
			}
		}
		catch (Exception e) {
		}
		return timeStr;
	}

	/**
	 * Builds the background panel, the clan/public mode button, the pointer enter/exit handling
	 * and the arrow toggle, adds the arrow group to this group, and returns the container so
	 * initChatGroup can store it as commonChatGroup.
	 */
	private Group makeChatGroupPanel() {
		final SpriteDrawable arrowRight = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("arrowR"));
		final SpriteDrawable arrowLeft = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("arrowL"));
		NinePatchDrawable drawable = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("gray"));
		Group chatContainer = new Group();
		chatContainer.setSize(pnlChatWidth, pnlChatHeight);

		Image imgBG = new Image(drawable);
		// Background is drawn at 0.93 alpha so the world stays faintly visible behind the panel.
		imgBG.getColor().a = 0.93f;
		imgBG.setPosition(0, 0, Align.bottomLeft);
		imgBG.setSize(chatContainer.getWidth(), chatContainer.getHeight());
		chatContainer.addActor(imgBG);

		final MyGameTextButton imgEarth = new MyGameTextButton(UIAssetManager.resourceBundle.get("public.chat"), SkinStyle.DEFAULT);
		imgEarth.setSize(pnlChatWidth/3,60);
		// Mode button is a third of the panel wide, anchored by its top-right corner near the
		// panel's top-right corner.
		imgEarth.setPosition(pnlChatWidth-10, pnlChatHeight-5,Align.topRight);
		imgEarth.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The button is disabled for players without a clan, so they stay in public mode.
				if(!imgEarth.isDisabled()) {
					if (!publicChat) {
						goToGlobalMode();
						// The header is tinted while in public mode and reset to white in clan
						// mode.
						grpClanInfo.setColor(new Color(0xE3DFC2FF));
						imgEarth.setText(UIAssetManager.resourceBundle.get("clan.chat"));
						publicChat = !publicChat;
					}
					else {
						goToClanMode();
						grpClanInfo.setColor(Color.WHITE);
						imgEarth.setText(UIAssetManager.resourceBundle.get("public.chat"));
						publicChat = !publicChat;
					}
				}
			}
		});
		chatContainer.addActor(imgEarth);


		// Switches the world screen between its normal and UI input listeners as the pointer
		// crosses the panel edge; moves between children of the panel are ignored.
		chatContainer.addListener(new InputListener(){
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				if(toActor!=null) {
					// Walks up from the parent of the actor the pointer moved to; if the panel is
					// among its ancestors the pointer stayed inside, so nothing changes.
					Actor parent = toActor.getParent();
					boolean flag = true;
					while(parent != null) {
						if(parent == chatContainer){
							flag = false;
							break;
						}
						parent = parent.getParent();
					}
					if(flag)
						HomeWorldScreen.instance.normalListenerActive();
				}
				super.exit(event, x, y, pointer, toActor);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(fromActor!=null) {
					Actor parent = fromActor.getParent();
					boolean flag = true;
					while(parent != null) {
						if(parent == chatContainer){
							flag = false;
							break;
						}
						parent = parent.getParent();
					}
					if(flag)
						HomeWorldScreen.instance.uiListenerActive();
				}
				super.enter(event, x, y, pointer, fromActor);
			}
		});


		mainChatGroup.addActor(chatContainer);
		final Image btnChat = new Image(arrowRight);
		final Group grp = new Group();
		grp.setSize(btnChat.getWidth(), btnChat.getHeight());
		// The arrow group sits just past the panel's right edge, 50 units above the vertical
		// center, so it stays on screen when the panel is shifted left by pnlChatWidth.
		grp.setPosition(pnlChatWidth, pnlChatHeight / 2 + 50, Align.left);
		mainChatGroup.addActor(grp);

		btnChat.setSize(pnlChatArrowWidth, pnlChatArrowHeight);
		btnChat.setPosition(0, 0, Align.bottomLeft);
		btnChat.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				// Sends telegram 5005 and hides the X-war menu before opening or closing.
				MessageManager.getInstance().dispatchMessage(5005);
				((UIStage) WorldScreen.instance.getUiStage()).hideMenuXWar();
				// Opening: clears world selection, moves the panel on screen, resets the unread
				// count and scrolls the clan list to the bottom, then picks clan or public mode
				// depending on clan membership.
				if (!chatBoxIsOpen) {
					UIStage.instance.findMoveListener().undoSelected();
					UIStage.instance.findSelectListener().unSelect();
					HomeWorldScreen.instance.uiListenerActive();
					mainChatGroup.setPosition(0, 0, Align.bottomLeft);
					btnChat.setDrawable(arrowLeft);
					chatBoxIsOpen = true;
					lblClanMessageCount.setText("");
					clanMessagePane.setScrollPercentY(1f);
					viewableMessageCount = 0;
					if(haveIClan()){
						// Only clan members switch the chat service to active mode and mark all
						// cached messages read.
						StartGame.game.getChatService().goToActiveChatMode();
						ClanMessageHandler.getInstance().markReadAllMessage();
						goToClanMode();
						imgEarth.setText(UIAssetManager.resourceBundle.get("public.chat"));
						publicChat = false;
						imgEarth.setDisabled(false);
					}
					else{
						// Without a clan only public chat is offered, so the mode button is
						// disabled.
						goToGlobalMode();
						imgEarth.setText(UIAssetManager.resourceBundle.get("clan.chat"));
						publicChat = true;
						imgEarth.setDisabled(true);
					}
				} else {
					HomeWorldScreen.instance.normalListenerActive();
					// Sends a synthetic touch-up at (-100, -100) to the swap listener when
					// closing, so it does not stay in a pressed state.
					HomeWorldScreen.instance.swapListener.touchUp(-100,-100,1,1);
					UIStage.instance.findMoveListener().enableAutoUnSelect();
					mainChatGroup.setPosition(-pnlChatWidth, 0, Align.bottomLeft);
					btnChat.setDrawable(arrowRight);
					chatBoxIsOpen = false;
					if(haveIClan()){
						// Closing puts the chat service back into inactive mode, again only for
						// clan members.
						StartGame.game.getChatService().goToInActiveChatMode();
					}
				}
			}
		});
		grp.addActor(btnChat);
		// The unread counter is pinned near the top of the arrow image.
		lblClanMessageCount.setPosition(23, 115, Align.topRight);
		grp.addActor(lblClanMessageCount);

		return chatContainer;
	}

	/**
	 * Builds the clan view: an 80-character input with a submit button in a row near the top, and
	 * a scroll pane below it holding clanMessageList.
	 */
	private Group makeClanChatGroup() {
		Group content = new Group();
		content.setSize(pnlChatWidth, pnlChatHeight - 80);
		content.setPosition(0, 0, Align.bottomLeft);

		Group grpChatText = new Group();
		grpChatText.setSize(pnlChatWidth, 40);
		grpChatText.setPosition(0, pnlChatHeight - 90, Align.topLeft);
		content.addActor(grpChatText);

		final GameTextField txtMessage = new GameTextField("", SkinStyle.DEFAULT);
		txtMessage.setWidth(pnlChatWidth - 95);
		txtMessage.setHeight(50);
		txtMessage.setPosition(grpChatText.getWidth() - 5, 0, Align.bottomRight);
		txtMessage.setMaxLength(80);
		grpChatText.addActor(txtMessage);
		txtMessage.setTextFieldListener(new TextField.TextFieldListener() {
			public void keyTyped (TextField textField, char c) {
				// Enter or carriage return sends the text and empties the field, the same as
				// pressing submit.
				if (c == '\n' || c == '\r') {
					sendClanMessage(txtMessage.getText());
					txtMessage.setText("");
				}
			}
		});

		MyGameTextButton btnSubmit = new MyGameTextButton(UIAssetManager.resourceBundle.get("submit"), SkinStyle.green);
		btnSubmit.setWidth(80);
		btnSubmit.setHeight(50);
		btnSubmit.setPosition(5, 0, Align.bottomLeft);
		grpChatText.addActor(btnSubmit);
		btnSubmit.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendClanMessage(txtMessage.getText());
				txtMessage.setText("");
			}
		});

		clanMessageList = new VerticalGroup().align(Align.topLeft);
		// A ScrollPaneStyle with all drawables null gives the pane no background or scrollbar
		// graphics.
		clanMessagePane = new ScrollPane(clanMessageList, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
		clanMessagePane.setSize(pnlChatWidth, pnlChatHeight - 145);
		clanMessagePane.setPosition(0, pnlChatHeight - 140, Align.topLeft);
		content.addActor(clanMessagePane);

		return content;
	}


	/**
	 * Same layout as the clan view, but the input row is only built for players who pass
	 * userCanHaveGlobalChat; others see a notice label, and messages are sent through
	 * sendGlobalMessage.
	 */
	private Group makeGlobalChatGroup() {
		Group content = new Group();
		content.setSize(pnlChatWidth, pnlChatHeight - 80);
		content.setPosition(0, 0, Align.bottomLeft);

		Group grpChatText = new Group();
		grpChatText.setSize(pnlChatWidth, 40);
		grpChatText.setPosition(0, pnlChatHeight - 90, Align.topLeft);
		content.addActor(grpChatText);
		if (userCanHaveGlobalChat()) {
			final GameTextField txtMessage = new GameTextField("", SkinStyle.DEFAULT);
			txtMessage.setWidth(pnlChatWidth - 95);
			txtMessage.setHeight(50);
			txtMessage.setPosition(grpChatText.getWidth() - 5, 0, Align.bottomRight);
			txtMessage.setMaxLength(80);
			grpChatText.addActor(txtMessage);
			txtMessage.setTextFieldListener(new TextField.TextFieldListener() {
				public void keyTyped(TextField textField, char c) {
					if (c == '\n' || c == '\r') {
						sendGlobalMessage(txtMessage.getText());
						txtMessage.setText("");
					}
				}
			});

			MyGameTextButton btnSubmit = new MyGameTextButton(UIAssetManager.resourceBundle.get("submit"), SkinStyle.green);
			btnSubmit.setWidth(80);
			btnSubmit.setHeight(50);
			btnSubmit.setPosition(5, 0, Align.bottomLeft);
			grpChatText.addActor(btnSubmit);
			btnSubmit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					sendGlobalMessage(txtMessage.getText());
					txtMessage.setText("");
				}
			});
		} else {
			MyGameLabel txtMessage = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.public.chatNotReached"),SkinStyle.smalldefault);
			txtMessage.setWidth(pnlChatWidth - 15);
			txtMessage.setHeight(50);
			txtMessage.setPosition(grpChatText.getWidth() - 5 , 0, Align.bottomRight);
			grpChatText.addActor(txtMessage);
		}

		globalMessageList = new VerticalGroup().align(Align.topLeft);
		globalMessagePane = new ScrollPane(globalMessageList, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
		globalMessagePane.setSize(pnlChatWidth, pnlChatHeight - 145);
		globalMessagePane.setPosition(0, pnlChatHeight - 140, Align.topLeft);
		content.addActor(globalMessagePane);

		return content;
	}

	/**
	 * Turns each clan ChatMessage into a row in clanMessageList, or into a telegram. Removal,
	 * finish and own join-request messages draw nothing; other types outside the handled list are
	 * skipped. Row height starts at 70, adds the custom action group's height, then 20 per wrapped
	 * text line. Example: a REQUEST from another user gets a 90-high donate group and two text
	 * lines, so 70 + 90 + 40 = 200.
	 */
	private void fillClanChatMessages(List<ChatMessage> messages, boolean isNewMessages) {
		Long lastMessageUserId = 0L;
		for (final ChatMessage message : messages) {
			float grpRequestHeight = 70;

			MessageType type = message.getTy();
			// A removal message carries the id of the message to remove as its payload; it is
			// forwarded as telegram 4009.
			if (type.equals(MessageType.REMOVE_CHAT) && message.getP() != null) {
				Long msgId = Long.parseLong(String.valueOf(message.getP()));
				MessageManager.getInstance().dispatchMessage(4009, msgId);
				continue;
			} else if (type.equals(MessageType.REQUEST_FINISH)) {
				MessageManager.getInstance().dispatchMessage(4005, message.getrId());
				continue;
			} else if (type.equals(MessageType.CLAN_JOIN_REQUEST) && isMyId(message.getuId())) {
				ClanMessageHandler.getInstance().removeMessages(message.getrId());
				continue;
			} else if (type != MessageType.CHAT && type != MessageType.REQUEST && type != MessageType.CLAN_KICK_OUT
					&& type != MessageType.CLAN_LEFT && type !=MessageType.CLAN_JOIN_REQUEST
					&& type !=MessageType.CLAN_PROMOTE && type !=MessageType.CLAN_DEMOTE
					&& type !=MessageType.CLAN_JOIN && type !=MessageType.CLAN_JOIN_ACCEPT) {
				continue;
			}

			Group grpCustom = makeCustomAction(message);
			if (grpCustom != null) {
				grpRequestHeight += grpCustom.getHeight();
			}
			// A request id that already has a row means this is an update: the new custom group is
			// added to the old group's parent, the old group is emptied and the map points to the
			// new group, so no second row is drawn.
			if (message.getrId() > 0) {
				Group group = mapRequestGroup.get(message.getrId());
				if (group != null) {
					group.getParent().addActor(grpCustom);
					group.clear();
					mapRequestGroup.put(message.getrId(), grpCustom);
					continue;
				}
				mapRequestGroup.put(message.getrId(), grpCustom);
			}

			if (message.getTy().equals(MessageType.REQUEST)) {
				// Remembers the latest request per user for removeOldUserRequest and
				// removeUserRequest.
				mapUserRequest.put(message.getuId(), message.getrId());
			}

			String msg = message.getM();
			if (type == MessageType.CLAN_KICK_OUT) {
				msg = createKickOutMessage(message);
			}
			else if (type == MessageType.CLAN_PROMOTE) {
				msg = createPromoteMessage(message);
			}
			else if (type == MessageType.CLAN_DEMOTE) {
				msg = createDemoteMessage(message);
			}
			else if (type == MessageType.CLAN_LEFT) {
				msg = createLeftMessage(message);
			}
			else if (type == MessageType.CLAN_JOIN) {
				msg = createJoinMessage(message);
			}
			else if (type == MessageType.CLAN_JOIN_ACCEPT) {
				// The accept payload is "requestId,userName" as built by sendJoinViaAdminMessage;
				// the joined user's name fills the text and the join request row is closed through
				// telegram 4005. A missing or malformed payload skips the row.
				try {
					if(message.getP()!=null) {
						String[] split = message.getP().toString().split(",");
						msg = createJoinViaAdminsMessage(message.getUn(), split[1]);
						MessageManager.getInstance().dispatchMessage(4005, Long.parseLong(split[0]));
					}
				} catch(Exception e) {
					CommonUtil.sendErrorToServer(e,"Dario on what!!!");
					continue;
				}
			}
			// Wraps the text to the panel width minus 100; each resulting line adds 20 to the row
			// height.
			List<String> strings = CommonUtil.splitTextByWidth(msg, (pnlChatWidth - 100), SkinStyle.NORMALS);
			grpRequestHeight += (strings.size() * 20);

			final Group grpRequest = new Group();
			grpRequest.setSize(pnlChatWidth, grpRequestHeight);
			grpRequest.setPosition(5, 0, Align.bottomLeft);

			MyGameLabel lblName = new MyGameLabel(message.getUn(), SkinStyle.smalldefault);
			// Name, member type and menu icon are anchored to the row's top edge at y =
			// grpRequestHeight.
			lblName.setPosition(10, grpRequestHeight, Align.topLeft);
			grpRequest.addActor(lblName);
			if(isMyId(message.getuId())){
				lblName.setColor(new Color(0x014E01FF));
			}

			try{
				if(message.getMt()!= null) {
					String memberType = ClanMemberType.getLocalizeValue(message.getMt());
					MyGameLabel lblMemberType = new MyGameLabel(memberType, SkinStyle.NORMALS);
					lblMemberType.setPosition(grpRequest.getWidth() - 15, grpRequestHeight, Align.topRight);
					lblMemberType.setColor(new Color(0x1E1D1DFF));
					grpRequest.addActor(lblMemberType);
				}
			}catch(Exception e){}

			Image imgMenu = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("menu")));
			imgMenu.setSize(25, 25);
			imgMenu.setPosition(15+lblName.getWidth(), grpRequestHeight, Align.topLeft);
			grpRequest.addActor(imgMenu);

			// Sender ids listed in adminUsers get an orange name and an "Admin" label after the
			// menu icon.
			if(adminUsers.contains(message.getuId())){
				lblName.setColor(Color.ORANGE);
				MyGameLabel adminlbl = new MyGameLabel("Admin", SkinStyle.NORMALS);
				adminlbl.setPosition(imgMenu.getRight()+5, grpRequestHeight-2, Align.topLeft);
				grpRequest.addActor(adminlbl);
			}

			VerticalGroup vGroupDesc = new VerticalGroup();
			vGroupDesc.setWidth(pnlChatWidth - 20);
			for (String string : strings) {
				MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
				label.setHeight(10);
				label.setColor(getMessageColor(message.getTy()));
				vGroupDesc.addActor(label);
			}
			vGroupDesc.setPosition(10, grpRequestHeight - 25, Align.topLeft);
			grpRequest.addActor(vGroupDesc);

			if (grpCustom != null) {
				// The custom action group is centered horizontally with its bottom 40 units up
				// from the row's bottom.
				grpCustom.setPosition(pnlChatWidth / 2, 40, Align.bottom);
				grpRequest.addActor(grpCustom);
			}

			MyGameLabel time = new MyGameLabel(getChatMessageAgoTime(message.getT()), SkinStyle.NORMALS);
			time.setSize(110, 20);
			time.setPosition(pnlChatWidth - 10, 15, Align.bottomRight);
			grpRequest.addActor(time);

			Image reportUser = new Image( UIAssetManager.getGameUI().createSprite("stopuser"));
			reportUser.setScaling(Scaling.fit);
			reportUser.setSize(30, 30);
			// The report icon sits above the right end of the time label.
			reportUser.setPosition(time.getRight(),time.getTop() + 5, Align.bottomRight);
			reportUser.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					reportUserRollsViolation(message.getuId(), message.getUn());
				}
			});
			grpRequest.addActor(reportUser);

			// Registers the time label so the minute timer can refresh its text.
			mapChatTimeToChatTimeLabel.put(message.getT(), time);
			Image imgLine = new Image(shadowBar);
			imgLine.setSize(pnlChatWidth - 40, 2);
			imgLine.setPosition(20, 2, Align.bottomLeft);
			grpRequest.addActor(imgLine);
			Image imgLine1 = new Image(shadowBar);
			imgLine1.setSize(pnlChatWidth - 40, 2);
			imgLine1.setPosition(20, 4, Align.bottomLeft);
			imgLine1.setColor(Color.DARK_GRAY);
			grpRequest.addActor(imgLine1);

			// Row is wrapped in a transformable Stack with its origin at the top, inside a
			// Container sized to the row, so VerticalGroup lays out each row at its computed
			// height.
			final Stack stack = new Stack();
			stack.add(grpRequest);
			stack.setOrigin(Align.top);
			stack.setTransform(true);
			final Container<Stack> item = new Container<Stack>(stack).align(Align.topLeft).size(grpRequest.getWidth(), grpRequest.getHeight());
			// Name holds message id, user id and request id; the telegraphs split it to find items to remove
			item.setName("MESSAGE_"+message.getId()+"_"+message.getuId()+"_"+message.getrId());
			clanMessageList.addActor(item);
			clanMessageList.space (5);

			item.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					// Clicks on buttons inside the row, such as donate or accept, do not open the
					// user menu.
					if (event.getTarget() instanceof Button || event.getTarget().getParent() instanceof Button) {
						return;
					}
					// Any open menu is closed first; clicking the same user's row again only
					// closes it.
					if (chatUserMenu != null) {
						String currentMenuId = new String(chatUserMenu.getMenuId());
						clearMenu();
						if (currentMenuId.equals(""+message.getuId())) {
							return;
						}
					}
					createMenu(message.getuId(), message.getUn(), message.getId(), message.getTy());
					EffectUtil.addActorEffect(chatUserMenu);
					// The row is brought to front so the menu added to it draws over the rows that
					// follow.
					item.toFront();
					grpRequest.addActor(chatUserMenu);
					int align = Align.topLeft;
					float xPos = imgMenu.getRight();
					float yPos = imgMenu.getTop();
					chatUserMenu.setPosition(xPos, yPos, align);
				}
			});

			// Messages that arrive while the panel is open count as read at once.
			if (chatBoxIsOpen) {
				message.setRead(true);
			}
			if(!message.isRead() && !isMyId(message.getuId())){
				viewableMessageCount++;
			}

			lastMessageUserId = message.getuId();
		}

		// The counter label is only updated when at least one unread message was counted, so an
		// empty batch leaves it as it was.
		if (!chatBoxIsOpen) {
			if(viewableMessageCount > 0){
				lblClanMessageCount.setText(String.valueOf(viewableMessageCount));
			}
		}
		else{
			ClanMessageHandler.getInstance().markReadAllMessage();
		}

		// Only new messages whose last sender is this player scroll the list to the bottom, 0.3 s
		// later through the Timer.
		if (isNewMessages) {
			if (isMyId(lastMessageUserId)) {
				Timer.Task task = new Timer.Task() {
					@Override
					public void run() {
						if (clanMessagePane != null) {
							clanMessagePane.setScrollPercentY(1f);
						}
					}
				};
				Timer.schedule(task, 0.3f);
			}
		}
	}

	/**
	 * The payload is comma-separated: index 1 is the numeric member type used to look up its
	 * localized name, and index 2 is the first argument of the text, followed by the sender name.
	 * Any parse failure is reported and yields an empty string.
	 */
	private String createPromoteMessage(ChatMessage message) {
		String text = "";
		try{
			String[] split = ((String)message.getP()).split(",");

			String typeValue = UIAssetManager.resourceBundle.get("clan.memberType."+Integer.parseInt(split[1]));
			text = UIAssetManager.resourceBundle.format("clan.member.promoteMember.promoted", split[2], message.getUn() ,typeValue);

		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On createPromoteMessage");
		}
		return text;
	}

	/**
	 * Same payload layout and fallback as createPromoteMessage, with the demotion text.
	 */
	private String createDemoteMessage(ChatMessage message) {
		String text = "";
		try{
			String[] split = ((String)message.getP()).split(",");

			String typeValue = UIAssetManager.resourceBundle.get("clan.memberType."+Integer.parseInt(split[1]));
			text = UIAssetManager.resourceBundle.format("clan.member.demoteMember.demoted", split[2], message.getUn() ,typeValue);

		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On createDemoteMessage");
		}
		return text;
	}

	/**
	 * The joined user's name comes first and the accepting admin's name second in the localized
	 * text.
	 */
	private String createJoinViaAdminsMessage(String acceptor, String username) {
		return UIAssetManager.resourceBundle.format("clan.join.viaAdmin.chatMessage", username, acceptor);
	}

	private String createJoinMessage(ChatMessage message) {
		String text = "";
		try{
			text = UIAssetManager.resourceBundle.format("clan.join.chatMessage", message.getUn());

		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On createJoinMessage");
		}
		return text;
	}

	/**
	 * Removal, leave, reject and demote messages get one color; join request, join, accept and
	 * promote get the same color used for the player's own name; everything else uses the default
	 * text color.
	 */
	private Color getMessageColor(MessageType ty) {
		if(ty.equals(MessageType.CLAN_KICK_OUT) || ty.equals(MessageType.CLAN_LEFT) || ty.equals(MessageType.CLAN_JOIN_REJECT) || ty.equals(MessageType.CLAN_DEMOTE)){
			return new Color(0xBD0505FF);
		}
		else if(ty.equals(MessageType.CLAN_JOIN_REQUEST) || ty.equals(MessageType.CLAN_JOIN) || ty.equals(MessageType.CLAN_JOIN_ACCEPT) || ty.equals(MessageType.CLAN_PROMOTE))
		{
			return new Color(0x014E01FF);
		}
		else{
			return new Color(0x242121FF);
		}
	}

	private boolean isMyId(long userId) {
		return LoadStage.gameInfo.userInfo.getUserId().equals(userId);
	}

	/**
	 * Any exception while reading clan info counts as having no clan.
	 */
	private boolean haveIClan() {
		try{
			if (LoadStage.gameInfo.clanInfo != null && LoadStage.gameInfo.clanInfo.getId() != null) {
				return true;
			}
		}catch (Exception ex) {}
		return false;
	}

	/**
	 * Kick-out payloads are comma-separated, and index 1 is placed in the text before the sender
	 * name; failure yields an empty string.
	 */
	private String createKickOutMessage(ChatMessage message) {
		String text = "";
		try{
			String[] split = ((String)message.getP()).split(",");

			text = UIAssetManager.resourceBundle.format("clan.member.kickoutMember.messageToOther", split[1], message.getUn());

		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On createKickOutMessage");
		}
		return text;
	}

	private String createLeftMessage(ChatMessage message) {
		String text = "";
		try{
			text = UIAssetManager.resourceBundle.format("clan.left.chatMessage", message.getUn());

		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On createLeftMessage");
		}
		return text;
	}

	/**
	 * Report flow for a public message. It is rate limited through canSendMassage; the report
	 * description is JSON holding the original message under "Msg" and the typed reason under
	 * "dsec", and after sending it offers to block the sender.
	 */
	private void reportUserRollsViolation(final GlobalChatMessage message) {
		Array<Long> last5 = new Array<>();
		boolean canSendMassage = canSendMassage(last5);
		if(canSendMassage) {
			ReportUserPanel cheatReportPanel = new ReportUserPanel(UIStage.instance.getWidth(), UIStage.instance.getHeight(), message.getUserId(), message.getNickName()) {
				@Override
				protected void doSendMsg(String text) {
					super.doSendMsg(text);
					// last5 already holds the stored history loaded by canSendMassage, so this
					// appends the new report time to it and saves it.
					refreshLast5(last5);
					ReportUserRequest request = new ReportUserRequest();
					request.setSessionId(UserData.getSessionId());
					request.setUserId(message.getUserId());
					String toSend = text;
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("Msg", message.getMessage());
						jsonObject.put("dsec", text);
						// If building the JSON fails, the plain typed text is sent instead.
						toSend = jsonObject.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					request.setDescription(toSend);
					WorldScreen currentScreen = WorldScreen.instance;
					GameService.sendUserViolationReport(request, new ICallbackService<Boolean>() {
						@Override
						public void successful(HttpStatus httpStatus, Boolean result) {
						}

						@Override
						public void failed(GeneralException exception, String place) {
							// Callback results are ignored once the screen has changed since the
							// report was sent.
							if (currentScreen == WorldScreen.instance) {
								// A validationException whose message contains the rate-limit text
								// shows the local limit notice; other failures go to the default
								// handler.
								if ("validationException".equals(exception.getExceptionType()) && exception.getMessage() != null && exception.getMessage().contains("too meny request")) {
									MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.reportUserLimitErr"));
								} else {
									DefaultICallbackService.getInstance().failed(exception, place);
								}
							}
						}
					});
					onExitClicked();
					// Posted to the render thread so the block dialog is created after the report
					// panel has closed.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showBlockMessageDialog(message.getUserId(), message.getNickName());
						}
					});
				}
			};
			EffectUtil.addActorEffect(cheatReportPanel);
			UIStage.instance.addActor(cheatReportPanel);
		}else{
			MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.reportUserLimitErr"));
		}
	}

	/**
	 * Report flow for a clan message: the same rate limit and error handling as the public
	 * version, but the description is the plain typed text and no block dialog follows.
	 */
	private void reportUserRollsViolation(final long userId, final String nikename) {

		Array<Long> last5 = new Array<>();
		boolean canSendMassage = canSendMassage(last5);
		if(canSendMassage) {
			ReportUserPanel cheatReportPanel = new ReportUserPanel(UIStage.instance.getWidth(), UIStage.instance.getHeight(), userId, nikename) {
				@Override
				protected void doSendMsg(String text) {
					super.doSendMsg(text);
					refreshLast5(last5);
					ReportUserRequest request = new ReportUserRequest();
					request.setSessionId(UserData.getSessionId());
					request.setUserId(userId);
					request.setDescription(text);
					WorldScreen currentScreen = WorldScreen.instance;
					GameService.sendUserViolationReport(request, new ICallbackService<Boolean>() {
						@Override
						public void successful(HttpStatus httpStatus, Boolean result) {
						}

						@Override
						public void failed(GeneralException exception, String place) {
							if (currentScreen == WorldScreen.instance) {
								if ("validationException".equals(exception.getExceptionType()) && exception.getMessage() != null && exception.getMessage().contains("too meny request")) {
									MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.reportUserLimitErr"));
								} else {
									DefaultICallbackService.getInstance().failed(exception, place);
								}
							}
						}
					});
					onExitClicked();
				}
			};
			EffectUtil.addActorEffect(cheatReportPanel);
			UIStage.instance.addActor(cheatReportPanel);
		}
		else{
			MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.reportUserLimitErr"));
		}
	}

	/**
	 * Keeps at most the five newest report times: drops from the front until fewer than 5 remain,
	 * then appends the current server time (local time minus the stored server difference) and
	 * persists the list as JSON.
	 */
	private void refreshLast5(Array<Long> last5) {
		while (last5.size >= 5) {
			last5.removeIndex(0);
		}
		long nowServerDate = TimeUtil.currentTimeMillis() - UserData.getDiffWithServer();
		last5.add(nowServerDate);
		try {
			String serialize = CommonUtil.makeJson().toJson(last5, Array.class, Long.class);
			UserData.setLast5ViolationReports(serialize);
			UserData.saveData();
		} catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "error On saving Last send userViolationReportHistory");
		}
	}

	/**
	 * Fills last5 with the stored report times and refuses a report when there are at least 5 and
	 * the oldest one at index 0 is within the last 24 hours of server time. Example: 5 stored
	 * times, the oldest 20 hours ago, returns false; if it were 25 hours ago it returns true. A
	 * missing history or a read error allows the report.
	 */
	private boolean canSendMassage(Array<Long> last5) {
		boolean canSendMassage=true;
		try {
			String last5ViolationReports = UserData.getLast5ViolationReports();
			if (last5ViolationReports != null && !last5ViolationReports.equals("")) {
				long aDayFromNow = TimeUtil.currentTimeMillis() - UserData.getDiffWithServer() - (1000 * 60 * 60 * 24);
				Array.ArrayIterator iterator = new Array.ArrayIterator(CommonUtil.makeJson().fromJson(Array.class, Long.class, last5ViolationReports));
				while (iterator.hasNext()) {
					Long aLong = (Long) iterator.next();
					last5.add(aLong);
				}
				if (last5.size >= 5) {
					Long oldestIn5 = last5.get(0);
					if (oldestIn5 > aDayFromNow) {
						canSendMassage = false;
					}
				}
			}
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "error On getting Last send userViolationReportHistory");
		}
		return canSendMassage;
	}

	/**
	 * Builds the extra action area shown in a row: for a troop REQUEST a fill bar plus a donate
	 * button for other users, for a join request an accept button. A leave message instead closes
	 * the leaving user's request and returns null. Other types, or a REQUEST whose payload cannot
	 * be parsed, return null.
	 */
	private Group makeCustomAction(final ChatMessage message) {
		Group customGroup = null;
		if (message.getTy().equals(MessageType.REQUEST)) {
			Object payload = message.getP();
			if (payload != null && payload.toString() != null) {
				HttpServiceQueue.getInstance().getHttpService();
				final RequestModel requestModel;
				try {

					requestModel = CommonUtil.makeJson().fromJson(RequestModel.class, payload.toString());
				} catch (Exception e) {
					return customGroup;
				}
				// A request without space figures cannot be shown, so it is closed right away
				// through telegram 4005.
				if (requestModel.getAllSpace() == null || requestModel.getFreeSpace() == null) {
					MessageManager.getInstance().dispatchMessage(4005, message.getrId());
				} else {
					customGroup = new Group();
					// Other users' requests get a 90-high group with a donate button; the player's
					// own request only gets a 20-high group holding the bar.
					if(!isMyId(message.getuId())) {
						customGroup.setSize(pnlChatWidth, 90);
						MyGameTextButton btnDonate = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.donatedTroop"), SkinStyle.green);
						btnDonate.setSize(150, 50);
						btnDonate.setPosition(customGroup.getWidth() / 2 - 15, 10, Align.bottom);
						customGroup.addActor(btnDonate);
						btnDonate.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								GameSoundEffectManager.play("sound/click.mp3");
								final ClanDonatesRequest donateRequest = new ClanDonatesRequest();
								donateRequest.setSessionId(UserData.getSessionId());
								donateRequest.setRequestId(message.getrId());

								// The screen stays locked until the donate lookup returns; both
								// callbacks cancel the lock, but only if the screen has not
								// changed.
								final DialogWindow blockUI = UiFactory.lockScreen(UIStage.instance);
								WorldScreen currentScreen = WorldScreen.instance;
								GameService.getClanDonates(donateRequest, new ICallbackService<ClanDonateResponse>() {
									@Override
									public void successful(HttpStatus httpStatus, final ClanDonateResponse result) {
										// The success callback can arrive off the render thread,
										// so the donate panel is opened inside postRunnable.
										Gdx.app.postRunnable(new Runnable() {
											@Override
											public void run() {
												if (currentScreen == WorldScreen.instance) {
													blockUI.cancel();
													ClanRequests clanRequests = new ClanRequests();
													clanRequests.setUserId(message.getuId());
													clanRequests.setUserName(message.getUn());
													clanRequests.setFreeSpace(requestModel.getFreeSpace());
													clanRequests.setAllSpace(requestModel.getAllSpace());
													clanRequests.setRequestId(message.getrId());
													clanRequests.setDonates(result.getDonates());
													UIStage.instance.showDonatePanel(clanRequests);
												}
											}
										});
									}

									@Override
									public void failed(GeneralException exception, String place) {
										if (currentScreen == WorldScreen.instance) {
											blockUI.cancel();
											if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
												CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getClanDonates");
												MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
											}
										}
									}
								});
							}
						});
					} else {
						customGroup.setSize(pnlChatWidth, 20);
					}
					// The bar shows used space out of total. Example: all 20, free 5 gives 15 of
					// 20.
					GameBar freeBar = new GameBar(requestModel.getAllSpace() - requestModel.getFreeSpace(), requestModel.getAllSpace(), 300, 10, new Color(Color.BLUE), true);
					freeBar.setPosition(customGroup.getWidth() / 2, customGroup.getHeight() - 10, Align.top);
					customGroup.addActor(freeBar);
					// A request with no free space left is closed right after its row is drawn.
					if (requestModel.getFreeSpace() <= 0) {
						MessageManager.getInstance().dispatchMessage(4005, message.getrId());
					}
				}
			}
		} else if(message.getTy().equals(MessageType.CLAN_JOIN_REQUEST)){

			customGroup = new Group();
			customGroup.setSize(pnlChatWidth, 70);
			MyGameTextButton btnAcceptRequest = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.join.accepted"), SkinStyle.green);
			btnAcceptRequest.setSize(150, 50);
			btnAcceptRequest.setPosition(customGroup.getWidth() / 2 - 15, 10, Align.bottom);
			customGroup.addActor(btnAcceptRequest);
			btnAcceptRequest.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					final AcceptClanRequest acceptClanRequest = new AcceptClanRequest();
					acceptClanRequest.setSessionId(UserData.getSessionId());
					acceptClanRequest.setRequestId(message.getrId());
					WorldScreen currentScreen = WorldScreen.instance;
					GameService.acceptClanRequest(acceptClanRequest, new ICallbackService<Boolean>() {
						@Override
						public void successful(HttpStatus httpStatus, Boolean result) {
							if(currentScreen == WorldScreen.instance) {
								// On success the socket is told about the new member, a
								// CLAN_JOIN_ACCEPT chat message is posted and the request row is
								// closed.
								sendClanJoinAcceptation(message.getuId());
								sendJoinViaAdminMessage(message);
								MessageManager.getInstance().dispatchMessage(4005, message.getrId());
							}
						}

						@Override
						public void failed(GeneralException exception, String place) {
							if (currentScreen == WorldScreen.instance) {
								// Code 1128 shows the clan.join.accept.userHasClan text and also
								// closes the request.
								if (exception.getExceptionCode() == 1128) {
									MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.join.accept.userHasClan"));
									MessageManager.getInstance().dispatchMessage(4005, message.getrId());
								}
								else if(exception.getMessage().contains("user not have permission to approve")){
									MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.join.accept.uHaveNotPermission"));
									btnAcceptRequest.setDisabled(true);
									btnAcceptRequest.clearListeners();
								}
								else {
									CommonUtil.sendErrorToServer(exception, "Dario On accept join request");
								}
							}
						}
					});
				}
			});
		}else if(message.getTy().equals(MessageType.CLAN_LEFT)){
			// A member leaving closes that member's open troop request.
			removeUserRequest(message.getuId());
		}
		return customGroup;
	}

	/**
	 * Callers must check chatUserMenu for null first; afterwards no menu is open.
	 */
	private void clearMenu() {
		chatUserMenu.clear();
		chatUserMenu = null;
	}

	/**
	 * Builds the popup menu for a user. Visit is offered for other users; remove is offered for
	 * CHAT messages when the player is leader or co-leader; block is offered for other users only
	 * in public rows, which pass a null message type. The menu id is the user id as text, so row
	 * clicks can detect a second click on the same user.
	 */
	public void createMenu(final long userId , final String nickName, final long messageId, final MessageType messageType) {
		ArrayList<TextButton> lstBtn = new ArrayList<TextButton>();
		if(!isMyId(userId)) {
			MyGameTextButton btnVisit = new MyGameTextButton(UIAssetManager.resourceBundle.get("visit"), SkinStyle.smalldefault);
			btnVisit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					UserDataRequest userDataRequest = new UserDataRequest();
					userDataRequest.setSessionId(UserData.getSessionId());
					userDataRequest.setUserId(userId);
					// The user's world is fetched after the fade-in finishes, and visiting starts
					// on the render thread only if the screen is unchanged.
					WorldScreen.instance.fadeIn(null, new Runnable() {
						@Override
						public void run() {
							WorldScreen currentScreen = WorldScreen.instance;
							GameService.getUserData(userDataRequest, new ICallbackService<UserGameData>() {
								@Override
								public void successful(HttpStatus httpStatus, final UserGameData result) {
									GameInfo.normalizeInBuy(result);
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											if (currentScreen == WorldScreen.instance) {
												StartGame.game.gotoVisit(new GameInfo(result));
											}
										}
									});
								}

								@Override
								public void failed(GeneralException exception, String place) {
									if (currentScreen == WorldScreen.instance) {
										// A failed fetch undoes the fade, releases the HTTP queue
										// task and shows a generic message unless a common error
										// handler took it.
										WorldScreen.instance.fadeOut();
										HttpServiceQueue.getInstance().finishTask();
										if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
											CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getUserData visit");
											MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
										}
									}
								}
							});
						}
					});
				}
			});
			lstBtn.add(btnVisit);
		}
		if (messageType != null) {

			if (canIRemoveMessage() && messageType.equals(MessageType.CHAT)) {
				MyGameTextButton btnRemove = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.remove"), SkinStyle.smalldefault);
				btnRemove.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						if (chatUserMenu != null) {
							clearMenu();
						}
						showRemoveMessageDialog(messageId);
					}
				});
				lstBtn.add(btnRemove);
			}
		}
		else if(!isMyId(userId)){
			MyGameTextButton blockBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.public.chat.blockUserBtn"), SkinStyle.smalldefault);
			blockBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					showBlockMessageDialog(userId, nickName);
					clearMenu();
				}
			});
			lstBtn.add(blockBtn);
		}
		chatUserMenu = new MenuGroup(nickName, lstBtn, 200);
		chatUserMenu.setMenuId(String.valueOf(userId));
	}

	/**
	 * On confirm the user id is appended to the saved comma list with a trailing comma, which is
	 * the form isBlocked expects (for example "12,34,").
	 */
	private void showBlockMessageDialog(long userId, String nikeName) {
		ConfirmDialog confirm = new ConfirmDialog(UIAssetManager.resourceBundle.get("bundle.public.chat.blockUser")+ " " + nikeName, UIAssetManager.resourceBundle.get("bundle.public.chat.blockUserDESC"), getStage().getWidth(), getStage().getHeight()) {
			@Override
			protected void onAcceptButton() {
				String commaList = (UserData.getBlackListUsers() != null ? UserData.getBlackListUsers() : "");
				commaList = commaList + userId + ",";
				UserData.setBlackListUsers(commaList);
				UserData.saveData();
				super.close();
			}
		};
		confirm.setOkLbl(UIAssetManager.resourceBundle.get("bundle.public.chat.blockUser.okBtn"));
		confirm.setCancelLbl(UIAssetManager.resourceBundle.get("bundle.public.chat.blockUser.cancelBtn"));
		EffectUtil.addActorEffect(confirm);
		getStage().addActor(confirm);
	}

	/**
	 * The permission is checked again before the confirm dialog; accepting sends a REMOVE_CHAT
	 * action, and the server's reply later removes the row through telegram 4009.
	 */
	private void showRemoveMessageDialog(final Long messageId) {
		if (canIRemoveMessage()) {
			ConfirmDialog confirm = new ConfirmDialog(UIAssetManager.resourceBundle.get("bundle.remove"), UIAssetManager.resourceBundle.get("clan.removeMessage.confirm"), getStage().getWidth(), getStage().getHeight()) {
				@Override
				protected void onAcceptButton() {
					sendRemoveMessage(messageId);
					super.close();
				}
			};
			EffectUtil.addActorEffect(confirm);
			getStage().addActor(confirm);
		}
	}

	/**
	 * Only LEADER and CO_LEADER may remove messages; an unknown member type value yields false.
	 */
	private boolean canIRemoveMessage() {
		Integer memberType = LoadStage.gameInfo.clanInfo.getMemberType();
		try {
			ClanMemberType myType = ClanMemberType.getByValue(memberType);
			return myType.equals(ClanMemberType.LEADER) || myType.equals(ClanMemberType.CO_LEADER);
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * clear() on this group does nothing, so its children, listeners and actions stay when
	 * anything calls it.
	 */
	@Override
	public void clear() {
	}

	private void sendClanMessage(String message) {
		// Null or empty text is ignored and does not extend the session.
		if (message == null || message.length() == 0) {
			return;
		}

		try{
			ChatAction chatAction =new ChatAction();
			chatAction.setMessage(message);
			chatAction.setMessageType(MessageType.CHAT);
			chatAction.setSessionId(UserData.getSessionId());
			// Each action carries the id of the last cached message along with the user and clan
			// identity.
			chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
			chatAction.setUserId(UserData.getUserId());
			chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId());
			chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
			chatAction.setUserName(UserData.getUserName());
			StartGame.game.getChatService().executeServerAction(chatAction);
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On send user Msg");
		}
		// Runs even when the send threw, since it sits after the try block.
		extendGameSession();
	}

	private void sendRemoveMessage(long messageId) {
		try{
			ChatAction chatAction =new ChatAction();
			chatAction.setMessageType(MessageType.REMOVE_CHAT);
			chatAction.setSessionId(UserData.getSessionId());
			chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
			chatAction.setUserId(UserData.getUserId());
			chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId());
			chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
			chatAction.setUserName(UserData.getUserName());
			chatAction.setPayload(messageId);
			StartGame.game.getChatService().executeServerAction(chatAction);
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On sendRemoveMessage Msg");
		}
	}

	private void sendJoinViaAdminMessage(ChatMessage message) {
		try{
			ChatAction chatAction =new ChatAction();
			chatAction.setMessageType(MessageType.CLAN_JOIN_ACCEPT);
			chatAction.setSessionId(UserData.getSessionId());
			chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
			chatAction.setUserId(UserData.getUserId());
			chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
			chatAction.setUserName(UserData.getUserName());
			chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId());
			// The payload "requestId,userName" is the same format that fillClanChatMessages splits
			// for CLAN_JOIN_ACCEPT.
			chatAction.setPayload(message.getrId() + "," +message.getUn());
			StartGame.game.getChatService().executeServerAction(chatAction);
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On sendJoinViaAdminMessage Msg");
		}
	}

	/**
	 * Tears down clan chat when telegram 4003 arrives: stops the chat service, empties the cache
	 * and the list, and hides the header; the public view is left untouched.
	 */
	private void removeClanChatGroup() {
		StartGame.game.getChatService().dispose();
		ClanMessageHandler.getInstance().clearMessages();
		clanMessageList.clear();
		grpClanInfo.setVisible(false);
	}

	private void goToGlobalMode() {
		// removeActor with unfocus true drops keyboard focus from the hidden view's input field
		// before the other view is shown.
		commonChatGroup.removeActor(clanChatGroup, true);
		commonChatGroup.addActor(globalChatGroup);
		globalMessagePane.setScrollPercentY(1f);
	}

	private void goToClanMode() {
		commonChatGroup.removeActor(globalChatGroup, true);
		commonChatGroup.addActor(clanChatGroup);
		clanMessagePane.setScrollPercentY(1f);
	}

	/*
	 * Extends the user session by sending an empty move request.
	 * */
	private void extendGameSession() {
		if (!inIgnoreActivityDelay) {
			MoveObjectRequest request = new MoveObjectRequest();
			request.setSessionId(UserData.getSessionId());
			request.setObjects(new Array<>());
			GameService.move(request, DefaultICallbackService.getInstance(), false);
			// sends at most one session extension per keepAliveDelay seconds
			int keepAliveDelay = 300;
			// The action only counts down while this group is on a stage that is acting.
			addAction(Actions.delay( keepAliveDelay , Actions.run(new Runnable() {
				@Override
				public void run() {
					inIgnoreActivityDelay = false;
				}
			})));
			inIgnoreActivityDelay = true;
		}
	}

	//-----------------------------< Global chat method >---------------------//

	public void joinGlobal() {
		// Socket callbacks run outside the render thread, so each received message is parsed here
		// and the rows are built inside postRunnable. A message missing any of the id, userId,
		// name or message fields throws JSONException and is dropped.
		socket.on("sendMsg", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					JSONObject object = (JSONObject) args[0];
					object.getString("id");
					String userId = object.getString("userId");
					String name = object.getString("name");
					String message = object.getString("message");
					final ArrayList<GlobalChatMessage> newMessages = new ArrayList<>();
					GlobalChatMessage chatMessage = new GlobalChatMessage();
					chatMessage.setUserId(Long.parseLong(userId));
					chatMessage.setNickName(name);
					chatMessage.setMessage(message);
					newMessages.add(chatMessage);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							fillGlobalChatMessages(newMessages);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Detaches the public chat handlers; it is safe to call before any socket exists.
	 */
	public void leaveGlobal() {
		if(socket!=null) {
			socket.off("sendMsg");
			socket.off("joinAccepted");
		}
	}

	public void configChatSocketEvent() {
		socketId = socket.id();
		System.out.println("Socket id is " + socketId);
	}

	private void sendGlobalMessage(String message) {
		if (message == null || message.length() == 0) {
			return;
		}

		try{
			JSONObject data = new JSONObject();
			data.put("message",message);
			// Creates or fetches the socket on first use and attaches the receive listener before
			// emitting; the text is sent as {"message": text} under the "sendPMsg" event.
			if (socket == null) {
				if(StartGame.game.socketService.getInstance() == null)
					StartGame.game.socketService.initSocket();

				socket = StartGame.game.socketService.getInstance();
				if (socket != null) {
					joinGlobal();
					configChatSocketEvent();
				}
			}
			socket.emit("sendPMsg", data);
		}
		catch (Exception e) {
			CommonUtil.sendErrorToServer(e, "Dario On sendGlobalMessage");
		}
		extendGameSession();
	}

	/**
	 * Emits the accepted user's id and the clan's id, name and badge; user ids of 0 or below are
	 * ignored.
	 */
	public void sendClanJoinAcceptation(long userId) {
		if (userId > 0) {
			try {
				JSONObject data = new JSONObject();
				Clan clanInfo = LoadStage.gameInfo.clanInfo;
				data.put("userId", userId);
				data.put("clanId", clanInfo.getId());
				data.put("clanName", clanInfo.getName());
				data.put("clanBadge", clanInfo.getBadge());
				socket.emit("sendClanJoinAcceptation", data);
			} catch (Exception e) {
				CommonUtil.sendErrorToServer(e, "Dario On sendClanJoinAcceptation");
			}
		}
	}

	/**
	 * Draws public messages like clan rows, but with no time label, request actions or member
	 * type. Text is filtered first, then wrapped; the height is 70 plus 20 per line.
	 */
	private void fillGlobalChatMessages(List<GlobalChatMessage> messages) {
		Long lastMessageUserId = 0L;
		for (final GlobalChatMessage message : messages) {
			float grpRequestHeight = 70;

			// A sender on the block list stops the loop, so later messages in the same batch are
			// not drawn.
			if(isBlocked(message.getUserId()))
				return;

			String msg = message.getMessage();

			// Filter words come from the "filter" resource as a comma list. The text is padded
			// with spaces and each word is replaced by *** only when it stands between spaces, in
			// its listed case or all upper case. Example: with "foo" listed, "a foo b" becomes " a
			// *** b ", but "foo," is kept.
			final String[] split = UIAssetManager.resourceBundle.get("filter").split(",");
			String filtered = " "+msg+" ";
			for (String filterWord : split) {
				filtered = filtered.replace(" "+filterWord.trim()+" ", " *** ");
				filtered = filtered.replace((" "+filterWord.trim()+" ").toUpperCase(), " *** ");
			}
			msg = filtered;
			List<String> strings = CommonUtil.splitTextByWidth(msg, (pnlChatWidth - 100), SkinStyle.NORMALS);
			grpRequestHeight += (strings.size() * 20);

			final Group grpRequest = new Group();
			grpRequest.setSize(pnlChatWidth, grpRequestHeight);
			grpRequest.setPosition(5, 0, Align.bottomLeft);

			MyGameLabel lblName = new MyGameLabel(message.getNickName(), SkinStyle.smalldefault);
			lblName.setPosition(10, grpRequestHeight, Align.topLeft);
			grpRequest.addActor(lblName);
			if(isMyId(message.getUserId())){
				lblName.setColor(new Color(0x014E01FF));
			}


			Image imgMenu = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("menu")));
			imgMenu.setSize(25, 25);
			imgMenu.setPosition(15+lblName.getWidth(), grpRequestHeight, Align.topLeft);
			grpRequest.addActor(imgMenu);

			if(adminUsers.contains(message.getUserId())){
				lblName.setColor(Color.ORANGE);
				MyGameLabel adminlbl = new MyGameLabel("Admin", SkinStyle.NORMALS);
				adminlbl.setPosition(imgMenu.getRight()+5, grpRequestHeight-2, Align.topLeft);
				grpRequest.addActor(adminlbl);
			}

			VerticalGroup vGroupDesc = new VerticalGroup();
			vGroupDesc.setWidth(pnlChatWidth - 20);
			for (String string : strings) {
				MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
				label.setHeight(10);
				label.setColor(new Color(0x262323FF));
				vGroupDesc.addActor(label);
			}
			vGroupDesc.setPosition(10, grpRequestHeight - 25, Align.topLeft);
			grpRequest.addActor(vGroupDesc);


			Image imgLine = new Image(shadowBar);
			imgLine.setSize(pnlChatWidth - 40, 2);
			imgLine.setPosition(20, 2, Align.bottomLeft);
			grpRequest.addActor(imgLine);
			Image imgLine1 = new Image(shadowBar);
			imgLine1.setSize(pnlChatWidth - 40, 2);
			imgLine1.setPosition(20, 4, Align.bottomLeft);
			imgLine1.setColor(Color.DARK_GRAY);
			grpRequest.addActor(imgLine1);


			Image reportUser = new Image(UIAssetManager.getGameUI().createSprite("stopuser"));
			reportUser.setScaling(Scaling.fit);
			reportUser.setSize(30, 30);
			// The report icon sits at the row's right edge, 15 units up.
			reportUser.setPosition(pnlChatWidth ,15 , Align.bottomRight);
			reportUser.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					reportUserRollsViolation(message);
				}
			});
			grpRequest.addActor(reportUser);


			final Stack stack = new Stack();
			stack.add(grpRequest);
			stack.setOrigin(Align.top);
			stack.setTransform(true);
			final Container<Stack> item = new Container<Stack>(stack).align(Align.topLeft).size(grpRequest.getWidth(), grpRequest.getHeight());

			globalMessageList.addActor(item);
			globalMessageList.space(5);

			lastMessageUserId = message.getUserId();

			item.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					if (event.getTarget() instanceof Button || event.getTarget().getParent() instanceof Button) {
						return;
					}
					if (chatUserMenu != null) {
						String currentMenuId = new String(chatUserMenu.getMenuId());
						clearMenu();
						if (currentMenuId.equals(""+message.getUserId())) {
							return;
						}
					}
					// Rows from user id 0 open no menu.
					if ( 0 != message.getUserId()) {
						createMenu(message.getUserId(), message.getNickName(), 0, null);
						EffectUtil.addActorEffect(chatUserMenu);
						item.toFront();
						grpRequest.addActor(chatUserMenu);
						int align = Align.topLeft;
						float xPos = imgMenu.getRight();
						float yPos = imgMenu.getTop();
						chatUserMenu.setPosition(xPos, yPos, align);
					}
				}
			});
		}

		// Scrolls to the bottom 0.3 s later only when the last drawn message is this player's; an
		// open menu is also brought to front.
		if (isMyId(lastMessageUserId)) {
			Timer.Task task = new Timer.Task() {
				@Override
				public void run() {
					if (chatUserMenu != null) {
						chatUserMenu.toFront();
					}
					if (globalMessagePane != null) {
						globalMessagePane.setScrollPercentY(1f);
					}
				}
			};
			Timer.schedule(task, 0.3f);
		}
	}

	/**
	 * The saved list must end with a comma, as written by showBlockMessageDialog; the id is
	 * matched as a whole entry. Example: "12,34," blocks 34 but not 3.
	 */
	private boolean isBlocked(Long userId) {
		if(userId!=null){
			String blackListUsers = UserData.getBlackListUsers();
			if( blackListUsers != null && blackListUsers.endsWith(",") && Arrays.asList(blackListUsers.split(",")).contains(userId+""))
				return true;
		}
		return false;
	}

	/**
	 * Ids whose rows get the orange name and "Admin" label in both chat views.
	 */
	List<Long> adminUsers = Arrays.asList(0L, 100014940L, 100455258L);
}
