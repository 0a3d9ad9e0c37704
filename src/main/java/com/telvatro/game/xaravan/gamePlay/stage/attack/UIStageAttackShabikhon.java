/*
 * Runs the user interface stage for a raid-style attack and drives the attack's three server
 * exchanges: a start request, batches of attack events sent while the attack runs, and a final
 * request for the result. onStartAttack records the start time and sends the attacker's army.
 * onReleaseEvents serialises the current events and sends them with retries. onEndAttack builds
 * the end request, computes treasure and bonus loot locally, fetches the result and passes it to
 * showAttackResult, which shows the result panel and applies the outcome to local game data. The
 * endCall flag is the shared state: once the end request runs, no further event batch is sent.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TrapBuildingActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.ReplyData;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackStartRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;
import com.telvatro.game.xaravan.gamePlay.logic.models.TreasureLoot;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.AttackerModel;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ShabikhoonResultPnl;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueFreezeSoldierPanel;
import com.telvatro.game.xaravan.gamePlay.ui.BasicNotification;
import com.telvatro.game.xaravan.gamePlay.ui.ShowResource;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every attack method casts WorldScreen.instance to AttackShabikhonScreen, so the stage should
 * only be used while that screen type is current.
 */
public class UIStageAttackShabikhon extends Stage {
    /**
     * Set to the most recently constructed stage. showAttackResult adds its panel and delayed
     * action through this field rather than through this.
     */
    public static UIStageAttackShabikhon instance;
    /**
     * Created in the constructor and only released in dispose.
     */
    private final BasicNotification basicNotification;
    private final ShowResource showResource;
    /**
     * The in-attack interface actor. The failure handlers call gotoBreakAttack on it, and
     * refreshTraps reads its active traps.
     */
    public NormalModeShabikhon normalModeShabikhon;
    /**
     * Becomes true on the first run of the end-result request and is never reset. From then on,
     * trySendEvent sends nothing, including retries already scheduled.
     */
    private boolean endCall = false;

    public UIStageAttackShabikhon(ScreenModeEnum screenModeEnum) {
        // The static instance is assigned before any child is built, so code reached from these
        // constructors already sees this stage.
        instance = this;
        // The interface actor is sized to the stage's viewport width and height as they are at
        // construction time.
        normalModeShabikhon = new NormalModeShabikhon(getWidth(), getHeight(), screenModeEnum);
        addActor(normalModeShabikhon);
        normalModeShabikhon.setVisible(true);
        basicNotification = new BasicNotification();
        showResource = new ShowResource();
        // AssetManager.get throws if the shader has not already been loaded by the game asset
        // manager, so the asset must be loaded before this stage is created.
        ShaderProgram shaderProgram = (ShaderProgram) GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        // The loaded shader replaces the default shader of this stage's batch for everything the
        // stage draws.
        this.getBatch().setShader(shaderProgram);

    }

