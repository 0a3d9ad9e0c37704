/*
 * Shows a panel where the player donates troops to a clanmate's troop request. fillPanel lays out
 * two scrolling rows: the player's troops that can be donated (fillMyTroops) and the troops
 * already given to the request (fillDonatedTroops). Clicking a troop calls donate, which first
 * changes the shared ClanRequests object, the local troop count and mapDonated, redraws both rows
 * and then calls GameService.donate. The server's reply either completes the donation on the
 * render thread or rolls it back. Closing the panel sends the per-type totals from mapDonated to
 * the requester as one chat action.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.chat.common.MessageType;
import com.telvatro.chat.common.actions.ChatAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonateRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonates;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequests;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.DonatedReceivedModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DonatePanel extends AbstractPanel {
    /**
     * Row of the player's own troop tiles; fillMyTroops clears it and rebuilds it after every
     * change.
     */
    HorizontalGroup myTroopHGroup = new HorizontalGroup();
    /**
     * Row of tiles for troops already donated to the request; fillDonatedTroops clears it and
     * rebuilds it.
     */
    HorizontalGroup donatedTroopHGroup = new HorizontalGroup();
    GameCatalog catalog= GameCatalog.getInstance();
    /**
     * The request being filled. addToDonates and removeFromDonates change its free space and
     * donates list in place, and both the space checks and the donated row read from that list.
     */
    ClanRequests clanRequest;
    /**
     * Troop type mapped to the number donated while this panel is open. It is incremented before
     * the server call and decremented on any failure, and only positive entries reach the
     * requester on exit.
     */
    Map<Integer, Integer> mapDonated;

    /**
     * The request and the map are assigned before initPanel. The 800 by 425 panel size matches the
     * 800-wide scroll containers placed in fillPanel.
     */
    public DonatePanel(float stageWidth, float stageHeight, ClanRequests request) {
        super(stageWidth, stageHeight);
        this.clanRequest = request;
        mapDonated = new HashMap<>();
        this.containerAlign = Align.center;
        initPanel(800.0f, 425.0f);
    }

    /**
     * Sends the donation summary before the base close runs, then turns the world screen's normal
     * input listener back on. The failure paths in donate also call this, so donations that
     * succeeded earlier are still reported when a later one fails.
     */
    @Override
    protected void onExitClicked() {
        sendDonatedMessageToDestinationUser();
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    /**
     * Stacks every element in one Stack and places it with padTop offsets. The title sits at 14,
     * the first caption at 70, the troop band at 110 to 260 (its scroll pane at 115), the second
     * caption at 260 and the donated band at 300 to 400.
     */
    @Override
    protected void fillPanel(Stack container) {

        Button close = makeExitBtn();
        // Routed through onExitClicked so that closing with this button also sends the summary.
        close.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));


        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("clan.donatedTroopTo") + " " + clanRequest.getUserName(), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<>(buildingTitle).align(Align.top).padTop(14));

        MyGameLabel donateTitle = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.troopForDonate"), SkinStyle.NORMALS);
        donateTitle.setColor(new Color(0x3f3f3fff));
        container.add(new Container<>(donateTitle).align(Align.topLeft).padTop(70).padLeft(20));

        //my troops
        Image bg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        bg.setColor(new Color(0x4c444fff));
        container.add(new Container<>(bg).fillX().height(150).align(Align.topLeft).padTop(110).padRight(20).padLeft(20));

        // The pane wraps the group itself, so later refreshes can clear and refill the group
        // without touching the pane.
        ScrollPane myTroopsSP = new ScrollPane(myTroopHGroup);
        myTroopsSP.setPosition(0, 0, Align.bottomLeft);

        container.add(new Container<>(myTroopsSP).size(800.0f, 150).align(Align.topLeft).padTop(115).padLeft(25));
        
        // Filled once the pane is placed; after this, donate only rebuilds the group contents.
        fillMyTroops();

        MyGameLabel donatedTitle = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.donatedTroops"), SkinStyle.NORMALS);
        donatedTitle.setColor(new Color(0x3f3f3fff));
        container.add(new Container<>(donatedTitle).align(Align.topLeft).padTop(260).padLeft(20));

        Image donatedBg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        container.add(new Container<>(donatedBg).fillX().height(100).align(Align.topLeft).padTop(300).padRight(20).padLeft(20));

        ScrollPane donatedTroopsSP = new ScrollPane(donatedTroopHGroup);
        donatedTroopsSP.setPosition(0, 0, Align.bottomLeft);

        container.add(new Container<>(donatedTroopsSP).size(800.0f, 100).align(Align.topLeft).padTop(300).padLeft(25));
        
        fillDonatedTroops();
    }

    /**
     * Builds one tile per troop type, skipping types with a zero count. Troops stationed as camp
     * defenders are subtracted first. With 10 of a type and 4 defending, the tile shows X6; with 4
     * or more defending out of 4, the type is skipped.
     */
    private void fillMyTroops() {
        myTroopHGroup.clear();
        Iterable<Troop> relatedTroops = WorldScreen.instance.gameInfo.troops.values();
        Map<Integer, Integer> campDefences = calcCampDefences();
        for (Troop troopInfo : relatedTroops) {

            int count = troopInfo.getEntity().getCount();
            if (count != 0) {

                // troops stationed as camp defenders cannot be donated
                Integer campSoldier = campDefences.get(troopInfo.getType());
                if (campSoldier != null) {
                    if (campSoldier >= count) {
                        continue;
                    }
                    count -= campSoldier;
                }

                // Each tile is a fixed 110 by 135 group that holds a background, a head image and
                // a level badge in its lower-left corner.
                Group troopInfoGroup = new Group();
                troopInfoGroup.setSize(110, 135);
                Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
                currentBKImage.setSize(110, 135);
                currentBKImage.setPosition(0, 0, Align.bottomLeft);
                troopInfoGroup.addActor(currentBKImage);

                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(catalog.getSysName(troopInfo.getType()));
                // Uses a fallback sprite when the catalog name has no character head.
                if (tRegion == null) tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(100, 100);
                tImage.setPosition(5, 25, Align.bottomLeft);
                troopInfoGroup.addActor(tImage);

                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
                MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troopInfo.getLevel()), SkinStyle.smalldefault);

                Stack group = new Stack();
                group.setSize(40, 40);
                group.setPosition(0, 0, Align.bottomLeft);
                group.addActor(bgXp);
                group.addActor(xpLbl);

                troopInfoGroup.addActor(group);

                // A troop larger than the request's remaining free space gets a dimmed tile with
                // no click listener and no count label.
                if (!canDonate(troopInfo)) {
                    currentBKImage.setColor(new Color(0x3f3f3fff));
                    tImage.setColor(new Color(0x3f3f3fff));
                    bgXp.setColor(new Color(0x3f3f3fff));
                    xpLbl.setColor(new Color(0x3f3f3fff));
                    // addActorAt(0) prepends, so tiles appear in the reverse of the map's
                    // iteration order. The same holds in the other branch.
                    myTroopHGroup.addActorAt(0, troopInfoGroup);
                } else {
                    // Only the head image is clickable, and each click donates exactly one unit.
                    tImage.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameSoundEffectManager.play("sound/click.mp3");
                            donate(troopInfo);
                        }
                    });

                    // count is already reduced by defenders; the label stays empty unless the
                    // count is positive.
                    String strCount = "";
                    if (count > 0) {
                        strCount = "X" + count;
                    }

                    MyGameLabel countLabel = new MyGameLabel(strCount, SkinStyle.smalldefault);
                    countLabel.setPosition(5, 140, Align.topLeft);
                    troopInfoGroup.addActor(countLabel);
                    myTroopHGroup.addActorAt(0, troopInfoGroup);
                }
            }

        }
    }

    /**
     * A troop fits when its cell space does not exceed the free space; for example, cell space 5
     * with free space 4 gives false.
     */
    private boolean canDonate(Troop troopInfo) {
        return troopInfo.getCellSpace() <= clanRequest.getFreeSpace();
    }

    /**
     * Checks the space again at click time, since the tile reflects the state of the last rebuild.
     */
    private void donate(Troop troopInfo) {
        if (troopInfo.getCellSpace() > clanRequest.getFreeSpace()) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.noSpaceToDonate"));
        } else {
            // Local state changes before the server answers: the request's space and list, then
            // the troop count, then both rows, then the session tally. The failure branches below
            // undo this.
            addToDonates(troopInfo);
            troopInfo.getEntity().setCount(troopInfo.getEntity().getCount() - 1);
            fillMyTroops();
            fillDonatedTroops();
            increaseDonated(troopInfo.getType());
            ClanDonateRequest donateRequest = new ClanDonateRequest();
            donateRequest.setSessionId(UserData.getSessionId());
            donateRequest.setRequestId(clanRequest.getRequestId());
            donateRequest.setSoldier(troopInfo.getType());
            // Captures the current screen so that both callbacks do nothing if the world screen
            // has been replaced while the request was in flight.
            WorldScreen currentScreen = WorldScreen.instance;
            GameService.donate(donateRequest, new ICallbackService<Boolean>() {
                @Override
                public void successful(HttpStatus httpStatus, Boolean result) {
                    // The success work is posted to the render thread because it touches scene
                    // actors and game state.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {

                                sendDonateMessage();

                                Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
                                // The achievement value is the troop's cell space, not the single
                                // unit donated.
                                valueHolderMap.put(ValueHolderKey.sendArmy, (long) troopInfo.getCellSpace());
                                AchievementService.applyChange(AchievementAbleService.donateArmy.name(), valueHolderMap);
                                AchievementService.applyDonateXp(troopInfo.getCellSpace());

                                // Removes one character of this type from a camp so that the
                                // visible camp population follows the decremented count.
                                removeFromCamp(troopInfo.getType());

                                WorldScreen.instance.gamePlayInfo.getClanActor().donateSoldier(troopInfo);
                            }
                        }
                    });

                }

                @Override
                public void failed(GeneralException exception, String place) {
                    // Unlike success, this handler is not posted through postRunnable.
                    if (currentScreen == WorldScreen.instance) {
                        // The unit leaves the session tally for every failure code.
                        decreaseDonated(troopInfo.getType());
                        // On 1011, this undoes addToDonates and the count decrement and redraws
                        // both rows; the panel stays open.
                        if (exception.getExceptionCode() == 1011) {
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.noSpaceToDonate"));
                            removeFromDonates(troopInfo);
                            troopInfo.getEntity().setCount(troopInfo.getEntity().getCount() + 1);
                            fillMyTroops();
                            fillDonatedTroops();
                        } else if (exception.getExceptionCode() == 1707) {
                            MessageManager.getInstance().dispatchMessage(0.0f, 4005, clanRequest.getRequestId());
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.noSpaceToDonate"));
                            removeFromDonates(troopInfo);
                            troopInfo.getEntity().setCount(troopInfo.getEntity().getCount() + 1);
                            onExitClicked();
                        } else {
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.donateError"));
                            CommonUtil.sendErrorToServer(exception, place);
                            onExitClicked();
                        }
                    }
                }
            });
        }
    }

    /**
     * A type seen for the first time starts at 1.
     */
    private void increaseDonated(int type) {
        Integer count = mapDonated.get(type);
        if (count == null) {
            mapDonated.put(type, 1);
        } else {
            mapDonated.put(type, count + 1);
        }
    }

    /**
     * Does nothing for a type never counted. A count can drop to zero, which the exit summary
     * skips.
     */
    private void decreaseDonated(int type) {
        Integer count = mapDonated.get(type);
        if (count != null) {
            mapDonated.put(type, count - 1);
        }
    }

    /**
     * Collects only positive tallies, so {3:2, 5:0} yields a single entry of type 3 with count 2,
     * and nothing is sent when no entry remains. The requester's user id goes in the message text
     * and the JSON list in the payload. Exceptions are reported instead of thrown, so closing
     * always continues.
     */
    private void sendDonatedMessageToDestinationUser() {
        DonatedReceivedModel receivedModel = new DonatedReceivedModel();
        receivedModel.setDonated(new ArrayList<>());
        for (Integer donatedType : mapDonated.keySet()) {
            Integer count = mapDonated.get(donatedType);
            if (count != null && count > 0) {
                ClanDonates donates = new ClanDonates();
                donates.setSoldierType(donatedType);
                donates.setCount(count);
                receivedModel.getDonated().add(donates);
            }
        }
        if (receivedModel.getDonated().size() != 0)
        {
            try {
                ChatAction chatAction = new ChatAction();
                chatAction.setMessageType(MessageType.REQUEST_DONATE_RECEIVED);
                chatAction.setMessage(String.valueOf(clanRequest.getUserId()));
                chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
                chatAction.setUserId(LoadStage.gameInfo.userInfo.getUserId());
                chatAction.setUserName(LoadStage.gameInfo.userInfo.getNikName());
                chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
                chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId());
                String json = CommonUtil.makeJson().toJson(receivedModel);
                chatAction.setPayload(json);
                StartGame.game.getChatService().executeServerAction(chatAction);
            } catch (Exception e) {
                CommonUtil.sendErrorToServer(e, "Darvel On sendDonatedMessageToDestinationUser Msg");
            }
        }
    }

    /**
     * Sent once per successful unit, with an empty message and the request id as the payload.
     * Failures are reported, not thrown, so the success callback carries on to achievements.
     */
    private void sendDonateMessage() {

        try {
            ChatAction chatAction = new ChatAction();
            chatAction.setMessage("");
            chatAction.setMessageType(MessageType.REQUEST_DONATE);
            chatAction.setSessionId(UserData.getSessionId());
            chatAction.setLastMessageId(ClanMessageHandler.getInstance().getLastMessageId());
            chatAction.setUserId(UserData.getUserId());
            chatAction.setMemberType(LoadStage.gameInfo.clanInfo.getMemberType());
            chatAction.setPayload(clanRequest.getRequestId());
            chatAction.setClanId(LoadStage.gameInfo.clanInfo.getId());
            StartGame.game.getChatService().executeServerAction(chatAction);
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "Darvel On send donate Msg");
        }
    }

    /**
     * Adds up defender counts per soldier type across all camps. For example, 3 of type 2 in one
     * camp and 2 in another give {2:5}. Every actor under this key is cast to CampActor.
     */
    private Map<Integer, Integer> calcCampDefences() {
        Map<Integer, Integer> campDefenceCount = new HashMap<>();

        // 7 is the camp object type
        for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {
            CampActor defCamp = (CampActor) objectActor;
            for (CampDefence defence : defCamp.getCampDefences()) {
                Integer old = campDefenceCount.get(defence.getSoldier());
                if (old == null) {
                    campDefenceCount.put(defence.getSoldier(), defence.getCount());
                } else {
                    campDefenceCount.put(defence.getSoldier(), old + defence.getCount());
                }
            }
        }

        return campDefenceCount;
    }

    /**
     * Scans every camp and keeps the last matching character it finds, since later matches
     * overwrite earlier ones. Only that one character is removed, and nothing happens when no camp
     * holds this type.
     */
    private void removeFromCamp(int type) {
        BaseCharacter removedCharacter = null;
        CampActor charCamp = null;

        for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {
            CampActor camp = (CampActor) objectActor;
            for (BaseCharacter character : camp.getCharacters()) {
                if (character.getModel().getType() == type) {
                    removedCharacter = character;
                    charCamp = camp;
                }
            }
        }

        if (charCamp != null && removedCharacter != null) {
            charCamp.removeCharacter(removedCharacter);
        }

    }

    /**
     * Lowers free space by the troop's cell space, then increments the first entry of the same
     * type. If no entry matches, it appends one with count 1 and the troop's current level; the
     * level is only set on creation.
     */
    private void addToDonates(Troop troopInfo) {
        clanRequest.setFreeSpace(clanRequest.getFreeSpace() - troopInfo.getCellSpace());

        for (ClanDonates donates : clanRequest.getDonates()) {
            if (donates.getSoldierType() == troopInfo.getType()) {
                donates.setCount(donates.getCount() + 1);
                return;
            }
        }

        ClanDonates donatedTroop = new ClanDonates();
        donatedTroop.setCount(1);
        donatedTroop.setSoldierLevel(troopInfo.getLevel());
        donatedTroop.setSoldierType(troopInfo.getType());

        clanRequest.getDonates().add(donatedTroop);
    }

    /**
     * Restores the free space and decrements the first matching entry. The entry stays in the list
     * even at zero, and fillDonatedTroops then skips it.
     */
    private void removeFromDonates(Troop troopInfo) {
        clanRequest.setFreeSpace(clanRequest.getFreeSpace() + troopInfo.getCellSpace());
        for (ClanDonates donates : clanRequest.getDonates()) {
            if (donates.getSoldierType() == troopInfo.getType()) {
                donates.setCount(donates.getCount() - 1);
                return;
            }
        }
    }

    /**
     * Draws one display-only tile per donates entry with a nonzero count, with no click listeners.
     * The tile layout is smaller than in fillMyTroops, and the count is right-aligned at x 90.
     */
    private void fillDonatedTroops() {
        donatedTroopHGroup.clear();
        List<ClanDonates> troops = clanRequest.getDonates();
        for (ClanDonates troopInfo : troops) {
            int count = troopInfo.getCount();
            if (count != 0) {
                Group troopInfoGroup = new Group();
                troopInfoGroup.setSize(100, 90);
                Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerGray"));
                currentBKImage.setSize(100, 90);
                currentBKImage.setPosition(0, 0, Align.bottomLeft);
                troopInfoGroup.addActor(currentBKImage);

                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(catalog.getSysName(troopInfo.getSoldierType()));
                if (tRegion == null) tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(65, 65);
                tImage.setPosition(5, 10, Align.bottomLeft);
                troopInfoGroup.addActor(tImage);

                Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
                MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troopInfo.getSoldierLevel()), SkinStyle.smalldefault);

                Stack group = new Stack();
                group.setSize(30, 30);
                group.setPosition(0, 0, Align.bottomLeft);
                group.addActor(bgXp);
                group.addActor(xpLbl);
                troopInfoGroup.addActor(group);

                // Shows the bare count, unlike the X prefix used in the player's own row.
                MyGameLabel countLabel = new MyGameLabel(String.valueOf(count), SkinStyle.smalldefault);
                countLabel.setPosition(90, 45, Align.right);
                troopInfoGroup.addActor(countLabel);

                donatedTroopHGroup.addActorAt(0, troopInfoGroup);

            }

        }
    }
}
