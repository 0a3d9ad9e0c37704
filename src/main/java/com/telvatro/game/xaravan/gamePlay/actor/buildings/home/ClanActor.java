/*
 * Drives the clan building on the village map: it draws the clan badge, runs a timed cooldown on
 * the troop-request button, and animates clan soldiers arriving or leaving by boat. Chat telegrams
 * registered in the constructor feed it. Kick-out and promote/demote messages update the local
 * clan membership, and the newest soldier-request message is parsed into a troop list that
 * checkClanSoldier compares with the list stored in WorldScreen.instance.gameInfo.clanSoldier.
 * Each per-troop increase lands an incoming boat whose soldiers walk to the building, and each
 * decrease walks soldiers onto an outgoing boat; incomingBoat and outgoingBoat keep at most one
 * boat per direction. When the building is attacked, the stored clan troops are released once as
 * defenders.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.EventAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.chat.common.ChatMessage;
import com.telvatro.chat.common.MessageType;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ClanBoatActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.ConstructionMode;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.Arrow;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArrowEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.CharacterMoveAction;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanSoldierResponse;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.NormalMode;
import com.telvatro.game.xaravan.gamePlay.ui.SelectBadgeComponent;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds clan behaviour to the inherited defence building; the boat fields and the two character
 * lists below are the shared state that links each boat animation to its passengers.
 */
public class ClanActor extends DefenceBuildingActor implements InVillage, Attacable, DefInHome {
    /**
     * Gates badge drawing and repositioning; joinClan sets it and leftClan clears it.
     */
    boolean userHasClan = false;
    Group badge;
    float badgeW;
    float badgeX;
    float badgeY;
    /**
     * Request cooldown length: the 15 minutes become 900 seconds for the cooldown bar in
     * goToRequestMode and 900000 ms in hasRequest.
     */
    long requestTimeInMinute = 15;
    /**
     * Keyed by troop type; donateSoldier appends each donated character to the list for its type,
     * creating the list on first use.
     */
    private Map<Integer, List<BaseCharacter>> clanCharacterMap = new HashMap<>();

    /**
     * Non-null while a landing boat is in use, so later increases join it instead of spawning a
     * second boat; it is reset to null once the boat's event handler sees incomingCharacters
     * empty.
     */
    private ClanBoatActor incomingBoat;
    /**
     * Becomes true when the boat's landing action finishes; until then, extra arrivals are queued
     * behind a LandingEvent instead of leaving the boat at once.
     */
    private boolean incommingBoatFinished;
    /**
     * Characters still walking from the incoming boat to the building; the boat only fades out
     * once this list is empty.
     */
    List<BaseCharacter> incomingCharacters = new ArrayList<>();

    /**
     * Same role as incomingBoat for soldiers leaving; cleared when outgoingCharacters empties.
     */
    private ClanBoatActor outgoingBoat;
    /**
     * Characters still walking from the building to the outgoing boat; moveSoldierOut adds them
     * and removes each one after it jumps aboard.
     */
    List<BaseCharacter> outgoingCharacters = new ArrayList<>();
    /**
     * Captured once when the actor is built; the request-date setters in this class use this
     * reference.
     */
    private Clan clanInfo = WorldScreen.instance.gameInfo.clanInfo;

    /**
     * Makes releaseSoldiers run only once per actor, however often runAttackAction is called.
     */
    boolean defenderReleased = false;
    MyGameTextButton requestBtn;
    /**
     * Reference taken in the constructor; isClanFull sums it, and checkClanSoldier clears and
     * refills the same Array in place.
     */
    private final Array<ClanTroop> clanSoldier;

    /**
     * init() runs before joinClan and goToRequestMode, which place the badge and restart a
     * cooldown that is still running from the stored last request date; the three chat listeners
     * are registered last.
     */
    public ClanActor(Model laboratory) {
        super(laboratory);
        damageType = DamageTypeEnum.troop;

        requestBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.request"), SkinStyle.blue);
        init();
        // A clan id means the player already belongs to a clan, so the badge is built right away.
        if (WorldScreen.instance.gameInfo.clanInfo.getId() != null) {
            joinClan();
        }
        if (hasRequest()) {
                goToRequestMode();

        }
        clanSoldier = WorldScreen.instance.gameInfo.clanSoldier;

        MessageManager.getInstance().addListener(telegraphRefreshClanSoldier, 4006);
        MessageManager.getInstance().addListener(telegraphKickMeOut, 4007);

        MessageManager.getInstance().addListener(telegraphChangeMembership, 4010);

    }