    /**
     * The panel appears no sooner than one second after callTime. Local game data is updated only
     * for real attacks; self tests and replays only show the panel.
     */
    public void showAttackResult(final AttackResultInfoResponse result, final long callTime, final LootData bonus, boolean applyResult, final ScreenModeEnum attackType) {
        // Milliseconds since the result request was sent. For example, if it is 300, the panel is
        // added after a delay of 1 - 0.3 = 0.7 seconds, so it appears one second after the call.
        long l = TimeUtil.currentTimeMillis() - callTime;
        // The panel and every apply call below read the attack record of the current screen, not
        // one passed in.
        final AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo;
        final ShabikhoonResultPnl shabikhoonResultPnl = new ShabikhoonResultPnl(getWidth(), getHeight(), attackResultInfo, result, bonus);
        if (l >= 1000) {
            instance.addActor(shabikhoonResultPnl);
        } else {
            // The delay runs as a stage action, so it advances only while this stage's act is
            // being called.
            instance.addAction(Actions.sequence(Actions.delay(1f - l / 1000f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    instance.addActor(shabikhoonResultPnl);
                }
            })));
        }
        // Self tests and replays stop here, and game state stays unchanged.
        if (!attackType.equals(ScreenModeEnum.attackSelfTest) &&
                !attackType.equals(ScreenModeEnum.attackReplayShabikhon)) {
            // Ordinary and revenge attacks apply looted resources, looted treasures, cups and
            // experience. A tournament applies the bonus through changeResource and tournament
            // experience instead.
            if (attackType != ScreenModeEnum.attackTournament) {
                AttackUtil.applyLootedResources(attackResultInfo, bonus);
                AttackUtil.applyLootedTreasures(result);
                AttackUtil.applyCupAndXp(attackResultInfo, result);
            }
            if (attackType == ScreenModeEnum.attackTournament) {
                AttackUtil.changeResource(bonus);
                AttackUtil.applyTournamentXp(attackResultInfo, result);
            }
            // These four updates apply to every non-test attack type, tournaments included. The
            // server's freeze value is passed along with the dead soldiers.
            AttackUtil.applyWaits(attackResultInfo);
            AttackUtil.applyDeadSoldiers(attackResultInfo, attackType, result.getFreeze());
            AttackUtil.applyClanDeadSoldiers(attackResultInfo);
            AttackUtil.applyHeroStates(attackResultInfo, callTime);
            // Tournament attacks do not count toward the won total. A win means at least one star
            // was reached.
            if (attackType != ScreenModeEnum.attackTournament) {
                AttackUtil.applyWonCount(attackResultInfo.getStarReached() > 0);
            }
        }
    }

    /**
     * Every attack type stamps its start time here, but only ordinary, tournament and revenge
     * attacks contact the server. onSuccessful runs only when the server accepts the start and the
     * same screen is still showing.
     */
    public void onStartAttack(ScreenModeEnum attackType, final Runnable onSuccessful) {
        final AttackShabikhonScreen currentScreen = (AttackShabikhonScreen) WorldScreen.instance;
        AttackerModel attackerModel = currentScreen.attackerModel;
        AttackResultInfo attackResultInfo = currentScreen.attackResultInfo;
        // The start time is stored before the request is built. onReleaseEvents and onEndAttack
        // later measure elapsed attack time from it.
        attackResultInfo.setStartMills(TimeUtil.currentTimeMillis());
        if (attackType.equals(ScreenModeEnum.attackShabikhon) ||
                attackType.equals(ScreenModeEnum.attackTournament) ||
                attackType.equals(ScreenModeEnum.attackRevenge)) {
            AttackStartRequest request = new AttackStartRequest();
            request.setSessionId(UserData.getSessionId());
            request.setAttackId(attackResultInfo.getAttackId());
            request.setStartTime(TimeUtil.convertToServerDate(attackResultInfo.getStartMills()));
            // The wait time is the gap between loading and starting. For example, a load at 10000
            // ms and a start at 13500 ms sends 3500.
            request.setWaitTime(attackResultInfo.getStartMills() - attackResultInfo.getLoadMills());
            request.setResource(attackerModel.getResource());
            request.setUserInfo(attackerModel.getUserInfo());
            request.setAttackerThLvl(attackerModel.getThLvl());
            // Clan soldiers and the clan badge are sent only when the clan soldier collection is
            // non-null and has at least one entry.
            if (attackerModel.getClanSoldier() != null && attackerModel.getClanSoldier().size > 0) {
                request.setClanSoldiers(attackerModel.getClanSoldier());
                request.setAttackerClanBadge(attackerModel.getBadge());
            }
            // Regular troops are added first, then heroes, as one list of entities. Either source
            // may be null and is then skipped.
            List<BaseEntity> troopList = new ArrayList<BaseEntity>();
            if (attackerModel.getTroops() != null) {
                for (Troop troop : attackerModel.getTroops().values()) {
                    troopList.add(troop.getEntity());
                }
            }
            if (attackerModel.getHeros() != null) {
                for (Troop hero : attackerModel.getHeros()) {
                    troopList.add(hero.getEntity());
                }
            }
            // When there are no troops or heroes, the troops field of the request is left unset
            // rather than set to an empty list.
            if (!troopList.isEmpty()) {
                request.setTroops(troopList);
            }
            // Both callbacks compare the current screen with the screen captured at call time. A
            // response that arrives after the player has left the attack screen is otherwise
            // ignored.
            ICallbackService<Boolean> callbackService = new ICallbackService<Boolean>() {
                @Override
                public void successful(HttpStatus httpStatus, Boolean result) {
                    if (WorldScreen.instance == currentScreen) {
                        onSuccessful.run();
                    }
                }

                @Override
                public void failed(GeneralException exception, String msg) {
                    // The queue task is finished before the screen check, so a late failure still
                    // releases the queue.
                    HttpServiceQueue.getInstance().finishTask();
                    if (WorldScreen.instance == currentScreen) {
                        // Codes 8081 and 8080 are handled the same way and differ only in the
                        // message shown. The attack is broken off, the request queue is reset, the
                        // food cost for the town hall level is added back, and a dialog sends the
                        // player back to the game.
                        if (exception.getExceptionCode() == 8081) {
                            normalModeShabikhon.gotoBreakAttack();
                            HttpServiceQueue.getInstance().reset();

                            // ---------- إضافة الماده
                            int requiredFood = AttackUtil.foodRequiredForShabikhoon(LoadStage.gameInfo.getTH().getLevel());
                            // Food is refunded with the amount from foodRequiredForShabikhoon for
                            // the player's current town hall level. The current food value is
                            // raised by that amount.
                            LoadStage.gameInfo.resources.setCurval_food(LoadStage.gameInfo.resources.getCurval_food() + requiredFood);

                            UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.youAreTooLate"), UIAssetManager.resourceBundle.get("bundle.opponentIsUnderAttack"), UIStageAttackShabikhon.this, new Runnable() {
                                @Override
                                public void run() {
                                    StartGame.game.backToGame(LoadStage.gameInfo);
                                }
                            });
                        } else if (exception.getExceptionCode() == 8080) {
                            // Same handling as the previous branch, with the opponent-online
                            // message.
                            normalModeShabikhon.gotoBreakAttack();
                            HttpServiceQueue.getInstance().reset();
                            // -------- إضافة الماده
                            int requiredFood = AttackUtil.foodRequiredForShabikhoon(LoadStage.gameInfo.getTH().getLevel());
                            LoadStage.gameInfo.resources.setCurval_food(LoadStage.gameInfo.resources.getCurval_food() + requiredFood);
                            UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.youAreTooLate"), UIAssetManager.resourceBundle.get("bundle.opponentIsOnline"), UIStageAttackShabikhon.this, new Runnable() {
                                @Override
                                public void run() {
                                    StartGame.game.backToGame(LoadStage.gameInfo);
                                }
                            });
                        } else {
                            // Failures with code 5566 are dropped silently. Any other code goes to
                            // the default failure handler.
                            if (exception.getExceptionCode() != 5566)
                                DefaultICallbackService.getInstance().failed(exception, msg);
                        }
                    }
                }
            };
            // The endpoint is chosen from the screen's own mode, not from the attackType argument.
            // A tournament start also sends the freeze setting held by the freeze-soldier panel.
            if (currentScreen.screenModeEnum == ScreenModeEnum.attackTournament) {
                request.setFreezeSoldier(XLeagueFreezeSoldierPanel.FREEZE);
                GameService.attackStartTournament(request, callbackService);
            } else {
                GameService.attackStart(request, callbackService);
            }
        }
    }

    /**
     * Builds the events collected so far into reply data, zips it to Base64 and sends it as a
     * non-final batch, with up to two attempts in total.
     */
    public void onReleaseEvents(AttackResultInfo attackResultInfo) {
        ReplyData eventsData = AttackUtil.makeReplyEventData(attackResultInfo);
        HttpService instance = HttpServiceQueue.getInstance().getHttpService();
        // The payload is zipped before the maps below are cleared, so it carries their contents at
        // this moment.
        String zipped = instance.getBase64ZLib(CommonUtil.makeJson().toJson(eventsData));

        // After this, the next batch starts with these four maps empty.
        attackResultInfo.getIdToDropTroopOut().clear();
        attackResultInfo.getIdToDropTroopVillage().clear();
        attackResultInfo.getIdToTroopState().clear();
        attackResultInfo.getIdToDropEffect().clear();

        // Unlike the end request, the payload here is built field by field, and isEnd is set to 0.
        AttackEventRequest request = new AttackEventRequest();
        request.setSessionId(UserData.getSessionId());
        request.setAttackId(attackResultInfo.getAttackId());
        // Elapsed milliseconds since onStartAttack stamped the start time.
        request.setTime(TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills());
        request.setPercent(attackResultInfo.getPercent());
        request.setDestroyTownHall(attackResultInfo.isThIsDestroyed() ? 1 : 0);
        request.setAttackerClanSoldierUsed(attackResultInfo.isClanFlagUsed() ? 1 : 0);
        request.setIsEnd(0);
        request.setZipped(zipped);

        // The screen is captured now so the failure callback can tell whether the player has left
        // since the batch was sent.
        final WorldScreen currentScreen = WorldScreen.instance;
        // A count of 2 allows one retry after a first failure.
        trySendEvent(2, request, currentScreen);
    }

    /**
     * Sends one event batch and retries on network-type failures until tryCount runs out. Each
     * attempt first checks endCall, so nothing is sent once the end request has started.
     */
    private void trySendEvent(final int tryCount, final AttackEventRequest request, final WorldScreen currentScreen) {
        // This check is repeated on every retry, so a retry that runs after onEndAttack is
        // dropped.
        if (!endCall) {
            // The tournament and ordinary branches differ only in the GameService endpoint they
            // call. The retry rules are identical.
            if (currentScreen.screenModeEnum == ScreenModeEnum.attackTournament) {
                GameService.sendTournamentAttackEvents(request, new ICallbackService<Boolean>() {
                    @Override
                    public void successful(HttpStatus httpStatus, Boolean result) {
                    }

                    @Override
                    public void failed(GeneralException exception, String msg) {
                        if (currentScreen == WorldScreen.instance) {
                            // A retry happens only if tryCount - 1 is still positive and the
                            // failure looks like a network problem. That means an HTTP code of -1,
                            // 503 or 404, a socket timeout cause, or a message starting with one
                            // of the listed prefixes. Starting from 2, a second failure gives 2 -
                            // 1 - 1 = 0 and is reported.
                            if (tryCount - 1 > 0 && (
                                    (exception.getHttpCode() != null && (exception.getHttpCode() == -1 || exception.getHttpCode() == 503 || exception.getHttpCode() == 404)) ||
                                            (exception.getCause() instanceof SocketTimeoutException) ||
                                            (exception.getMessage() != null &&
                                                    (exception.getMessage().startsWith("Connection timed out: connect") ||
                                                            exception.getMessage().startsWith("TIME OUT") ||
                                                            exception.getMessage().startsWith("Network is unreachable") ||
                                                            exception.getMessage().startsWith("failed to connect"))))) {
                                // The retry sends the same request object, with its original time
                                // and payload.
                                trySendEvent(tryCount - 1, request, currentScreen);
                            } else {
                                // A non-network error, or a network error after the last attempt,
                                // is reported to the server and not shown to the player.
                                CommonUtil.sendErrorToServer(exception, "on sendAttackEvents attackId" + request.getAttackId());
                            }
                        }
                    }
                });
            } else {
                // Same send-and-retry logic as the tournament branch, using the ordinary event
                // endpoint. A successful response is ignored.
                GameService.sendAttackEvents(request, new ICallbackService<Boolean>() {
                    @Override
                    public void successful(HttpStatus httpStatus, Boolean result) {
                    }

                    @Override
                    public void failed(GeneralException exception, String msg) {
                        if (currentScreen == WorldScreen.instance) {
                            // Retry condition identical to the tournament branch above.
                            if (tryCount - 1 > 0 && (
                                    (exception.getHttpCode() != null && (exception.getHttpCode() == -1 || exception.getHttpCode() == 503 || exception.getHttpCode() == 404)) ||
                                            (exception.getCause() instanceof SocketTimeoutException) ||
                                            (exception.getMessage() != null &&
                                                    (exception.getMessage().startsWith("Connection timed out: connect") ||
                                                            exception.getMessage().startsWith("TIME OUT") ||
                                                            exception.getMessage().startsWith("Network is unreachable") ||
                                                            exception.getMessage().startsWith("failed to connect"))))) {
                                trySendEvent(tryCount - 1, request, currentScreen);
                            } else {
                                CommonUtil.sendErrorToServer(exception, "on sendAttackEvents attackId" + request.getAttackId());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Finalises the attack: stamps the end time, zips the remaining events and computes treasure
     * and bonus locally. Self tests and replays get a zeroed result straight away. Ordinary,
     * tournament and revenge attacks save the request, then ask the server for the result with one
     * retry.
     */
    public void onEndAttack(final ScreenModeEnum attackType) {
        // Game speed is set back to normal before the result is processed.
        WorldScreen.instance.speed = 1;
        AttackShabikhonScreen currentScreen = (AttackShabikhonScreen) WorldScreen.instance;
        final AttackResultInfo attackResultInfo = currentScreen.attackResultInfo;
        // The end time is stamped first, because the request duration below is end minus start.
        attackResultInfo.setEndMills(TimeUtil.currentTimeMillis());

        // The reply data is built before the per-batch maps are cleared. Its target states and
        // loot data are read again further down.
        ReplyData eventsData = AttackUtil.makeReplyEventData(attackResultInfo);
        final GameCatalog catalog = GameCatalog.getInstance();
        HttpService instance = HttpServiceQueue.getInstance().getHttpService();
        String zipped = instance.getBase64ZLib(CommonUtil.makeJson().toJson(eventsData));

        // The bonus level is looked up from the attacker's cup count. Both the treasure loot and
        // the win bonus read from it.
        AttackBounceData currentBounceLvl = catalog.findAttackBounce(currentScreen.attackerModel.getUserInfo().getCup());

        final boolean iswin = attackResultInfo.getStarReached() > 0;

        // Stays an empty TreasureLoot unless the special building checked below exists and is
        // found destroyed.
        TreasureLoot treasureLoot = new TreasureLoot();

        // Treasure is computed only when the defender's game info has this building, the actor map
        // for its type exists, and the building's actor is in the dead state.
        if (WorldScreen.instance.gameInfo.boomiBuilding != null) {
            Long id = WorldScreen.instance.gameInfo.boomiBuilding.getId();
            int boomitype = WorldScreen.instance.gameInfo.boomiBuilding.getType();
            Map<Long, BaseObjectActor> boomiMap = WorldScreen.instance.gamePlayInfo.mapTypes.get(boomitype);
            if (boomiMap != null) {
                BaseObjectActor boomiBuilding = boomiMap.get(id);
                if (boomiBuilding.statusEnum == StatusEnum.inDead) {
                    // The treasure depends on the destruction percent, the win flag, the level's
                    // treasure bonus, the attacker's resources and the defender's gained cups.
                    treasureLoot = AttackUtil.calcTreasureLoot(attackResultInfo.getPercent(), iswin,
                            currentBounceLvl.getTreasureBounce(),
                            currentScreen.attackerModel.getResource(),
                            WorldScreen.instance.gameInfo.userInfo.getGainCup());
                }
            }


        }

        // These maps are cleared after the reply data has been built from them, just as in
        // onReleaseEvents.
        attackResultInfo.getIdToDropTroopOut().clear();
        attackResultInfo.getIdToDropTroopVillage().clear();
        attackResultInfo.getIdToTroopState().clear();
        attackResultInfo.getIdToDropEffect().clear();

        // One map per maker category, keyed by target id and holding the value reported for that
        // target. They are passed separately into the end request.
        LongMap<Integer> foodMakerLootedValue = new LongMap<Integer>();
        LongMap<Integer> woodMakerLootedValue = new LongMap<Integer>();
        LongMap<Integer> stoneMakerLootedValue = new LongMap<Integer>();
        LongMap<Integer> ironMakerLootedValue = new LongMap<Integer>();
        LongMap<Integer> elixirMakerLootedValue = new LongMap<Integer>();

        // Target states with a null value are skipped, and codes other than the five listed are
        // ignored. If an id appears twice under the same code, the later value replaces the
        // earlier one.
        for (TargetStateData targetStateData : eventsData.getTargetStates()) {
            if (targetStateData.v != null) {
                switch (targetStateData.c) {
                    case 2:
                        foodMakerLootedValue.put(targetStateData.id, targetStateData.v);
                        break;
                    case 4:
                        woodMakerLootedValue.put(targetStateData.id, targetStateData.v);
                        break;
                    case 13:
                        stoneMakerLootedValue.put(targetStateData.id, targetStateData.v);
                        break;
                    case 19:
                        ironMakerLootedValue.put(targetStateData.id, targetStateData.v);
                        break;
                    case 24:
                        elixirMakerLootedValue.put(targetStateData.id, targetStateData.v);
                        break;
                }
            }
        }

        // A loss leaves the bonus as an empty LootData. Only a win with at least one star computes
        // it from the attacker's resources and the bonus level.
        LootData bonus = new LootData();

        if (iswin) {
            bonus = AttackUtil.calcAttackBounce(currentScreen.attackerModel.getResource(), currentBounceLvl);
        }

        // The end request bundles the duration, the counters, the per-maker looted values, the
        // loot data from the events, the local treasure and the bonus.
        final AttackEventRequest request = AttackUtil.makeEndRequestFor(attackResultInfo.getAttackId(),
                attackResultInfo.getEndMills() - attackResultInfo.getStartMills(),
                attackResultInfo.getPercent(), attackResultInfo.isThIsDestroyed(),
                attackResultInfo.isClanFlagUsed(), zipped, attackResultInfo.getDroppedTroopsCount(),
                attackResultInfo.getDestroyBuildingCount(), attackResultInfo.getDeadAttackerTroopsCount(),
                attackResultInfo.getDeadDefenderTroopsCount(), attackResultInfo.getDeadClanDefenderCount(),
                attackResultInfo.getIdToRecoverPercent(), attackResultInfo.getMakerLootNewStartDate(),
                foodMakerLootedValue, woodMakerLootedValue, stoneMakerLootedValue,
                ironMakerLootedValue, elixirMakerLootedValue,
                eventsData.getLootData(), treasureLoot, bonus);
        // Taken once, before any retry. The delay in showAttackResult is therefore measured from
        // the first attempt.
        final long callTime = TimeUtil.currentTimeMillis();

        // Final copies so the anonymous callbacks below can capture the computed treasure and
        // bonus.
        final TreasureLoot finalTreasureLoot = treasureLoot;
        final LootData finalBonus = bonus;

        // Self tests and replays make no server call. They get a result with zero diamond, salt,
        // skin and wool, plus zero gained or lost cups depending on the outcome.
        if (attackType.equals(ScreenModeEnum.attackSelfTest) ||
                attackType.equals(ScreenModeEnum.attackReplayShabikhon)) {
            // This local result is passed with an empty bonus, and showAttackResult applies
            // nothing for these two types.
            AttackResultInfoResponse result = new AttackResultInfoResponse();
            result.setDiamond(0);
            result.setSalt(0);
            result.setSkin(0);
            result.setWool(0);
            if (iswin) {
                result.setGainCup(0);
            } else {
                result.setLoseCup(0);
            }
            showAttackResult(result, callTime, new LootData(), false, attackType);
            // Ending a self test restores the game info saved before the test and clears the saved
            // copy.
            if (attackType == ScreenModeEnum.attackSelfTest) {
                LoadStage.gameInfo = LoadStage.beforeTestGameInfo;
                LoadStage.beforeTestGameInfo = null;
            }
        } else if (attackType.equals(ScreenModeEnum.attackShabikhon) ||
                attackType.equals(ScreenModeEnum.attackTournament) ||
                attackType.equals(ScreenModeEnum.attackRevenge)) {
            // A one-element array so the callback can decrement it. A value of 1 allows exactly
            // one retry, so at most two result requests are sent.
            final int[] retryCount = {1};
            // The request is stored before sending. The success handler removes the stored copy
            // using the attack id, time and type.
            AttackUtil.saveAttack(request, attackType);

            // The runnable is invoked at once and holds a reference to itself, so a failed request
            // can be resent by running it again.
            new Runnable() {
                @Override
                public void run() {
                    // Set on every attempt. From the first attempt on, trySendEvent stops sending
                    // event batches.
                    endCall = true;
                    // Captured so the failure callback can rerun this same runnable.
                    final Runnable retryRunnable = this;
                    ICallbackService<AttackResultInfoResponse> callbackService = new ICallbackService<AttackResultInfoResponse>() {
                        @Override
                        public void successful(HttpStatus httpStatus, final AttackResultInfoResponse result) {
                            // The result is handled as a stage action, so the panel and the local
                            // updates run during the stage's next act rather than inside the
                            // network callback.
                            addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // For a tournament, only the freeze value of the server result
                                    // is kept. Every other reward is set to zero, and the locally
                                    // recorded loot is cleared before the panel reads it.
                                    if (attackType == ScreenModeEnum.attackTournament) {
                                        AttackResultInfoResponse result_tur = new AttackResultInfoResponse();
                                        result_tur.setFreeze(result.getFreeze());
                                        result_tur.setDiamond(0);
                                        result_tur.setSalt(0);
                                        result_tur.setSkin(0);
                                        result_tur.setWool(0);
                                        if (iswin) {
                                            result_tur.setGainCup(0);
                                        } else {
                                            result_tur.setLoseCup(0);
                                        }
                                        // Zeroing these fields stops the panel and the apply calls
                                        // from using loot from the attack record in a tournament.
                                        attackResultInfo.loot_elixir = 0;
                                        attackResultInfo.loot_iron = 0;
                                        attackResultInfo.loot_stone = 0;
                                        attackResultInfo.loot_wood = 0;
                                        attackResultInfo.loot_food = 0;

                                        // A missing server bonus becomes an empty LootData, so
                                        // showAttackResult and changeResource never get null.
                                        if (result.getBonus() == null) {
                                            result.setBonus(new LootData());
                                        }
                                        // The server's bonus is used here, not the locally
                                        // computed finalBonus.
                                        showAttackResult(result_tur, callTime, result.getBonus(), true, attackType);
                                    } else {
                                        // For other attack types, the locally computed treasure is
                                        // added to the server's counts. For example, 5 server
                                        // diamonds plus 2 local ones show as 7.
                                        result.setDiamond(result.getDiamond() + finalTreasureLoot.getDiamond());
                                        result.setSalt(result.getSalt() + finalTreasureLoot.getSalt());
                                        result.setSkin(result.getSkin() + finalTreasureLoot.getSkin());
                                        result.setWool(result.getWool() + finalTreasureLoot.getWool());
                                        showAttackResult(result, callTime, finalBonus, true, attackType);
                                    }
                                }
                            }));
                            // The saved copy is removed as soon as the response arrives, before
                            // the queued action has run.
                            AttackUtil.removeSaved(request.getAttackId(), request.getTime(), attackType);
                        }

                        @Override
                        public void failed(GeneralException exception, String msg) {
                            // The queue task is finished before any retry, so the resend goes
                            // through a freed queue.
                            HttpServiceQueue.getInstance().finishTask();
                            // Code 6008 is never retried and goes straight to the default handler.
                            // Other codes are retried only for the same network conditions used in
                            // trySendEvent.
                            if (exception.getExceptionCode() != 6008) {
                                if ((exception.getHttpCode() != null && (exception.getHttpCode() == -1 || exception.getHttpCode() == 503 || exception.getHttpCode() == 404)) ||
                                        (exception.getCause() instanceof SocketTimeoutException) ||
                                        (exception.getMessage() != null && (exception.getMessage().startsWith("Connection timed out: connect")
                                                || exception.getMessage().startsWith("TIME OUT")
                                                || exception.getMessage().startsWith("Network is unreachable")
                                                || exception.getMessage().startsWith("failed to connect")))) {
                                    // While a retry remains, the count is decremented and the
                                    // whole request is resent. The return skips the default
                                    // failure handler.
                                    if (retryCount[0] > 0) {
                                        retryCount[0]--;
                                        retryRunnable.run();
                                        return;
                                    }
                                }
                            }
                            // Reached when there is no retry left or the error is not
                            // network-type. The default handler receives the failure.
                            DefaultICallbackService.getInstance().failed(exception, msg);
                        }
                    };
                    // Tournament and ordinary results come from different endpoints with the same
                    // request and callback.
                    if (attackType == ScreenModeEnum.attackTournament) {
                        GameService.getTournamentAttackResultInfo(request, callbackService);
                    } else {
                        GameService.getAttackResultInfo(request, callbackService);
                    }
                }
            }.run();
        }
    }

    /**
     * Restores full strength to the elder and the king in the player's game info, skipping either
     * one when it is null.
     */
    private void refreshHeroStrength() {
        if (LoadStage.gameInfo.elder != null) {
            LoadStage.gameInfo.elder.getEntity().setStrengthPercent(100);
        }
        if (LoadStage.gameInfo.king != null) {
            LoadStage.gameInfo.king.getEntity().setStrengthPercent(100);
        }
    }

    /**
     * Rearms each active trap of the interface actor that is below full strength. Its status goes
     * back to defence and its strength to 100.
     */
    private void refreshTraps() {
        for (TrapBuildingActor trap : normalModeShabikhon.activeTrap) {
            // Traps already at 100 keep their current status.
            if (trap.attackModel.getEntity().getStrengthPercent() < 100) {
                trap.statusEnum = StatusEnum.inDefence;
                trap.setStrengthPercent(100);
            }
        }
    }

    /**
     * Disposes the stage itself, then the notification and resource-display helpers it created.
     */
    @Override
    public void dispose() {
        super.dispose();
        basicNotification.dispose();
        showResource.dispose();
    }
}
