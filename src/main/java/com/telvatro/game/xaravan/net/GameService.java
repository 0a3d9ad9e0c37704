/*
 * Static client API that turns each typed game request into a call to a named server service, with
 * the decoded result delivered to an ICallbackService. Every call goes through the
 * HttpServiceQueue singleton. Requests that only read data or that cannot conflict are handed to
 * the queue's execute at once. Requests that change resources, troops, buildings, clans or cards
 * are wrapped in a WaitingService whose checkCall sends the request only when none of a chosen set
 * of conflicting services is running or queued ahead of it, so those changes reach the server one
 * at a time in queue order. A small socket path (doSocketCall, makeSocketRequest) sends an event,
 * listens once for the reply and gives up after five seconds, and makeException turns any failure
 * into a GeneralException for the callbacks.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.net.HttpStatus;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.models.AchievePrizeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AssignCampDefenderRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackReplyResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackStartRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AutoLoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.BalanceResourceRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyCardRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyResourceRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.CancelMakeTroopRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ChangePasswordRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.CheatReportRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EndAttackWaitRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EndAttackWaitResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ErrorLogRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.HeroStateRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginWithGoogleRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.MedalResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.NikNameRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseAllRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReleaseResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ReportUserRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.RevengeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ShieldRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ShieldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SignUpRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SolderMakeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SyncWithGoogleRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.SyncWithUsernameRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UnfinishedAttacksResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeListRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanAdeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanDetialsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.AcceptClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ChangeClanMembershipRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonateRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonateResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanDonatesRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.JoinClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.KillClanSoldierRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.KillSoldierRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.NewsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.UpdateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.AddTicketRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.AppliedItemResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.ApplyPackageRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.ItemCheckPaymentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RegisterBuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RegisterItemRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.RemoveTicketRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TicketRewardModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.TransactionVerifyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.payment.UserTicketResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.CreateTournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.GroupDetailResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.GroupDetailsRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.JoinTournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.MatchMapRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentListResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentSummaryResponse;
import com.telvatro.game.xaravan.net.socket.Emitter;
import com.telvatro.game.xaravan.net.socket.SocketProvider;
import com.telvatro.game.xaravan.remote.card.ClanStarChallengeRequest;
import com.telvatro.game.xaravan.remote.card.DrawCardResponse;
import com.telvatro.game.xaravan.remote.card.PlaceCardRequest;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.versioning.VersionInfo;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Holds no instance state; all methods are static, and the only shared state is the queue
 * singleton that they all reach through getHttpServiceQueue.
 */
public class GameService {

    /**
     * Every method below goes through this one instance, which is why one method's WaitingService
     * can see requests queued or running from another method and wait for them.
     */
    public static HttpServiceQueue getHttpServiceQueue() {
        return HttpServiceQueue.getInstance();
    }

    /**
     * Sends an empty Object as the body. Like errorLog, it calls the queue's underlying
     * HttpService directly instead of the queue's own execute, so it does not take the path the
     * other requests take.
     */
    public static void getversion(ICallbackService<VersionInfo> callback) {
        getHttpServiceQueue().getHttpService().execute(ServiceName.getversion.getValue(), new Object(), callback, VersionInfo.class, false);
    }

    /**
     * Error reports also go straight to the underlying HttpService rather than through the queue's
     * execute.
     */
    public static void errorLog(ErrorLogRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().getHttpService().execute(ServiceName.errorlog.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * Sent at once with no conflict checks; the LoginResponse is the result that signup,
     * loginWithGoogle and syncWithUserName also return.
     */
    public static void login(LoginRequest loginRequest, ICallbackService<LoginResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.login.getValue(), loginRequest, callback, LoginResponse.class, false);
    }

    /**
     * Session-based login: the session request yields an AutoLoginResponse rather than a
     * LoginResponse.
     */
    public static void loginSession(SessionRequest sessionRequest, ICallbackService<AutoLoginResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.loginsession.getValue(), sessionRequest, callback, AutoLoginResponse.class, false);
    }