    /**
     * Removes any request cooldown bar before switching to the inherited defence mode.
     */
    @Override
    public void gotoDefenceMode() {
        if(timeBar!=null){
            timeBar.remove();
        }
        super.gotoDefenceMode();
    }

    /**
     * Reacts to CLAN_KICK_OUT chat messages whose payload is comma-separated with the user id
     * first; for example "42,..." parses 42, and when that matches the current user, leftClan runs
     * and the scan stops.
     */
    Telegraph telegraphKickMeOut = new Telegraph() {
        @Override
        public boolean handleMessage(Telegram msg) {
            if (msg.extraInfo instanceof List) {
                try {
                    List<ChatMessage> messages = (List) msg.extraInfo;
                    for (ChatMessage message : messages) {
                        if (message.getTy().equals(MessageType.CLAN_KICK_OUT)) {
                            if(message.getP()!=null){
                                Long userId = Long.parseLong(((String) message.getP()).split(",")[0]);
                                if(LoadStage.gameInfo.userInfo.getUserId().equals(userId)){
                                    leftClan();
                                    break;
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    CommonUtil.sendErrorToServer(ex, "Arlo On telegraphKickMeOut Action");
                }
            }

            return false;
        }
    };

    /**
     * Handles promote and demote messages with payload "userId,newType"; for example "42,2" sets
     * member type 2 only when user 42 is the current user, then stops scanning.
     */
    Telegraph telegraphChangeMembership = new Telegraph() {
        @Override
        public boolean handleMessage(Telegram msg) {
            if (msg.extraInfo instanceof List) {
                try {
                    List<ChatMessage> messages = (List) msg.extraInfo;
                    for (ChatMessage message : messages) {
                        if (message.getTy().equals(MessageType.CLAN_PROMOTE) || message.getTy().equals(MessageType.CLAN_DEMOTE)) {
                            if (message.getP() != null) {
                                String[] split = ((String) message.getP()).split(",");
                                Long userId = Long.parseLong(split[0]);
                                int newType = Integer.parseInt(split[1]);

                                if (LoadStage.gameInfo.userInfo.getUserId().equals(userId)) {
                                    LoadStage.gameInfo.clanInfo.setMemberType(newType);
                                    break;
                                }

                            }

                        }
                    }
                } catch (Exception ex) {
                    CommonUtil.sendErrorToServer(ex, "Arlo On telegraphChangeMembership Action");
                }
            }

            return false;
        }
    };

    /**
     * Among the batch, only the REQUEST_CLAN_SOLDIER message with the highest id is used; for ids
     * 5 and 9, message 9 wins. Its payload is parsed as a ClanSoldierResponse JSON.
     */
    Telegraph telegraphRefreshClanSoldier = new Telegraph() {
        @Override
        public boolean handleMessage(Telegram msg) {
            try {
                if (msg.extraInfo instanceof List) {
                    List<ChatMessage> messages = (List) msg.extraInfo;
                    ChatMessage last = null;
                    for (ChatMessage message : messages) {
                        if (message.getTy().equals(MessageType.REQUEST_CLAN_SOLDIER)) {
                            if (last == null)
                                last = message;
                            else if (message.getId() > last.getId())
                                last = message;
                        }
                    }
                    if (last != null) {
                        Object payload = last.getP();
                        if (payload != null && payload.toString() !=null){
                            HttpServiceQueue.getInstance().getHttpService();

                            try {
                                ClanSoldierResponse clanSoldiers = CommonUtil.makeJson().fromJson(ClanSoldierResponse.class, payload.toString());
                                for (ClanTroop clanTroop : clanSoldiers.getClanSoldier()) {
                                    // Every received troop gets total = 1 in its attribute map
                                    // before the lists are compared.
                                    clanTroop.getAttribute().put(Attribute.total.name(), 1);
                                }
                                checkClanSoldier(clanSoldiers.getClanSoldier());

                            } catch (Exception ex) {
                            }
                        }

                    }
                }
            } catch (Exception ex) {
            }

            return true;
        }
    };

    /**
     * Compares the new troop list with the stored one by troop id and reports each change to
     * clanSoldierChangeCount. Example: old {7:3, 9:4}, new {7:5, 8:2} gives +2 for 7, +2 for 8 and
     * -4 for 9; equal counts are skipped.
     */
    private void checkClanSoldier(List<ClanTroop> soldier) {
        List<ClanTroop> clanSoldier = soldier;
        Map<Long, ClanTroop> oldItems = new HashMap<>();
        // With nothing stored, an empty list is used, so every received troop counts as a full
        // addition.
        if (WorldScreen.instance.gameInfo.clanSoldier == null)
            WorldScreen.instance.gameInfo.clanSoldier = new Array<>();
        for (ClanTroop clanTroop : WorldScreen.instance.gameInfo.clanSoldier)
            oldItems.put(clanTroop.getId(), clanTroop);
        // A null input is treated as empty, which turns every stored troop into a removal.
        if (clanSoldier == null)
            clanSoldier = new ArrayList<>();
        // Returns before the stored list is changed when gameplay info is missing.
        if (WorldScreen.instance == null || WorldScreen.instance.gamePlayInfo == null)
            return;
        // Changes are animated by the clan actor registered in gamePlayInfo, not necessarily this
        // instance.
        ClanActor clanActor = WorldScreen.instance.gamePlayInfo.getClanActor();
        // Cleared and refilled in place, so any holder of the same Array, such as the clanSoldier
        // field, sees the new contents.
        WorldScreen.instance.gameInfo.clanSoldier.clear();
        Map<Long, ClanTroop> newItems = new HashMap<>();
        for (ClanTroop clanTroop : clanSoldier) {
            WorldScreen.instance.gameInfo.clanSoldier.add(clanTroop);
            newItems.put(clanTroop.getId(), clanTroop);
        }

        for (ClanTroop clanTroop : clanSoldier) {
            ClanTroop sameIdInOldItem = oldItems.get(clanTroop.getId());
            if (sameIdInOldItem != null) {
                // A positive difference brings soldiers in by boat and a negative one sends them
                // out; for example 5 - 3 = 2 arrivals.
                int diffNumber = clanTroop.getCount() - sameIdInOldItem.getCount();
                if (diffNumber != 0)
                    clanActor.clanSoldierChangeCount(clanTroop, diffNumber);
            } else {
                clanActor.clanSoldierChangeCount(clanTroop, clanTroop.getCount());
            }
        }

        // Old ids missing from the new list leave completely, so their whole count is passed as
        // negative.
        for (ClanTroop old : oldItems.values()) {
            if (!newItems.containsKey(old.getId())) {
                clanActor.clanSoldierChangeCount(old, old.getCount() * -1);
            }
        }
    }

    /**
     * Called by the inherited defence logic; the flag turns repeat calls into no-ops.
     */
    @Override
    protected void runAttackAction() {
        if (!defenderReleased) {
            defenderReleased = true;

            releaseSoldiers();
        }
    }


    /**
     * Spawns one defender per unit of each stored troop's count at the building's cell. Spawns are
     * staggered a quarter second apart across all troops; the sixth defender (d = 5) appears after
     * 1.25 s.
     */
    private void releaseSoldiers() {
        Array<ClanTroop> clanSoldier = WorldScreen.instance.gameInfo.clanSoldier;
        if (clanSoldier != null) {
            float d = 0;
            for (final ClanTroop clanTroop : clanSoldier) {

                for (int i = 0; i < clanTroop.getCount(); i++) {
                    float defenceDelay = d / 4f;
                    d++;

                    addAction(Actions.delay(defenceDelay, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Troop troop = makeTroop(clanTroop);


                            CellInfo cellInfo = WorldIsometricUtil.toCellInfo(getModel().getPosition());
                            BaseTroop baseCharacter = null;
                            // Together these give a random offset in [-cellHalfWidth/6,
                            // cellHalfWidth/6) horizontally and the same fraction of
                            // cellHalfHeight vertically, so defenders do not stack on one point.
                            float xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3f;
                            float yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3f;
                            float xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6f;
                            float yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6f;
                            try {
                                // The catalog maps the entity type to an actor class, which is
                                // built through its (Vector2, Troop, CharacterSupport, Float,
                                // Float) constructor; no character support is passed here.
                                Class<? extends Actor> actorClass = GameCatalog.getInstance().getActorType(troop.getEntity().getType());

                                baseCharacter = (BaseTroop) actorClass.getConstructor(Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class)
                                        .newInstance(new Vector2(cellInfo.x, cellInfo.y)
                                                , troop
                                                , null
                                                , CommonUtil.randomSafe.nextFloat() * xO - xOT
                                                , CommonUtil.randomSafe.nextFloat() * yO - yOT);

                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }

                            // Needs the current screen to be an AttackShabikhonScreen; its counter
                            // hands out sequence ids.
                            AttackShabikhonScreen shabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;
                            shabikhonScreen.lastSequenceId++;
                            // Defender ids are negative: if lastSequenceId was 10, it becomes 11
                            // and the defender gets -11.
                            baseCharacter.sequenceId = -shabikhonScreen.lastSequenceId;
                            // The building is the defender's place; it starts in defence mode and
                            // idle before the AI picks a target for it.
                            baseCharacter.place = ClanActor.this;
                            baseCharacter.gotoDefenceMode();
                            baseCharacter.gotoIdleAct();

                            WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
                            ShabikhonAI.getInstance().findAggressorAttackToTarget(baseCharacter);

                        }
                    })));


                }
            }

        }

    }

    public Map<Integer, List<BaseCharacter>> getClanCharacterMap() {
        return clanCharacterMap;
    }

    /**
     * Disables the button, drops its listeners so it can't be clicked again, stores the current
     * time in server format as the last request date, and starts the cooldown.
     */
    public void goToActiveMode() {
        requestBtn.setDisabled(true);
        requestBtn.clearListeners();
        clanInfo.setLastRequestDate(TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis()));
        goToRequestMode();
    }

