/*
 * Runs the loading that follows login as a chain of server calls. Each step starts from the
 * previous step's success, run on the render thread through Gdx.app.postRunnable. The steps are:
 * refresh the catalog if flagged, end unfinished attacks if flagged, fetch the player's game data
 * and restart the socket, fetch the active ad plans and any plan details not yet stored, then pass
 * gameInfo to StartGame.game.gotoGame. The catalog and user-data downloads report progress to the
 * bar. A failure goes to DefaultICallbackService and the chain goes no further; a queued call also
 * releases HttpServiceQueue first.
 */
package com.telvatro.game.xaravan.splash.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MySpriteBatch;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UnfinishedAttackData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UnfinishedAttacksResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanAdeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanDetialsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanResponse;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.GameProgressBar;
import com.telvatro.tool.component.MyGameLabel;

import java.util.Iterator;

/**
 * the loading after login: catalog, interrupted attacks, the village, the ads; then the game
 */
public class LoadStage extends Stage {
    /**
     * Built from the fetched UserGameData and handed to gotoGame at the end of the chain; it is
     * replaced on every load.
     */
    public static GameInfo gameInfo;
    public static GameInfo beforeTestGameInfo;

    /**
     * Ad state that loadAds rebuilds on each load: active plans by id, plan details by id, and a
     * done flag per plan, which this class only clears.
     */
    public static LongMap<PlanModel> adsUserInfo = new LongMap<>();
    public static LongMap<PlanDetialsResponse> adsDetailInfo = new LongMap<>();
    public static LongMap<Boolean> adsDoneState = new LongMap<>();

    /**
     * Shows the fraction downloaded by the current catalog or user-data request.
     */
    private final GameProgressBar progressBar;

    // the catalog is stored as it came from the server
    public static String unsecureCatalog(String catalog) {
        return catalog;
    }