    /**
     * Asks the server for attacks left unfinished for this session, sent at once without waiting
     * on other requests.
     */
    public static void getSuspendAttack(SessionRequest sessionRequest, ICallbackService<UnfinishedAttacksResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getSuspendAttack.getValue(), sessionRequest, callback, UnfinishedAttacksResponse.class, false);
    }

    /**
     * Uses the four-argument execute overload, without the trailing boolean flag that most calls
     * here pass.
     */
    public static void getAttackReplyData(SessionRequest sessionRequest, ICallbackService<AttackReplyResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getAttackReplyData.getValue(), sessionRequest, callback, AttackReplyResponse.class);
    }

    /**
     * Uses the overload with an explicit "POST" method and a progress listener, and asks for the
     * raw String body; getAllUserData has the same shape.
     */
    public static void getCatalog(SessionRequest sessionRequest, HttpService.ProgressChangeListener listener, ICallbackService<String> callback) {
        getHttpServiceQueue().execute("POST", ServiceName.getCatalog.getValue(), sessionRequest, callback, String.class, listener, true);
    }

    /**
     * True while a forceFinish or doFreePool request is running or queued ahead of the given
     * waiting service. makeSoldier, cancelMakeTroop and buyTotem check this so they are not sent
     * while one of those two requests is still pending.
     */
    private static boolean isObjectActorStateChanging(WaitingService thisWaitingService) {
        return getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.forceFinish) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.doFreePool);
    }

    /**
     * Camp-state gate used by the troop, donate and pool requests. Most entries count a request
     * that is running or queued ahead, but killSoldier and killSoldierList count only while still
     * queued ahead. For example, when killSoldier calls this from its own checkCall, an earlier
     * killSoldier that is still queued holds it back, while one that has already been sent does
     * not.
     */
    private static boolean isCampStateChanging(WaitingService thisWaitingService) {
        return getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.makeSoldier) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.removeSoldier) ||
                getHttpServiceQueue().isWaitingBeforeThis(thisWaitingService, ServiceName.killSoldier) ||
                getHttpServiceQueue().isWaitingBeforeThis(thisWaitingService, ServiceName.killSoldierList) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.donate) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.freeSoldierPool) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.forceFinish) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.doFreePool);
    }

    /**
     * Queues a troop-building request behind any pending resource, camp or building-state change.
     * makeSoldier belongs to both the resource and the camp sets, so a second makeSoldier waits
     * for an earlier one that is still running or queued.
     */
    public static void makeSoldier(SolderMakeRequest solderMakeRequest, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.makeSoldier) {
            @Override
            protected void checkCall() {
                // All three gates must be clear; if any is true, checkCall returns without sending
                // and the wait entry stays registered.
                if (!(isResourceStateChanging(this) ||
                        isCampStateChanging(this) || isObjectActorStateChanging(this))) {
                    getHttpServiceQueue().execute(ServiceName.makeSoldier.getValue(), solderMakeRequest, callback, Boolean.class, false);
                    // Removing the entry once the request is handed to execute stops a later
                    // checkCall on this same object from sending the request a second time.
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        // Nothing goes to the server here; the request is sent only from checkCall once its
        // conditions are clear.
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Uses the same three gates as makeSoldier under the removeSoldier name. removeSoldier is in
     * both the resource and the camp sets, so overlapping cancels are sent one after another.
     */
    public static void cancelMakeTroop(CancelMakeTroopRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.removeSoldier) {
            @Override
            protected void checkCall() {
                // Any pending resource, camp or building-state change keeps the cancel in the wait
                // list.
                if (!(isResourceStateChanging(this) || isCampStateChanging(this) || isObjectActorStateChanging(this))) {
                    getHttpServiceQueue().execute(ServiceName.removeSoldier.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Waits only on the resource set. getAchievementPrize is itself in that set, so prize claims
     * made close together are sent in queue order, one after the previous one finishes.
     */
    public static void getAchievementPrize(AchievePrizeRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.getAchievementPrize) {
            @Override
            protected void checkCall() {
                if (!isResourceStateChanging(this)) {
                    getHttpServiceQueue().execute(ServiceName.getAchievementPrize.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Waits only on the camp set, which contains freeSoldierPool, so repeated pool frees are sent
     * in order. getMatch waits on this service before looking for an opponent.
     */
    public static void freeSoldierPool(EntityIdRequest entityIdRequest, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.freeSoldierPool) {
            @Override
            protected void checkCall() {
                if (!(isCampStateChanging(this))) {
                    getHttpServiceQueue().execute(ServiceName.freeSoldierPool.getValue(), entityIdRequest, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Waits for any upgrade, upgradeList or buy that is running or queued ahead, and not for the
     * full resource set. doFreePool is in turn one of the two services that
     * isObjectActorStateChanging watches.
     */
    public static void doFreePoll(EntityIdRequest entityIdRequest, ICallbackService<Boolean> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.doFreePool) {
            @Override
            protected void checkCall() {
                // Upgrades and purchases queued before this free-pool request finish first, so the
                // server sees them in the order they were queued.
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.upgrade)
                        || getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.upgradeList)
                        || getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buy);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.doFreePool.getValue(), entityIdRequest, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    public static void addNikName(NikNameRequest nikNameRequest, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.addNikName.getValue(), nikNameRequest, callback, Boolean.class, false);
    }

    public static void changeNikName(NikNameRequest nikNameRequest, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.changeNikName.getValue(), nikNameRequest, callback, Boolean.class, false);
    }

    public static void signup(SignUpRequest signUpRequest, ICallbackService<LoginResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.signup.getValue(), signUpRequest, callback, LoginResponse.class, false);
    }

    public static void changePassword(ChangePasswordRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.changePassword.getValue(), request, callback, Boolean.class, false);
    }

    public static void getStatus(LoginResponse loginResponse, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.getstatus.getValue(), loginResponse, callback, Boolean.class);
    }

    public static void logOut(SessionRequest sessionRequest, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.logout.getValue(), sessionRequest, callback, Boolean.class);
    }

    /**
     * With isQueue true the move waits behind any buy or buyTotem still pending, so a freshly
     * bought object is placed on the server before it is moved. With isQueue false it is sent at
     * once with no checks, and the caller takes on that ordering.
     */
    public static void move(MoveObjectRequest moveObjectRequest, ICallbackService<Boolean> callback, boolean isQueue) {
        if (isQueue) {
            WaitingService runnable = new WaitingService(ServiceName.move) {
                @Override
                protected void checkCall() {
                    // Only purchases are checked; other pending changes such as upgrades do not
                    // hold a move back.
                    boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buy)
                            || getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buyTotem);
                    if (!waiting) {
                        getHttpServiceQueue().execute(ServiceName.move.getValue(), moveObjectRequest, callback, Boolean.class, false);
                        HttpServiceQueue.getInstance().removeWaitService(this);
                    }
                }
            };
            getHttpServiceQueue().addWaitService(runnable);
        } else {
            // Direct path used when the caller does not want the move ordered behind purchases.
            getHttpServiceQueue().execute(ServiceName.move.getValue(), moveObjectRequest, callback, Boolean.class, false);
        }
    }

    /**
     * Waits on the resource set, which includes removePrize, so prize removals are sent in queue
     * order behind any resource change.
     */
    public static void removePrize(EntityIdRequest removePrizeRequest, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.removePrize) {
            @Override
            protected void checkCall() {
                if (!isResourceStateChanging(this)) {
                    getHttpServiceQueue().execute(ServiceName.removePrize.getValue(), removePrizeRequest, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Finding an opponent waits only for a pending freeSoldierPool. Its service name,
     * findOpponentForRaid, is what attackStart waits on.
     */
    public static void getMatch(SessionRequest sessionRequest, ICallbackService<UserGameData> callback) {
        WaitingService runnable = new WaitingService(ServiceName.findOpponentForRaid) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.freeSoldierPool);
                if (!waiting) {
                    // Uses the four-argument execute overload and asks for a UserGameData body
                    // describing the opponent.
                    getHttpServiceQueue().execute(ServiceName.findOpponentForRaid.getValue(), sessionRequest, callback, UserGameData.class);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Sent only after no findOpponentForRaid and no earlier ATTACK_START is running or queued
     * ahead, so the attack start reaches the server after the match request and after any previous
     * start.
     */
    public static void attackStart(AttackStartRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.ATTACK_START) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.findOpponentForRaid)
                        || getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.ATTACK_START);
                if (!waiting) {
                    // Passes true as the last flag, as the progress-listener calls and
                    // getequivalent also do.
                    getHttpServiceQueue().execute(ServiceName.ATTACK_START.getValue(), request, callback, Boolean.class, true);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Equivalent-value lookup that waits for buy, buyResource, changeNikName, createClan and
     * upgrade, each of which can change what the player holds.
     */
    public static void getequivalent(BalanceResourceRequest request, ICallbackService<Integer> callback) {
        WaitingService runnable = new WaitingService(ServiceName.getequivalent) {
            @Override
            protected void checkCall() {

                // These five services are checked directly here rather than through
                // isResourceStateChanging, so a pending release or recover does not hold this
                // lookup back.
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buy) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buyResource) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.changeNikName) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.createClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.upgrade);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.getequivalent.getValue(), request, callback, Integer.class, true);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    public static void getMedal(SessionRequest request, ICallbackService<MedalResponse> callback) {
        // Medal data is read with no conflict checks.
        getHttpServiceQueue().execute(ServiceName.getmedal.getValue(), request, callback, MedalResponse.class, false);
    }

    /**
     * Sent at once; the Integer result is whatever count the server returns.
     */
    public static void consiumMedal(SessionRequest request, ICallbackService<Integer> callback) {
        getHttpServiceQueue().execute(ServiceName.consiumMedal.getValue(), request, callback, Integer.class, false);
    }

    /**
     * Passes 20000 as an extra final argument, where most calls here pass none.
     * sendTournamentAttackEvents uses the same value.
     */
    public static void sendAttackEvents(AttackEventRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.ATTACK_EVENT.getValue(), request, callback, Boolean.class, false, 20000);
    }

    /**
     * Sends an AttackEventRequest but asks for an AttackResultInfoResponse, with the flag true and
     * 15000 as the extra final argument, matching getTournamentAttackResultInfo.
     */
    public static void getAttackResultInfo(AttackEventRequest request, ICallbackService<AttackResultInfoResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.ATTACK_EVENT.getValue(), request, callback, AttackResultInfoResponse.class, true, 15000);
    }

    /**
     * Reporting requests are sent at once and only report success as a Boolean.
     */
    public static void sendAttackCheatReport(CheatReportRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.sendAttackCheatReport.getValue(), request, callback, Boolean.class, false);
    }

    public static void sendUserViolationReport(ReportUserRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.sendUserViolationReport.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * A purchase is sent only when three conditions hold: no resource change is pending ahead of
     * it, no buy is currently running, and no upgrade is running or queued ahead.
     */
    public static void buy(BuyRequest buyRequest, ICallbackService<Long> callback) {
        WaitingService runnable = new WaitingService(ServiceName.buy) {
            @Override
            protected void checkCall() {
                // The runningCount check blocks this buy while any buy is in flight, whatever its
                // position in the queue. A buy queued after this one but already sent still blocks
                // it, which the position-based checks alone would not catch.
                if (!(isResourceStateChanging(this)) && getHttpServiceQueue().runningCount(ServiceName.buy.getValue()) <= 0
                        && !getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.upgrade)) {
                    getHttpServiceQueue().execute(ServiceName.buy.getValue(), buyRequest, callback, Long.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Totem purchases wait only for a pending forceFinish or doFreePool and ignore the resource
     * set; move waits for this service.
     */
    public static void buyTotem(BuyRequest buyRequest, ICallbackService<Long> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.buyTotem) {
            @Override
            protected void checkCall() {
                if (!(isObjectActorStateChanging(this))) {
                    // Uses the four-argument execute overload; the Long result has the same type
                    // that buy returns.
                    getHttpServiceQueue().execute(ServiceName.buyTotem.getValue(), buyRequest, callback, Long.class);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * Totem removal is sent at once with no waiting.
     */
    public static void removeTotem(EntityIdRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.removetotem.getValue(), request, callback, Boolean.class);
    }

    /**
     * Recovery waits on the resource set, which includes recover, so repeated recoveries are sent
     * in order behind any other resource change.
     */
    public static void recover(RecoverRequest request, ICallbackService<Boolean> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.recover) {
            @Override
            protected void checkCall() {
                if (!isResourceStateChanging(this)) {
                    getHttpServiceQueue().execute(ServiceName.recover.getValue(), request, callback, Boolean.class);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * Same POST-with-progress shape as getCatalog, but the body is decoded into UserGameData.
     */
    public static void getAllUserData(SessionRequest sessionRequest, HttpService.ProgressChangeListener listener, ICallbackService<UserGameData> callback) {
        getHttpServiceQueue().execute("POST", ServiceName.getAllUserData.getValue(), sessionRequest, callback, UserGameData.class, listener, true);
    }

    /**
     * Collecting one resource waits for every pending change in the resource set, including
     * earlier release and releaseAll requests, so collections stay ordered.
     */
    public static void releaseResource(ReleaseRequest releaseRequest, ICallbackService<ReleaseResponse> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.release) {
            @Override
            protected void checkCall() {
                if (!(isResourceStateChanging(this))) {
                    getHttpServiceQueue().execute(ServiceName.release.getValue(), releaseRequest, callback, ReleaseResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * Collect-all uses the same gate as a single release and returns the same ReleaseResponse
     * type.
     */
    public static void releaseAllResource(ReleaseAllRequest releaseRequest, ICallbackService<ReleaseResponse> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.releaseAll) {
            @Override
            protected void checkCall() {
                if (!(isResourceStateChanging(this))) {
                    getHttpServiceQueue().execute(ServiceName.releaseAll.getValue(), releaseRequest, callback, ReleaseResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * True when any of the thirteen services listed below is running or queued ahead of the given
     * waiting service. For example, if buy is queued first and recover second, the recover check
     * sees buy before it and defers until buy has left both the queue and the running state.
     */
    private static boolean isResourceStateChanging(WaitingService thisWaitingService) {
        return getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.release) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.releaseAll) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.makeSoldier) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.removeSoldier) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.buyResource) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.buy) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.recover) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.upgrade) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.upgradeList) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.cancelUpgrade) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.createClan) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.removePrize) ||
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(thisWaitingService, ServiceName.getAchievementPrize);
    }

    /**
     * An upgrade waits for an optional caller hook plus the resource set and doFreePool. A null
     * checkWaiting adds no extra gate. release, releaseAll and getAchievementPrize are also in the
     * resource set, so doFreePool is the one gate added beyond that set and the hook.
     */
    public static void upgrade(WaitingService.ICheckWaiting checkWaiting, UpgradeRequest upgradeRequest, ICallbackService<String> callback) {
        WaitingService runnable = new WaitingService(ServiceName.upgrade) {
            @Override
            protected void checkCall() {
                // The hook is asked first; if it returns true the queue checks are skipped for
                // this pass and the upgrade stays waiting.
                boolean waiting = (checkWaiting != null && checkWaiting.mustWait()) ||
                        isResourceStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.releaseAll) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.release) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.getAchievementPrize) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.doFreePool);
                if (!waiting) {
                    // The String result is passed to the callback as the server returns it.
                    getHttpServiceQueue().execute(ServiceName.upgrade.getValue(), upgradeRequest, callback, String.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Multi-building upgrade with exactly the same gates as upgrade, answered with a Boolean
     * instead of a String.
     */
    public static void upgradeList(WaitingService.ICheckWaiting checkWaiting, UpgradeListRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.upgradeList) {
            @Override
            protected void checkCall() {
                boolean waiting = (checkWaiting != null && checkWaiting.mustWait()) ||
                        isResourceStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.releaseAll) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.release) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.getAchievementPrize) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.doFreePool);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.upgradeList.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Buying resources waits on the resource set and also on verifyBuyPkg and applyPkg. Those two
     * services are sent by paymentDoVerifyTransaction and paymentApplyPackage for the Bazar
     * market.
     */
    public static void buyResource(BuyResourceRequest buyResourceRequest, ICallbackService<GoldResponse> callback) {
        WaitingService runnable = new WaitingService(ServiceName.buyResource) {
            @Override
            protected void checkCall() {
                boolean waiting = isResourceStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.verifyBuyPkg) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.applyPkg);
                if (!waiting) {
                    // HttpServiceQueue.getInstance() here is the same singleton that
                    // getHttpServiceQueue returns.
                    HttpServiceQueue.getInstance().execute(ServiceName.buyResource.getValue(), buyResourceRequest, callback, GoldResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Finishing a build or upgrade early. baseObjectActor must not be null, because every
     * checkCall reads its isWaitingForUpgradeResponse field; while that flag is set, the request
     * stays queued.
     */
    public static void forceFinish(BaseObjectActor baseObjectActor, EntityIdRequest request, ICallbackService<GoldResponse> callback) {
        WaitingService runnable = new WaitingService(ServiceName.forceFinish) {
            @Override
            protected void checkCall() {
                // The camp set already covers makeSoldier, removeSoldier and forceFinish, so
                // earlier forceFinish requests go out first. upgradeList, getAchievementPrize,
                // buyResource and the two payment services are the gates added beyond that set.
                boolean waiting = baseObjectActor.isWaitingForUpgradeResponse || isCampStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.makeSoldier) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.removeSoldier) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.upgradeList) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.getAchievementPrize) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.buyResource) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.verifyBuyPkg) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.applyPkg);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.forceFinish.getValue(), request, callback, GoldResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Ending attack waits early only holds back for a pending prize claim or package verification
     * or application, not for the resource or camp sets.
     */
    public static void forceFinishWaits(EndAttackWaitRequest request, ICallbackService<EndAttackWaitResponse> callback) {
        WaitingService runnable = new WaitingService(ServiceName.forceFinishWaits) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.getAchievementPrize) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.verifyBuyPkg) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.applyPkg);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.forceFinishWaits.getValue(), request, callback, EndAttackWaitResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Cancelling an upgrade is gated only by the actor's own flag, with no queue check, so it can
     * be sent while other services are pending. The actor must not be null.
     */
    public static void cancelUpgrade(BaseObjectActor baseObjectActor, EntityIdRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.cancelUpgrade) {
            @Override
            protected void checkCall() {
                boolean waiting = baseObjectActor.isWaitingForUpgradeResponse;
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.cancelUpgrade.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Clan creation waits on the resource set, which includes createClan itself, and also on
     * doFreePool and forceFinish.
     */
    public static void createClan(CreateClanRequest request, ICallbackService<CreateClanResponse> callback) {
        WaitingService runnable = new WaitingService(ServiceName.createClan) {
            @Override
            protected void checkCall() {
                boolean waiting = isResourceStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.doFreePool) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.forceFinish);
                getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.leftClan);
                // Only the waiting value computed just above decides whether the request is sent.
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.createClan.getValue(), request, callback, CreateClanResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * News is read with no waiting.
     */
    public static void getNews(NewsRequest request, ICallbackService<NewsResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getnews.getValue(), request, callback, NewsResponse.class, false);
    }

    /**
     * Clan updates are serialized behind clan creation, earlier updates and member promote, demote
     * or kick requests. The last three are sent directly, so a gate only sees them while they are
     * running.
     */
    public static void updateClan(UpdateClanRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.updateClan) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.createClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.updateClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.promoteClanMember) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.demoteClanMember) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.kickOutClanMember);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.updateClan.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Search, join, accept and info requests below go out at once through the queue.
     */
    public static void searchClan(SearchClanRequest request, ICallbackService<SearchClanResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.searchClan.getValue(), request, callback, SearchClanResponse.class, false);
    }

    public static void joinClan(JoinClanRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.joinClan.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * Leaving a clan waits while a join or clan creation is running or queued ahead, so the server
     * sees the membership changes in the order they were made.
     */
    public static void leftClan(SessionRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.leftClan) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.joinClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.createClan);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.leftClan.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    public static void acceptClanRequest(AcceptClanRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.acceptClanRequest.getValue(), request, callback, Boolean.class, false);
    }

    public static void clanInfo(ClanInfoRequest request, ICallbackService<ClanInfoResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.clanInfo.getValue(), request, callback, ClanInfoResponse.class, false);
    }

    /**
     * Returns only a Boolean; clanRequestAndGetId sends the same kind of request but returns a
     * ClanRequestResponse.
     */
    public static void clanRequest(ClanRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.clanRequest.getValue(), request, callback, Boolean.class, false);
    }

    public static void clanRequestAndGetId(ClanRequest request, ICallbackService<ClanRequestResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.clanRequestAndGetId.getValue(), request, callback, ClanRequestResponse.class, false);
    }

    public static void getClanRequests(SessionRequest request, ICallbackService<ClanRequestsResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getClanRequests.getValue(), request, callback, ClanRequestsResponse.class, false);
    }

    public static void getClanDonates(ClanDonatesRequest request, ICallbackService<ClanDonateResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getClanDonates.getValue(), request, callback, ClanDonateResponse.class, false);
    }

    /**
     * Donations wait on the camp set, which includes donate, so donations go out one at a time,
     * and also on a pending clan creation or join.
     */
    public static void donate(ClanDonateRequest request, ICallbackService<Boolean> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.donate) {
            @Override
            protected void checkCall() {
                boolean waiting = isCampStateChanging(this) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.createClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.joinClan);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.donate.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * Waits for a pending join or clan creation and for any earlier killClanSoldier, so these
     * requests are sent one at a time.
     */
    public static void killClanSoldier(KillClanSoldierRequest request, ICallbackService<Boolean> callback) {
        WaitingService waitingService = new WaitingService(ServiceName.killClanSoldier) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.joinClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.createClan) ||
                        getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.killClanSoldier);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.killClanSoldier.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(waitingService);
    }

    /**
     * Membership changes are sent at once; updateClan waits for these three services.
     */
    public static void kickOutClanMember(ChangeClanMembershipRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.kickOutClanMember.getValue(), request, callback, Boolean.class, false);
    }

    public static void promoteClanMember(ChangeClanMembershipRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.promoteClanMember.getValue(), request, callback, Boolean.class, false);
    }

    public static void demoteClanMember(ChangeClanMembershipRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.demoteClanMember.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * Assigning camp defenders goes out at once to the soldiercamporder service.
     */
    public static void assignCampDefenders(AssignCampDefenderRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.soldiercamporder.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * Ranking and history reads below are plain queue calls with no waiting.
     */
    public static void getTopRank(TopRankRequest request, ICallbackService<TopRankResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getTopRank.getValue(), request, callback, TopRankResponse.class, false);
    }

    public static void getLeague(SessionRequest request, ICallbackService<TopRankResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getLeague.getValue(), request, callback, TopRankResponse.class, false);
    }

    public static void getUserInRank(TopRankRequest request, ICallbackService<TopRankResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getUserInRank.getValue(), request, callback, TopRankResponse.class, false);
    }

    public static void getAttackHistory(SessionRequest request, ICallbackService<FightHistoryResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getAttackHistory.getValue(), request, callback, FightHistoryResponse.class, false);
    }

    public static void getDefenceHistory(SessionRequest request, ICallbackService<FightHistoryResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getDefenceHistory.getValue(), request, callback, FightHistoryResponse.class, false);
    }

    /**
     * Uses the four-argument overload and decodes the body as UserGameData, as revenge and
     * getTournamentMatchData also do.
     */
    public static void getUserData(UserDataRequest request, ICallbackService<UserGameData> callback) {
        getHttpServiceQueue().execute(ServiceName.getUserData.getValue(), request, callback, UserGameData.class);
    }

    public static void revenge(RevengeRequest request, ICallbackService<UserGameData> callback) {
        getHttpServiceQueue().execute(ServiceName.revenge.getValue(), request, callback, UserGameData.class);
    }

    /**
     * Ad plan reads and the ad gift claim are sent at once.
     */
    public static void getActivePlanAds(SessionRequest request, ICallbackService<PlanResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getActivePlanAds.getValue(), request, callback, PlanResponse.class, false);
    }

    public static void consiumGiftAds(PlanAdeRequest request, ICallbackService<Integer> callback) {
        getHttpServiceQueue().execute(ServiceName.consiumGiftAds.getValue(), request, callback, Integer.class, false);
    }

    public static void getPlanDetailAds(PlanAdeRequest request, ICallbackService<PlanDetialsResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getPlanDetailAds.getValue(), request, callback, PlanDetialsResponse.class, false);
    }

    /**
     * Camp-gated. Because isCampStateChanging counts killSoldier only while it is queued, an
     * earlier kill that is still queued delays this one, but one already sent does not.
     */
    public static void killSoldier(KillSoldierRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.killSoldier) {
            @Override
            protected void checkCall() {
                boolean waiting = isCampStateChanging(this);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.killSoldier.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Same gating as killSoldier under its own service name, which the camp set also counts only
     * while queued.
     */
    public static void killSoldierList(KillSoldierRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.killSoldierList) {
            @Override
            protected void checkCall() {
                boolean waiting = isCampStateChanging(this);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.killSoldierList.getValue(), request, callback, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    public static void paymentDoRegister(RegisterBuyRequest request, ICallbackService<String> callback) {
        // The transaction code is built locally; no server call is made.
        String transactionCode = "u" + UserData.getUserId() + "transID:" + TimeUtil.toUTCFromMinimalStr(new Date());
        // run() is called directly on the calling thread, so the callback gets HTTP 200 and the
        // code before paymentDoRegister returns.
        new Runnable() {
            @Override
            public void run() {
                callback.successful(new HttpStatus(HttpURLConnection.HTTP_OK), transactionCode);
            }
        }.run();
    }

    /**
     * The endpoint depends on the current market: Bazar uses verifyBuyPkg and iranApps uses
     * verifyBuyPkgIranApps. No other market leads to a request here.
     */
    public static void paymentDoVerifyTransaction(TransactionVerifyRequest request, ICallbackService<Boolean> callback) {
        if (MarketUtil.getCurrentMarket().equals(MarketUtil.Markets.Bazar)) {
            getHttpServiceQueue().execute(ServiceName.verifyBuyPkg.getValue(), request, callback, Boolean.class);
        } else if (MarketUtil.getCurrentMarket().equals(MarketUtil.Markets.iranApps)) {
            getHttpServiceQueue().execute(ServiceName.verifyBuyPkgIranApps.getValue(), request, callback, Boolean.class);
        }
    }

    /**
     * Market switch as in paymentDoVerifyTransaction. buyResource and forceFinish wait for the
     * Bazar applyPkg service.
     */
    public static void paymentApplyPackage(ApplyPackageRequest request, ICallbackService<Integer> callback) {
        if (MarketUtil.getCurrentMarket().equals(MarketUtil.Markets.Bazar)) {
            getHttpServiceQueue().execute(ServiceName.applyPkg.getValue(), request, callback, Integer.class);
        } else if (MarketUtil.getCurrentMarket().equals(MarketUtil.Markets.iranApps)) {
            getHttpServiceQueue().execute(ServiceName.applyPkgIranApps.getValue(), request, callback, Integer.class);
        }
    }

    /**
     * Item purchase registration and checks are sent at once through the queue.
     */
    public static void itemRegister(RegisterItemRequest request, ICallbackService<String> callback) {
        getHttpServiceQueue().execute(ServiceName.itemRegister.getValue(), request, callback, String.class, false);
    }

    public static void itemBuyCheck(ItemCheckPaymentRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.itemBuyCheck.getValue(), request, callback, Boolean.class, false);
    }

    public static void itemConsumeCheck(ItemCheckPaymentRequest request, ICallbackService<AppliedItemResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.itemConsumeCheck.getValue(), request, callback, AppliedItemResponse.class, false);
    }

    public static void itemFinishedCheck(SessionRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.itemFinishedCheck.getValue(), request, callback, Boolean.class, false);
    }

    /**
     * Ticket calls use the four-argument overload with no flag.
     */
    public static void getUserTickets(SessionRequest request, ICallbackService<UserTicketResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getUserTickets.getValue(), request, callback, UserTicketResponse.class);
    }

    public static void removeTicket(RemoveTicketRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.removeTicket.getValue(), request, callback, Boolean.class);
    }

    public static void addTicket(AddTicketRequest request, ICallbackService<TicketRewardModel> callback) {
        getHttpServiceQueue().execute(ServiceName.addTicket.getValue(), request, callback, TicketRewardModel.class);
    }

    /**
     * Tournament reads and joins below go out without waiting.
     */
    public static void getTournamentList(SessionRequest request, ICallbackService<TournamentListResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getTournamentList.getValue(), request, callback, TournamentListResponse.class, false);
    }

    public static void getTournamentDetail(GroupDetailsRequest request, ICallbackService<GroupDetailResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getTournamentGroup.getValue(), request, callback, GroupDetailResponse.class, false);
    }

    public static void getTournamentPrize(TournamentRequest request, ICallbackService<GoldResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getTournamentPrize.getValue(), request, callback, GoldResponse.class, false);
    }

    public static void getTournamentSummary(TournamentRequest request, ICallbackService<TournamentSummaryResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getTournamentSummary.getValue(), request, callback, TournamentSummaryResponse.class, false);
    }

    public static void createTournament(CreateTournamentRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.createTournament.getValue(), request, callback, Boolean.class, false);
    }

    public static void joinTournament(JoinTournamentRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.joinTournament.getValue(), request, callback, Boolean.class, false);
    }

    public static void getTournamentMatchData(MatchMapRequest request, ICallbackService<UserGameData> callback) {
        getHttpServiceQueue().execute(ServiceName.getTournamentMatchMap.getValue(), request, callback, UserGameData.class);
    }

    /**
     * Tournament counterpart of attackStart. It waits for a pending getTournamentMatchMap and for
     * any earlier attackStartTournament, so the start follows the map request.
     */
    public static void attackStartTournament(AttackStartRequest request, ICallbackService<Boolean> callback) {
        WaitingService runnable = new WaitingService(ServiceName.attackStartTournament) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.getTournamentMatchMap)
                        || getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, ServiceName.attackStartTournament);
                if (!waiting) {
                    getHttpServiceQueue().execute(ServiceName.attackStartTournament.getValue(), request, callback, Boolean.class, true);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Same extra 20000 argument as sendAttackEvents, sent to the tournament event service.
     */
    public static void sendTournamentAttackEvents(AttackEventRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.tournamentAttackEvents.getValue(), request, callback, Boolean.class, false, 20000);
    }

    /**
     * Tournament counterpart of getAttackResultInfo, with the same flag and the same 15000 value.
     */
    public static void getTournamentAttackResultInfo(AttackEventRequest request, ICallbackService<AttackResultInfoResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.tournamentAttackResultInfo.getValue(), request, callback, AttackResultInfoResponse.class, true, 15000);
    }

    /**
     * Google login returns the same LoginResponse as a username login.
     */
    public static void loginWithGoogle(LoginWithGoogleRequest signUpRequest, ICallbackService<LoginResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.loginWithGoogle.getValue(), signUpRequest, callback, LoginResponse.class, false);
    }

    public static void getActiveFestivals(SessionRequest sessionRequest, ICallbackService<FestivalResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.getActiveFestivals.getValue(), sessionRequest, callback, FestivalResponse.class, false);
    }

    /**
     * Account sync and username creation calls are sent at once.
     */
    public static void syncWithGoogle(SyncWithGoogleRequest syncRequest, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.syncWithGoogle.getValue(), syncRequest, callback, Boolean.class);
    }

    public static void syncWithUserName(SyncWithUsernameRequest request, ICallbackService<LoginResponse> callback) {
        getHttpServiceQueue().execute(ServiceName.syncWithUserName.getValue(), request, callback, LoginResponse.class, false);
    }

    public static void createUsernameForGoogleAccount(SyncWithUsernameRequest request, ICallbackService<Boolean> callback) {
        getHttpServiceQueue().execute(ServiceName.createUsernameForGoogleAccount.getValue(), request, callback, Boolean.class);
    }

    /**
     * Shield and card purchase requests go out without waiting.
     */
    public static void getShield(ShieldRequest shieldRequest, ICallbackService<ShieldResponse> callbackService) {
        getHttpServiceQueue().execute(ServiceName.shield.getValue(), shieldRequest, callbackService, ShieldResponse.class, false);
    }

    public static void buyCard(BuyCardRequest buyCardRequest, ICallbackService<DrawCardResponse> callbackService) {
        getHttpServiceQueue().execute(ServiceName.buyCard.getValue(), buyCardRequest, callbackService, DrawCardResponse.class, false);
    }

    public static void changeHeroState(HeroStateRequest request, ICallbackService<Boolean> callbackService) {
        getHttpServiceQueue().execute(ServiceName.changeHeroState.getValue(), request, callbackService, Boolean.class, false);
    }

    /**
     * Waits only for earlier requests of its own name, so award claims are sent one at a time in
     * queue order. The local serviceName is effectively final, which lets the anonymous class use
     * it.
     */
    public static void giveClanStarChallengeAwards(ClanStarChallengeRequest request, ICallbackService<DrawCardResponse> callbackService) {
        ServiceName serviceName = ServiceName.giveClanStarChallengeAwards;
        WaitingService runnable = new WaitingService(serviceName) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, serviceName);
                if (!waiting) {
                    getHttpServiceQueue().execute(serviceName.getValue(), request, callbackService, DrawCardResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Same one-at-a-time pattern as giveClanStarChallengeAwards, for the daily card.
     */
    public static void giveDailyCard(SessionRequest request, ICallbackService<DrawCardResponse> callbackService) {
        ServiceName serviceName = ServiceName.giveDailyCard;
        WaitingService runnable = new WaitingService(serviceName) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, serviceName);
                if (!waiting) {
                    getHttpServiceQueue().execute(serviceName.getValue(), request, callbackService, DrawCardResponse.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Card placements are also sent one at a time in queue order, with no check against other
     * services.
     */
    public static void setCartInto(PlaceCardRequest request, ICallbackService<Boolean> callbackService) {
        ServiceName serviceName = ServiceName.setCartInto;
        WaitingService runnable = new WaitingService(serviceName) {
            @Override
            protected void checkCall() {
                boolean waiting = getHttpServiceQueue().isRunningOrWaitingBeforeThis(this, serviceName);
                if (!waiting) {
                    getHttpServiceQueue().execute(serviceName.getValue(), request, callbackService, Boolean.class, false);
                    HttpServiceQueue.getInstance().removeWaitService(this);
                }
            }
        };
        getHttpServiceQueue().addWaitService(runnable);
    }

    /**
     * Drives one socket request from inside a waiting service's checkCall. The caller computes
     * waiting and keeps startTime, a one-element array, between calls, so the send time survives
     * from the call that sends to later calls that check the timeout. The request is sent on
     * serverEvent, and the reply is expected on clientEvent.
     */
    public static <RES> void doSocketCall(Class<RES> responseType, Long[] startTime, boolean waiting, WaitingService waitingService,
                                          ServiceName serviceName, String clientEvent,
                                          Object request, String serverEvent,
                                          ICallbackService<RES> callbackService) {
        // The reply handler drops the wait entry and passes the payload to the callback with
        // status 200.
        Emitter.Listener<RES> listener = new Emitter.Listener<RES>() {
            @Override
            public void call(RES args) {
                HttpServiceQueue.getInstance().removeWaitService(waitingService);
                callbackService.successful(new HttpStatus(HttpURLConnection.HTTP_OK), args);
            }
        };
        // When nothing blocks the request it is sent at once, and the send time is stored so later
        // calls can measure the timeout from it.
        if (!waiting) {
            startTime[0] = System.currentTimeMillis();
            try {
                makeSocketRequest(serviceName, clientEvent, request, serverEvent, responseType, listener);
                // The wait entry is removed right after sending, before any reply arrives.
                HttpServiceQueue.getInstance().removeWaitService(waitingService);
            } catch (Exception ex) {
                SocketProvider.getService().getEmitter().off(clientEvent, listener);
                HttpServiceQueue.getInstance().removeWaitService(waitingService);
                callbackService.failed(makeException(ex), serviceName.getValue());
            }
        } else if (startTime[0] != null && System.currentTimeMillis() > startTime[0] + 5000) {
            SocketProvider.getService().getEmitter().off(clientEvent, listener);
            HttpServiceQueue.getInstance().removeWaitService(waitingService);
            callbackService.failed(makeException(new IllegalStateException("TIME OUT")), serviceName.getValue());
        }
    }

    /**
     * Sends the request on serverEvent and then registers a one-time handler on clientEvent. Any
     * send failure is rethrown as IllegalStateException("failed to connect") with the original as
     * cause. The finally block runs putToMap for the service name whether or not the send
     * succeeds, before the handler is registered.
     */
    public static <BODY> void makeSocketRequest(ServiceName serviceName, String clientEvent, Object request,
                                                String serverEvent,
                                                Class<BODY> responseType,
                                                Emitter.Listener<BODY> listener) {
        try {
            SocketProvider.sendToServer(serverEvent, request);
        } catch (Exception ex) {
            throw new IllegalStateException("failed to connect", ex);
        } finally {
            HttpServiceQueue.getInstance().putToMap(serviceName);
        }

        // Reached only when the send did not throw, so a failed send leaves no handler registered.
        SocketProvider.listenOnce(responseType, clientEvent, listener);
    }

    /**
     * A GeneralException is returned as it is. Any other Throwable is wrapped with its message,
     * which may be null, the original kept as cause, and the exception type set to
     * "InternalServerException", so callbacks always receive a GeneralException.
     */
    public static GeneralException makeException(Throwable e) {
        GeneralException generalException;
        if (e instanceof GeneralException) {
            generalException = (GeneralException) e;
        } else {
            generalException = new GeneralException();
            generalException.setMessage(e.getMessage());
            generalException.initCause(e);
            generalException.setExceptionType("InternalServerException");
        }
        return generalException;
    }
}