    /**
     * Hides the badge and passes the parent's gotoActiveMode the seconds since the last request
     * and the 900-second total; a request 5 minutes ago gives 300 of 900. The completion runnable
     * clears the date, re-enables the button, rebuilds the badge and returns to inNormal.
     */
    public void goToRequestMode() {
        badge = null;
        // Without a stored date the elapsed time is 0, so a full cooldown runs.
        long current = 0;
        if (clanInfo.getLastRequestDate() != null) {
            current = (TimeUtil.currentTimeMillis() - calcLastReqTime()) / 1000;
        }

        gotoActiveMode(current, requestTimeInMinute * 60, new Runnable() {
            @Override
            public void run() {
                clanInfo.setLastRequestDate(null);
                requestBtn.setDisabled(false);
                addReqButtonListener();

                badge = SelectBadgeComponent.createBadgeGroup(WorldScreen.instance.gameInfo.clanInfo.getBadge()
                        , badgeW, badgeW);
                // Width is fixed at badgeW and height scaled to keep the aspect ratio; with badgeW
                // 40, an 80x100 group becomes 40x50.
                badge.setSize(badgeW, badgeW / badge.getWidth() * badge.getHeight());
                badgePositioned();
                statusEnum = StatusEnum.inNormal;
            }
        }, new SpriteDrawable(UIAssetManager.getGameUI().createSprite("badge_bg"))
        );
    }