    public LoadStage() {
        // The viewport has the screen's size and stretches to the window. The batch gets its
        // shader from the game asset manager on the next line, so that asset must already be
        // loaded when this stage is built.
        super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), new MySpriteBatch());
        getBatch().setShader(GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert"));

        Texture texture = UIAssetManager.manager.get("lbk.png");
        TextureUtil.putNoneAlphaSupport(texture);
        Image image = new Image(texture);
        // The background is laid out at the 1280x720 design size, centred, then scaled about its
        // centre by Constants.r so it fills the screen. For example, on 1920x1080 the scale is
        // max(1.5, 1.5) = 1.5.
        image.setSize(1280, 720);
        image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        image.setOrigin(Align.center);
        image.setScale(Constants.r);
        addActor(image);

        MyGameLabel loading = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading"), SkinStyle.largedefault);
        loading.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(loading);

        // The range 0 to 1 in 0.001 steps matches the current/max fraction set by
        // progressListener.
        progressBar = new GameProgressBar(0, 1, 0.001f, Color.GREEN.cpy());
        progressBar.setSize(getWidth() / 2, 20 * Constants.r);
        progressBar.setPosition(getWidth() / 2, getHeight() / 3, Align.center);
        addActor(progressBar);

        // Only the first step is started here; each later step is started from the callback of the
        // one before it.
        loadCatalog();
    }

    private void loadCatalog() {
        // Boolean.TRUE.equals treats a null flag as false, so unless an update is forced, the
        // stored catalog is kept and loading goes straight to attacks.
        if (!Boolean.TRUE.equals(UserData.getForceUpdateCatalog())) {
            loadSuspendAttacks();
            return;
        }
        GameService.getCatalog(UserData.getSession(), progressListener(), new QueuedCallback<String>() {
            @Override
            public void successful(HttpStatus httpStatus, final String catalog) {
                // Server callbacks may come off the render thread, so the file write, the parse
                // and the next request are moved onto it.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The raw catalog overwrites the local file (append is false) before it is
                        // parsed into HomeStage.catalogData. The flag is cleared only after both
                        // steps finish, so an exception while parsing leaves it set.
                        Gdx.files.local(CatalogData.CATALOG_LOCAL_PATH).writeString(catalog, false, "UTF-8");
                        HomeStage.catalogData = CommonUtil.makeJson().fromJson(CatalogData.class, unsecureCatalog(catalog));
                        UserData.setForceUpdateCatalog(false);
                        loadSuspendAttacks();
                    }
                });
            }
        });
    }

    // an attack this player left unfinished is ended from what the server recorded of it
    private void loadSuspendAttacks() {
        // As with the catalog, a null flag counts as false and this step is skipped.
        if (!Boolean.TRUE.equals(UserData.getNeedCalcAttackEvents())) {
            loadUserData();
            return;
        }
        // A plain Callback rather than a QueuedCallback, so a failure here does not call
        // HttpServiceQueue.finishTask.
        GameService.getSuspendAttack(UserData.getSession(), new Callback<UnfinishedAttacksResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, final UnfinishedAttacksResponse result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A null attack list becomes an empty iterator, so endAttacks at once
                        // clears the flag and moves on to user data.
                        endAttacks(result.getAttacks() == null ? new Array<UnfinishedAttackData>().iterator() : result.getAttacks().iterator());
                    }
                });
            }
        });
    }

    /**
     * Ends one attack per call and recurses on the same iterator only after the server answers, so
     * requests never overlap. When the iterator runs out, the flag is cleared and loading
     * continues. For example, two attacks give two requests in a row, then loadUserData.
     */
    private void endAttacks(final Iterator<UnfinishedAttackData> attacks) {
        if (!attacks.hasNext()) {
            UserData.setNeedCalcAttackEvents(false);
            loadUserData();
            return;
        }
        // The end request is computed from the recorded attack; the session id is set on it only
        // afterwards.
        AttackEventRequest request = AttackUtil.calcAndEndReqForUnfinishedAttack(attacks.next());
        request.setSessionId(UserData.getSessionId());
        GameService.getAttackResultInfo(request, new QueuedCallback<AttackResultInfoResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, AttackResultInfoResponse result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The answer itself is not used; its arrival only moves the chain on to
                        // the next attack.
                        endAttacks(attacks);
                    }
                });
            }
        });
    }

    private void loadUserData() {
        // Fetches the full game data; this is the second request whose progress moves the bar.
        GameService.getAllUserData(UserData.getSession(), progressListener(), new QueuedCallback<UserGameData>() {
            @Override
            public void successful(HttpStatus httpStatus, final UserGameData result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // gameInfo is set before the socket work, so a socket failure does not
                        // stop loading. That failure is reported to the server and loading
                        // continues with the ads.
                        gameInfo = new GameInfo(result);
                        try {
                            // Any existing socket instance is disconnected before initSocket sets
                            // up a new one.
                            if (StartGame.game.socketService.getInstance() != null)
                                StartGame.game.socketService.getInstance().disconnect();
                            StartGame.game.socketService.initSocket();
                        } catch (Exception e) {
                            CommonUtil.sendErrorToServer(e, "LoadStage on initSocket");
                        }
                        loadAds();
                    }
                });
            }
        });
    }

    // the player's ad plans, with their details kept on the device
    private void loadAds() {
        // Plans and done flags start empty on each load, while details come from the device
        // through CommonUtil.loadAds. Only plans whose details are not already stored get fetched.
        adsUserInfo = new LongMap<>();
        adsDetailInfo = CommonUtil.loadAds();
        adsDoneState = new LongMap<>();
        GameService.getActivePlanAds(UserData.getSession(), new Callback<PlanResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, final PlanResponse result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A null plan list leaves the map empty, so loadAdDetails finds nothing to
                        // fetch and enters the game.
                        if (result.getPlans() != null) {
                            for (PlanModel plan : result.getPlans()) {
                                adsUserInfo.put(plan.getId(), plan);
                            }
                        }
                        loadAdDetails(adsUserInfo.values());
                    }
                });
            }
        });
    }

    /**
     * Takes the next plan that has no stored details, fetches them, and recurses on the same
     * iterator. When no such plan is left, it enters the game. For example, with plans 1, 2 and 3
     * and plan 2 stored: fetch 1, skip 2, fetch 3, then gotoGame.
     */
    private void loadAdDetails(final Iterator<PlanModel> plans) {
        PlanModel plan = null;
        // The loop stops at the first plan missing its details; plans skipped here are never
        // revisited, because the iterator has moved past them.
        while (plans.hasNext() && plan == null) {
            PlanModel next = plans.next();
            if (!adsDetailInfo.containsKey(next.getId()))
                plan = next;
        }
        if (plan == null) {
            StartGame.game.gotoGame(gameInfo);
            return;
        }
        PlanAdeRequest request = new PlanAdeRequest();
        request.setSessionId(UserData.getSessionId());
        request.setPlanId(plan.getId());
        GameService.getPlanDetailAds(request, new Callback<PlanDetialsResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, final PlanDetialsResponse result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Details are kept in memory only if savePlanDetailData reports success,
                        // and they are keyed by the answer's id. Either way the chain moves on to
                        // the next plan.
                        if (CommonUtil.savePlanDetailData(result))
                            adsDetailInfo.put(result.getId(), result);
                        loadAdDetails(plans);
                    }
                });
            }
        });
    }

    /**
     * A new listener is made for each request. onchange may arrive off the render thread, so the
     * bar is set through postRunnable. A max of 0 or less shows 0 instead of a NaN or infinite
     * value. For example, 300 of 1200 bytes shows 0.25.
     */
    private HttpService.ProgressChangeListener progressListener() {
        return new HttpService.ProgressChangeListener() {
            @Override
            public void onchange(final long current, final long max) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.getProgress().setValue(max > 0 ? (float) current / max : 0);
                    }
                });
            }
        };
    }

    /**
     * Base of every callback here: a failure is passed to DefaultICallbackService on the render
     * thread, and subclasses supply only successful.
     */
    private abstract static class Callback<T> implements ICallbackService<T> {
        @Override
        public void failed(final GeneralException generalException, final String services) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DefaultICallbackService.getInstance().failed(generalException, services);
                }
            });
        }
    }

    // a queued call frees the queue itself only when it succeeds
    private abstract static class QueuedCallback<T> extends Callback<T> {
        @Override
        public void failed(GeneralException generalException, String services) {
            // A failed queued call does not free the queue, so finishTask releases it here before
            // the error is passed on.
            HttpServiceQueue.getInstance().finishTask();
            super.failed(generalException, services);
        }
    }
}