    /**
     * Adds the clan buttons after the inherited ones. For a clan member, the request button is
     * disabled with a "full" label when capacity is used up; otherwise it is disabled during a
     * cooldown and only gets a click listener when no request is pending.
     */
    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        if (WorldScreen.instance.gameInfo.clanInfo.getId() != null) {
            if (isClanFull()) {
                requestBtn.clearListeners();
                requestBtn.setDisabled(true);
                requestBtn.setText(UIAssetManager.resourceBundle.get("clan.clanIsFull"));
            } else {
                requestBtn.setText(UIAssetManager.resourceBundle.get("bundle.request"));
                boolean existRequest = hasRequest();
                requestBtn.setDisabled(existRequest);
                if (!existRequest)
                    addReqButtonListener();
            }
            uiButtonGroup.addActor(requestBtn);


            // Rebuilt on every call, so it gets exactly one listener each time.
            MyGameTextButton donatedTroops = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.receivedTroops"), SkinStyle.blue);
            donatedTroops.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    UIStage.instance.showReceivedTroopsPanel();
                }
            });
            uiButtonGroup.addActor(donatedTroops);

        }
        // The clan button is shown in normal or active status, or while the building is being
        // upgraded, even when the player has no clan.
        if (statusEnum == StatusEnum.inNormal || statusEnum == StatusEnum.inActive || constructionMode == ConstructionMode.inUpgrade) {
            MyGameTextButton clanBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.clan"), SkinStyle.blue);
            clanBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");

                    UIStage.instance.onClanCasteClicked();
                }
            });
            uiButtonGroup.addActor(clanBtn);
        }

    }

    /**
     * Sums the catalog cell count per soldier times its count; two 5-cell troops and three 1-cell
     * troops take 13 cells, which is full at capacity 13.
     */
    private boolean isClanFull() {
        int cellSpace = 0;
        if (clanSoldier != null)
            for (ClanTroop troop : clanSoldier) {
                cellSpace += GameCatalog.getInstance().getEntityType().get(troop.getSoldierType()).getCellCount() * troop.getCount();
            }

        return cellSpace >= model.getCapacity();
    }

    /**
     * Turns the stored server date into local milliseconds; returns 0 when the date is missing or
     * empty or the conversion throws.
     */
    public long calcLastReqTime() {
        try {
            String lastReqDate = WorldScreen.instance.gameInfo.clanInfo.getLastRequestDate();
            if (lastReqDate != null && !lastReqDate.equals("")) {
                return TimeUtil.convertToLocalDate(lastReqDate);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Clearing first keeps repeated calls from stacking click listeners.
     */
    private void addReqButtonListener() {
        requestBtn.clearListeners();
        requestBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");

                UIStage.instance.ShowRequestDonatePanel();
            }
        });
    }

    /**
     * True from the last request until 900000 ms later; a request at time T blocks new ones until
     * T + 900000.
     */
    private boolean hasRequest() {
        return clanInfo.getLastRequestDate() != null && TimeUtil.currentTimeMillis() < calcLastReqTime() + requestTimeInMinute * 60 * 1000;
    }


    /**
     * The badge is null during a cooldown, so it is drawn only when the player has a clan and no
     * cooldown is running.
     */
    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);
        if (userHasClan) {
            if (badge != null) {
                badge.draw(batch, parentAlpha);
            }
        }


    }

    /**
     * Keeps the badge following the building whenever the building moves.
     */
    @Override
    protected void positionChanged() {
        super.positionChanged();

        if (userHasClan) {
            if (badge != null) {
                badgePositioned();
            }

        }
    }

    /**
     * Places the badge's bottom-centre 1.5 cell widths right of and 1.3 double cell heights above
     * the building origin.
     */
    private void badgePositioned() {
        if (badge != null) {
            badgeX = getX() + WorldIsometricUtil.isoBound.cellWidth * 1.5f;
            badgeY = getY() + WorldIsometricUtil.isoBound.cellDoubleHeight * 1.3f;
            badge.setPosition(badgeX, badgeY, Align.bottom);
        }
    }

    /**
     * Broadcasts message 4003 at once, clears the local clan info, hides the badge and cancels any
     * cooldown bar. It also empties the stored last request message and saves user data before
     * rebuilding the buttons.
     */
    public void leftClan() {
        MessageManager.getInstance().dispatchMessage(0f, 4003);
        LoadStage.gameInfo.clanInfo.clear();
        userHasClan = false;
        badge = null;
        // Only an active (cooldown) status falls back to normal; other statuses stay as they are.
        if (statusEnum == StatusEnum.inActive) {
            statusEnum = StatusEnum.inNormal;
        }
        if(timeBar!=null){
            timeBar.cancel();
        }
        clanInfo.setLastRequestDate(null);
        NormalMode.updateClanName();
        UserData.setLastClanReqMessage("");
        UserData.saveData();
       showNormalUiButtons();

    }


    /**
     * Badge width is 1.6 half-cells. It must run after the clan info holds its badge, since the
     * badge group is built from it.
     */
    public void joinClan() {
        userHasClan = true;
        badgeW = WorldIsometricUtil.isoBound.cellHalfWidth * 1.6f;
        badge = SelectBadgeComponent.createBadgeGroup(WorldScreen.instance.gameInfo.clanInfo.getBadge(), badgeW, badgeW);
        badge.setSize(badgeW, badgeW / badge.getWidth() * badge.getHeight());
        badgePositioned();
        NormalMode.updateClanName();
    }

    /**
     * Positive diffNumber brings soldiers in on the shared incoming boat. The first arrival
     * creates it, and this actor runs the boat's landing action, then sets the flag, fires
     * LandingEvent and unloads. It then waits for boat events until no incoming character remains,
     * fades the boat out over 1 s and removes it.
     */
    public void clanSoldierChangeCount(final ClanTroop clanTroop, final int diffNumber) {
        if (diffNumber > 0) {
            if (incomingBoat == null) {
                incomingBoat = new ClanBoatActor(true);
                incommingBoatFinished = false;

                WorldScreen.instance.gamePlayStage.addActor(incomingBoat);
                final ClanBoatActor clanBoatActor = incomingBoat;
                addAction(Actions.sequence(incomingBoat.getLandingAction(), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        incommingBoatFinished = true;
                        fire(new ClanBoatActor.LandingEvent());
                        moveIncomingSoldiers(diffNumber, clanBoatActor, clanTroop);


                    }
                }), new EventAction<Event>(Event.class) {
                    @Override
                    public void setTarget(Actor newTarget) {
                        super.setTarget(clanBoatActor);
                    }

                    @Override
                    public boolean handle(Event event) {
                        if (incomingCharacters.isEmpty()) {
                            incomingBoat = null;
                            return true;
                        } else {
                            return false;
                        }

                    }
                }, setTarget(Actions.alpha(0.0f, 1), clanBoatActor), Actions.removeActor(clanBoatActor)));
            } else {
                final ClanBoatActor clanBoatActor = incomingBoat;
                // A landed boat unloads at once; otherwise the soldiers wait for the LandingEvent
                // this actor fires after landing.
                if (incommingBoatFinished) {
                    moveIncomingSoldiers(diffNumber, clanBoatActor, clanTroop);

                } else {

                    addAction(Actions.sequence(new EventAction<ClanBoatActor.LandingEvent>(ClanBoatActor.LandingEvent.class) {
                        @Override
                        public boolean handle(ClanBoatActor.LandingEvent event) {
                            return incommingBoatFinished;
                        }
                    }, Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            moveIncomingSoldiers(diffNumber, clanBoatActor, clanTroop);
                        }
                    })));
                }


            }
        } else {
            // Removals arrive negative; -3 sends 3 soldiers out.
            final int count = Math.abs(diffNumber);
            if (outgoingBoat == null) {
                // The outgoing boat starts transparent and fades in over 1 s while soldiers start
                // walking. It waits on its own events until outgoingCharacters is empty, then
                // plays its landing action and is removed.
                outgoingBoat = new ClanBoatActor(false);
                outgoingBoat.setColor(1, 1, 1, 0);
                WorldScreen.instance.gamePlayStage.addActor(outgoingBoat);
                final ClanBoatActor clanBoatActor = outgoingBoat;
                addAction(Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveLeavingClanSoldiers(count, clanBoatActor, clanTroop);
                    }
                }), setTarget(Actions.alpha(1.0f, 1), clanBoatActor), Actions.sequence(new EventAction<Event>(Event.class) {
                    @Override
                    public void setTarget(Actor newTarget) {
                        super.setTarget(clanBoatActor);
                    }

                    @Override
                    public boolean handle(Event event) {
                        if (outgoingCharacters.isEmpty()) {
                            outgoingBoat = null;
                            return true;
                        } else
                            return false;
                    }
                }, clanBoatActor.getLandingAction(), Actions.removeActor(clanBoatActor))));
            } else {
                // An existing outgoing boat takes more passengers; they join outgoingCharacters,
                // so the boat also waits for them.
                final ClanBoatActor clanBoatActor = outgoingBoat;
                moveLeavingClanSoldiers(count, clanBoatActor, clanTroop);
            }
        }

    }

    /**
     * Each soldier appears at the boat's centre and jumps along a random dock offset with a
     * half-second rise and fall of one cell height. It then takes the boat's move-outside action
     * and runs to the building, where it is removed. The delay uses integer division: soldiers 0-3
     * start at once, 4-7 wait up to 1 s, 8-11 up to 2 s.
     */
    private void moveIncomingSoldiers(int count, final ClanBoatActor incomeBoat, ClanTroop clanTroop) {

        for (int i = 0; i < count; i++) {
            Vector2 vectorPosition = new Vector2(incomeBoat.getX() + incomeBoat.getWidth() / 2f, incomeBoat.getY() + incomeBoat.getHeight() / 2f);
            final BaseCharacter baseCharacter = makeTroopActor(makeTroop(clanTroop), vectorPosition);

            WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
            incomingCharacters.add(baseCharacter);
            final Vector2 dockLandingOffset = incomeBoat.gerRandomDocPlace();
            final Action jumpOut = Actions.parallel(Actions.moveBy(dockLandingOffset.x, dockLandingOffset.y, 1f), Actions.sequence(setTarget(new AirMoveAction(WorldIsometricUtil.isoBound.cellHeight, 0.5f, Interpolation.circleOut), baseCharacter)
                    , setTarget(new AirMoveAction(-WorldIsometricUtil.isoBound.cellHeight, 0.5f, Interpolation.circleIn), baseCharacter)));
            final Action moveToIsometric = incomeBoat.getMoveOutsideOfIsometricAction(baseCharacter);
            baseCharacter.setCurrentAction(Actions.parallel(Actions.sequence(
                    Actions.delay((i / 4) * CommonUtil.randomSafe.nextFloat()),
                    jumpOut,
                    moveToIsometric,
                    Actions.parallel(Actions.run(new Runnable() {
                        @Override
                        public void run() {


                            // From here the soldier belongs to this building, which the message 70
                            // listener below compares against.
                            baseCharacter.place = ClanActor.this;
                            MessageManager.getInstance().addListener(new Telegraph() {
                                @Override
                                public boolean handleMessage(Telegram msg) {
                                    // Reacts only to message 70 sent with this soldier's place as
                                    // extra info while it has no target: the soldier reruns to its
                                    // place and is then removed like a normal arrival.
                                    if (msg.message == 70 && msg.extraInfo == baseCharacter.place && baseCharacter.target == null) {

                                        baseCharacter.setCurrentAction(Actions.sequence(baseCharacter.runToPlaceAction(1), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                baseCharacter.remove();
                                                incomingCharacters.remove(baseCharacter);
                                                incomeBoat.fire(new Event());
                                            }
                                        })));
                                        baseCharacter.addAction(baseCharacter.getCurrentAction());
                                    }
                                    return false;
                                }
                            }, 70);
                        }
                    }), baseCharacter.runToPlaceAction(1)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the soldier and firing an Event on the boat lets the boat's
                            // EventAction check whether incomingCharacters is now empty.
                            baseCharacter.remove();
                            incomingCharacters.remove(baseCharacter);
                            incomeBoat.fire(new Event());
                        }
                    }))));

            baseCharacter.addAction(baseCharacter.getCurrentAction());

        }

    }

    /**
     * Each leaving soldier is built at a free position next to the building and sent to the boat;
     * delays follow the same integer-division pattern as arrivals, so the first four leave at
     * once.
     */
    private void moveLeavingClanSoldiers(int count, final ClanBoatActor clanBoat, ClanTroop clanTroop) {


        for (int i = 0; i < count; i++) {
            CellInfo info = WorldIsometricUtil.toCellInfoPath(getFreePositions(1).get(0));
            Vector2 vectorPosition = new Vector2(info.x, info.y);
            final BaseCharacter baseCharacter = makeTroopActor(makeTroop(clanTroop), vectorPosition);
            WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
            final float delay = (i / 4) * CommonUtil.randomSafe.nextFloat();

            moveSoldierOut(clanBoat, delay, baseCharacter);

        }

    }

    /**
     * Walks a character to the boat's dock road, takes the boat's move-outside action and jumps in
     * by the reverse of a random dock offset, facing right-down. It is then removed and fires an
     * Event so the boat can check whether outgoingCharacters is empty.
     */
    private void moveSoldierOut(final ClanBoatActor clanBoat, float delay, final BaseCharacter baseCharacter) {

        baseCharacter.newPosition = clanBoat.getDockRoadPosition();
        outgoingCharacters.add(baseCharacter);
        final Vector2 dockLandingOffset = clanBoat.gerRandomDocPlace();
        final Action jumpIn = Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                baseCharacter.actArrow = new Arrow(ArrowEnum.rightDown, true);
            }
        }), Actions.moveBy(-dockLandingOffset.x, -dockLandingOffset.y, 1f), Actions.sequence(setTarget(new AirMoveAction(WorldIsometricUtil.isoBound.cellHeight, 0.5f, Interpolation.circleOut), baseCharacter)
                , setTarget(new AirMoveAction(-WorldIsometricUtil.isoBound.cellHeight, 0.5f, Interpolation.circleIn), baseCharacter)));
        final Action outsideAction = clanBoat.getMoveOutsideOfIsometricAction(baseCharacter);
        // The character stays invisible during its delay; Actions.alpha(1) with no duration then
        // shows it at once.
        baseCharacter.setColor(1, 1, 1, 0);
        baseCharacter.setCurrentAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1), new CharacterMoveAction(baseCharacter, clanBoat.getDockRoadPosition(), null, 1), outsideAction, jumpIn
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        baseCharacter.remove();
                        outgoingCharacters.remove(baseCharacter);
                        clanBoat.fire(new Event());
                    }
                })

        ));
        baseCharacter.addAction(baseCharacter.getCurrentAction());
    }

    /**
     * Detaches the character from its target and place and drops its current action, then sends it
     * to the boat with a random delay under one second.
     */
    private void moveDonatingSoldiers(final ClanBoatActor clanBoatActor, final BaseCharacter baseCharacter) {
        baseCharacter.target=null;
        baseCharacter.place=null;
        baseCharacter.setCurrentAction(null);
        float delay=CommonUtil.randomSafe.nextFloat();
        moveSoldierOut(clanBoatActor,delay, baseCharacter  );

    }

    private Action incomeBoat() {
        //TODO only for test
        final ClanTroop clanTroop = new ClanTroop();
        clanTroop.setId(433L);
        clanTroop.setSoldierType(11);
        clanTroop.setSoldierLevel(4);
        clanTroop.setCount(10);
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put(Attribute.total.name(), 1);
        map.put(Attribute.power.name(), 3);
        map.put(Attribute.strength.name(), 4);
        clanTroop.setAttribute(map);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");

                clanSoldierChangeCount(clanTroop, 10);
            }
        });
        return null;
    }

    /**
     * Actions added to an actor only take that actor as target when they have none, so presetting
     * a target lets this actor drive actions on a boat or a character.
     */
    private Action setTarget(Action action, Actor target) {
        action.setTarget(target);
        return action;
    }

    /**
     * Copies the clan troop's attributes, count, level, type and id into a new entity wrapped as a
     * Troop.
     */
    public static Troop makeTroop(ClanTroop clanTroop) {
        BaseEntity baseEntity = new BaseEntity();
        baseEntity.setAttribute(clanTroop.getAttribute());
        baseEntity.setCount(clanTroop.getCount());
        baseEntity.setLevel(clanTroop.getSoldierLevel());
        baseEntity.setType(clanTroop.getSoldierType());
        baseEntity.setId(clanTroop.getId());
        return new Troop(baseEntity);
    }

    /**
     * Builds the character reflectively with this building as its support and the same random
     * offset as the defenders. It unregisters the character from message 70, clears its action,
     * faces it from (0,1) to (0,0), starts the run animation and sets this building as its place.
     */
    private BaseCharacter makeTroopActor(Troop troop, Vector2 position) {
        Class<? extends Actor> actorClass = GameCatalog.getInstance().getActorType(troop.getEntity().getType());
        BaseCharacter baseCharacter = null;
        try {


            float xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3f;
            float yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3f;
            float xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6f;
            float yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6f;

            baseCharacter = (BaseCharacter) actorClass.getConstructor(Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class)
                    .newInstance(position, troop, this, CommonUtil.randomSafe.nextFloat() * xO - xOT, CommonUtil.randomSafe.nextFloat() * yO - yOT);
            MessageManager.getInstance().removeListener(baseCharacter, 70);
            baseCharacter.setCurrentAction(null);

            baseCharacter.actArrow = baseCharacter.getActArrow(new Position(0, 1), new Position(0, 0));
            baseCharacter.gotoRunAct();
            baseCharacter.place = this;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return baseCharacter;
    }

    /**
     * Takes the first character of the troop's type whose status is inCamp out of the base
     * character map and files it under clanCharacterMap. It then sends the character to the
     * outgoing boat, creating and animating a boat the same way as for clan removals when none
     * exists.
     */
    public void donateSoldier(Troop troop) {
        List<BaseCharacter> baseCharacters = WorldScreen.instance.gamePlayInfo.getBaseCharacterMap().get(troop.getType());
        BaseCharacter toFind=null;
        for (int i = 0; i < baseCharacters.size(); i++) {
            BaseCharacter baseCharacter = baseCharacters.get(i);
            if(baseCharacter.statusEnum== StatusEnum.inCamp){
                toFind=baseCharacters.remove(i);
                break;
            }
        }
        final BaseCharacter donated=toFind;
        // The donated character stops receiving message 70, so the rerun-to-place listener logic
        // doesn't pull it back.
        MessageManager.getInstance().removeListener(donated, 70);
        List<BaseCharacter> clanSoldiersList = WorldScreen.instance.gamePlayInfo.getClanActor().getClanCharacterMap().get(troop.getType());
        // The per-type list on the registered clan actor is created on first donation of that
        // type.
        if(clanSoldiersList==null){
            clanSoldiersList=new ArrayList<>();
            WorldScreen.instance.gamePlayInfo.getClanActor().getClanCharacterMap().put(troop.getType(),clanSoldiersList);
        }
        clanSoldiersList.add(donated);
        donated.place=null;
        donated.setCurrentAction(null);
        // Same boat lifecycle as removals in clanSoldierChangeCount: fade in, wait until
        // outgoingCharacters is empty, play the landing action, remove.
        if(outgoingBoat==null){
            outgoingBoat=new ClanBoatActor(false);
            outgoingBoat.setColor(1, 1, 1, 0);
            WorldScreen.instance.gamePlayStage.addActor(outgoingBoat);
            final ClanBoatActor clanBoatActor = outgoingBoat;
            addAction(Actions.parallel(Actions.run(new Runnable() {
                @Override
                public void run() {
                    moveDonatingSoldiers(clanBoatActor,donated);
                }
            }), setTarget(Actions.alpha(1.0f, 1), clanBoatActor), Actions.sequence(new EventAction<Event>(Event.class) {
                @Override
                public void setTarget(Actor newTarget) {
                    super.setTarget(clanBoatActor);
                }

                @Override
                public boolean handle(Event event) {
                    if (outgoingCharacters.isEmpty()) {
                        outgoingBoat = null;
                        return true;
                    } else
                        return false;
                }
            }, clanBoatActor.getLandingAction(), Actions.removeActor(clanBoatActor))));
        }else{
            final ClanBoatActor clanBoatActor = outgoingBoat;
            moveDonatingSoldiers(clanBoatActor,donated);
        }


    }
}
