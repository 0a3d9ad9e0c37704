/*
 * Robolectric tests that create AndroidLauncher and then reach each Android-side service through
 * StartGame.game. They cover the version check with its dialog and toasts, hints, the browser,
 * Google Play services and sign-in, push-token refresh, the connectivity alarm, sending a score
 * over a Messenger, purchase logging, chat retries and package lookups. A LoopbackServer started
 * once for the class answers the version file from verJson and chat requests from the handlers
 * queued in chatHandlers. idleMain drains the main looper, and render runs work posted to Gdx.app,
 * since the GL render loop does not run here. Answers given on network threads are awaited through
 * queues and futures, each with a 10-second limit.
 */
package com.telvatro.game.xaravan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Array;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.telvatro.chat.common.ClientInterface;
import com.telvatro.chat.common.actions.UpdateAction;
import com.telvatro.chat.common.results.ChatResult;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginWithGoogleRequest;
import com.telvatro.game.xaravan.google.GameInstanceIDListenerService;
import com.telvatro.game.xaravan.google.GameRegistrationIntentService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.receiver.AlarmReceiver;
import com.telvatro.tool.GameService;
import com.telvatro.tool.google.GoogleAccountSignInResult;
import com.telvatro.tool.google.GoogleAccountSignInStatus;
import com.telvatro.tool.google.GoogleService;
import com.telvatro.tool.google.GoogleSignInListener;
import com.telvatro.tool.payment.BuyFinishListener;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.payment.models.PackageRequest;
import com.telvatro.tool.payment.standin.UnpaidPaymentService;
import com.telvatro.tool.versioning.ResultListener;
import com.telvatro.tool.versioning.VersionInfo;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the Android jobs, each reached the way the game reaches it: through what AndroidLauncher.onCreate hands StartGame
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * The game's package id; the market link and the score's gameName are checked against it.
     */
    private static final String PKG = "com.telvatro.game.xaravan";

    /**
     * One server serves every test, so its static state carries over between tests, and each test
     * that relies on it sets or clears that state itself.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LoopbackServer.start();
    }

    @Test
    public void versionCheckForcesTheUpdateThenShowsTheHintsAndLetsThePlayerIn() throws Exception {
        // With validVersion 2 and lastVersion 3, one response covers both outcomes; only the
        // installed versionCode changes between the two checks.
        LoopbackServer.verJson = "{\"status\":0,\"validVersion\":\"2\",\"lastVersion\":\"3\",\"description\":\"\",\"hintMsg\":\"Build your walls\"}";
        AndroidLauncher launcher = launch();
        // The platform GameService from StartGame, not the network GameService used for the Google
        // login further down.
        GameService gameService = StartGame.game.getGameService();

        // the manifest's versionCode 1 is below validVersion
        assertEquals("updateRequired", check(gameService));
        // The check answers on the network thread, but the dialog only appears once the main
        // looper has run the work posted to it.
        idleMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A New Update is Available", shadowOf(dialog).getTitle());
        // The required-update dialog cannot be dismissed, and its positive button is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        // The click opens the game's store page as an ACTION_VIEW market link.
        Intent market = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + PKG, market.getDataString());

        // valid, but not the last version: the update toast, the hint toast, and in
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo(PKG).versionCode = 2;
        // versionCode 2 reaches validVersion 2 but is below lastVersion 3, which gives onValid.
        assertEquals("onValid", check(gameService));
        idleMain();
        // Both toasts come from this one check: an update notice, and the hintMsg taken from the
        // version file.
        assertTrue(ShadowToast.showedToast("update is Available... !"));
        assertTrue(ShadowToast.showedToast("Build your walls"));
    }

    @Test
    public void showHintToasts() {
        launch();
        // showHint shows its toast through the main looper, so the looper is idled before the
        // toast is read.
        StartGame.game.getGameService().showHint("Hold the gate");
        idleMain();
        assertEquals("Hold the gate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlOpensTheBrowser() {
        AndroidLauncher launcher = launch();
        // No idling is needed: the browser activity is already started when openUrl returns.
        StartGame.game.getGameService().openUrl("https://xaravan.example/faq");
        Intent browser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://xaravan.example/faq", browser.getDataString());
    }

    @Test
    public void playServicesCheckFollowsTheirPackageAndGoogleSignInFailsWithNoGoogleAccount() throws Exception {
        AndroidLauncher launcher = launch();
        GoogleService google = StartGame.game.getGoogleService();
        // With no Play services package installed, the check fails and no push token exists yet.
        assertFalse(google.checkPlayServices());
        assertNull(google.getGcmToken());

        // Installing the package is enough for checkPlayServices, but sign-in still fails because
        // the device has no Google account.
        installPackage("com.google.android.gms");
        assertTrue(google.checkPlayServices());
        GoogleAccountSignInResult result = signIn(launcher);
        assertEquals(GoogleAccountSignInStatus.FAILED, result.getStatus());
        assertNull(result.getEmail());
        assertNull(result.getTokenId());
    }

    @Test
    public void googleSignInGivesTheDevicesAccountThatTheGameLogsInWith() throws Exception {
        installPackage("com.google.android.gms");
        AndroidLauncher launcher = launch();
        // The account is added to the shadow AccountManager, and the sign-in activity then returns
        // it as the signed-in email.
        shadowOf(AccountManager.get(launcher)).addAccount(new Account("Shirin@gmail.com", "com.google"));
        GoogleAccountSignInResult signIn = signIn(launcher);
        assertEquals(GoogleAccountSignInStatus.SUCCESS, signIn.getStatus());
        assertEquals("Shirin@gmail.com", signIn.getEmail());

        // as FirstRunUI sends it: the first login makes the account bound to the email (named by its id), the next finds it
        LoginWithGoogleRequest request = new LoginWithGoogleRequest();
        request.setTokenId(signIn.getTokenId());
        request.setEmail(signIn.getEmail());
        request.setGcmToken(StartGame.game.getGoogleService().getGcmToken());
        LoginResponse created = loginWithGoogle(request);
        // A new account's user name is its own user id as text.
        assertEquals(created.getUserId().toString(), created.getUserName());
        // A second login with the same request finds the same user id instead of creating another
        // account.
        assertEquals(created.getUserId(), loginWithGoogle(request).getUserId());
    }

    @Test
    public void tokenRefreshStartsTheRegistrationServiceWhoseTokenTheGameSends() {
        installPackage("com.google.android.gms");
        launch();
        // A token is requested at launch because Play services is installed before launch.
        ComponentName registration = new ComponentName(RuntimeEnvironment.getApplication(), GameRegistrationIntentService.class);
        // the first token is fetched at start
        assertEquals(registration, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());

        // Play services ask for a new one
        Robolectric.buildService(GameInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(registration, started.getComponent());

        // handleIntent runs the service body directly, storing the new token on GoogleService.
        Robolectric.buildIntentService(GameRegistrationIntentService.class, started).create().handleIntent();
        // the sender id is the resource R.string.gcm_defaultSenderId names
        assertTrue(StartGame.game.getGoogleService().getGcmToken().endsWith(":GCM:000000000000"));
    }

    @Test
    public void connectivityChangeSetsTheAlarm() throws Exception {
        AndroidLauncher launcher = launch();
        // The connectivity broadcast makes the launcher's receiver show a toast and schedule an
        // alarm 30 seconds ahead on the elapsed-realtime clock.
        launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        assertEquals("Alarm Set", ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(launcher.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the pending intent delivers it to AlarmReceiver; the effect checked is a log
        // entry under its tag.
        alarm.operation.send();
        idleMain();
        assertFalse(ShadowLog.getLogsForTag("AlarmReceiver").isEmpty());
    }

    @Test
    public void scoreGoesOverTheMessengerToTheScoreApp() throws Exception {
        final List<Bundle> scores = new CopyOnWriteArrayList<>();
        // Acts as the score app's service. A user request is answered through replyTo with a user
        // name, and each score message's bundle is recorded.
        Handler scoreApp = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) { // GET_USER
                    Message reply = Message.obtain(null, 3); // RESPONSE_GUI
                    reply.getData().putString("user_name", "user");
                    try {
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                } else if (msg.what == 2) { // SEND_SCORE
                    scores.add(msg.getData());
                }
            }
        };
        // The score app's package and the service it binds to must exist before launch, because
        // the launcher connects at start.
        installPackage("com.xrobox.gameplus");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.xrobox.gameplus", "com.xrobox.gameplus.service.MyService"), new Messenger(scoreApp).getBinder());

        launch();
        idleMain(); // connected, asked for the user
        // The user-name reply is handled on its own looper thread. That thread is found by name
        // and idled, so the name is known before the score is sent.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("XroboxSendScoreThread") && looper.getThread().isAlive())
                shadowOf(looper).idle(); // got the user name
        StartGame.game.getGameService().sendScore(100);
        idleMain();

        assertEquals(1, scores.size());
        assertEquals("100", scores.get(0).getString("score"));
        assertEquals(PKG, scores.get(0).getString("gameName"));
        assertEquals("90561", scores.get(0).getString("hashedCode"));
    }

    @Test
    public void paidPurchaseIsLoggedToAnswers() {
        launch();
        // the market purchases are verified with
        assertEquals(MarketUtil.Markets.Bazar, MarketUtil.getCurrentMarket());
        // Purchases are recorded in a list held by the Answers instance, so it is cleared first
        // and only this purchase is counted.
        Answers.getInstance().getPurchases().clear();
        UnpaidPaymentService payment = (UnpaidPaymentService) StartGame.game.getPaymentService();
        PackageRequest request = new PackageRequest();
        request.setUserId(7L);
        request.setPackageKey("gold1");
        request.setPrice("50,000");

        payment.pay("token-1");
        // buyPackage is given the payload "7-tx1", which reaches onBuyFinished and becomes the
        // logged itemId. The logging is checked without idling, so it has already happened when
        // buyPackage returns.
        payment.buyPackage(request, "7-tx1", new BuyFinishListener() {
            @Override
            public void userHasNotConsumedPackage(String packageKey, String token, String purchaseData) {
            }

            @Override
            public void onBuyFinished(String token, String payload) {
                // as BuyPackagePnl does on Android
                StartGame.game.getGameService().payment(50000, "gold1", "Apparel", payload, 7L);
            }

            @Override
            public void onUserCanceled() {
            }

            @Override
            public void onError(String message) {
            }
        });

        assertEquals(1, Answers.getInstance().getPurchases().size());
        Map<String, Object> purchase = Answers.getInstance().getPurchases().get(0).getAttributes();
        // The logged price is the 50000 passed to payment, not the request's text price, and the
        // currency is IRR.
        assertEquals(BigDecimal.valueOf(50000), purchase.get("itemPrice"));
        assertEquals(Currency.getInstance("IRR"), purchase.get("currency"));
        assertEquals("gold1", purchase.get("itemName"));
        assertEquals("Apparel", purchase.get("itemType"));
        assertEquals("7-tx1", purchase.get("itemId"));
        assertEquals(7L, purchase.get("userId"));
        assertEquals(true, purchase.get("success"));
    }

    @Test
    public void chatRetriesAnActionTheServerLeftUnanswered() throws Exception {
        AndroidLauncher launcher = launch();
        final List<Long> received = new CopyOnWriteArrayList<>();
        // the first request gets no answer at all, the second a server error, the third its result
        LoopbackServer.chatHandlers.add(exchange -> {
            received.add(lastMessageIdOf(exchange));
            // Closing without sending headers leaves this request with no answer.
            exchange.close();
        });
        LoopbackServer.chatHandlers.add(exchange -> {
            received.add(lastMessageIdOf(exchange));
            // A 500 status with length -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        LoopbackServer.chatHandlers.add(exchange -> {
            received.add(lastMessageIdOf(exchange));
            // Length 0 starts a body of any length, here one serialized RecordedResult.
            exchange.sendResponseHeaders(200, 0);
            try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
                out.writeObject(new RecordedResult());
            }
        });
        // The flag is static, so it is reset before this test relies on it.
        RecordedResult.processed = false;

        try {
            // The action's last message id is 42; each retry resends the same action, so all three
            // requests carry 42.
            StartGame.game.getChatService().executeServerAction(new UpdateAction(7, 3, 42));
            // The result is handled through work posted to Gdx.app, so render runs that work until
            // processResult has set the flag.
            render(launcher, () -> RecordedResult.processed);
            assertEquals(List.of(42L, 42L, 42L), received);
        } finally {
            // an unsent action leaves its handler, which would answer the next test's first request
            LoopbackServer.chatHandlers.clear();
        }
    }

    @Test
    public void packageCallbackAsksThePackageManager() {
        launch();
        // The lookup asks the package manager at call time, so the same name goes from false to
        // true once the package is installed.
        assertFalse(StartGame.game.getGetPackageCallback().check("cn.mm.gk"));
        installPackage("cn.mm.gk");
        assertTrue(StartGame.game.getGetPackageCallback().check("cn.mm.gk"));
        assertTrue(StartGame.game.getGetPackageCallback().checkXaravanPackage());
    }

    /**
     * The result the third handler sends back; processResult only sets a flag, which shows that
     * the chat answer was handled.
     */
    static class RecordedResult extends ChatResult {
        static volatile boolean processed;

        @Override
        public void processResult(ClientInterface clientInterface) {
            processed = true;
        }
    }

    /**
     * Reads the serialized UpdateAction from the request body. ClassNotFoundException is wrapped
     * in an IOException so that callers allowing only IOException can use this.
     */
    private static long lastMessageIdOf(HttpExchange exchange) throws IOException {
        try {
            return ((UpdateAction) new ObjectInputStream(exchange.getRequestBody()).readObject()).getLastMessageId();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static AndroidLauncher launch() {
        // Only create() is run. That runs onCreate, which hands the services to StartGame; the
        // activity is not started or resumed.
        return Robolectric.buildActivity(AndroidLauncher.class).create().get();
    }

    private static void idleMain() {
        // Runs everything already posted to the main looper, such as dialogs, toasts and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A bare PackageInfo with a matching ApplicationInfo is enough for the package manager to
     * report the package as installed.
     */
    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // what the version check tells its listener (it answers on the network thread)
    private static String check(GameService gameService) throws InterruptedException {
        // Collects whichever listener method the network thread calls.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        gameService.check(new ResultListener() {
            @Override
            public void onValid() {
                answers.add("onValid");
            }

            @Override
            public void updateRequired(VersionInfo versionInfo) {
                answers.add("updateRequired");
            }

            @Override
            public void invalidState(VersionInfo versionInfo) {
                answers.add("invalidState");
            }

            @Override
            public void error() {
                answers.add("error");
            }
        });
        // Waits up to 10 seconds for the first answer; a missing answer fails the test instead of
        // hanging it.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer from the version check", answer != null);
        return answer;
    }

    // the game's sign-in: Play services' sign-in activity runs and answers the launcher, as Android would have it
    private static GoogleAccountSignInResult signIn(AndroidLauncher launcher) throws InterruptedException {
        final List<GoogleAccountSignInResult> results = new CopyOnWriteArrayList<>();
        StartGame.game.getGoogleService().signIn(new GoogleSignInListener() {
            @Override
            public void onCompleted(GoogleAccountSignInResult googleAccountSignInResult) {
                results.add(googleAccountSignInResult);
            }
        });
        idleMain();
        // The sign-in intent the launcher started for a result is run in SignInHubActivity. Its
        // result code and intent are then fed back to the launcher with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        Activity signInActivity = Robolectric.buildActivity(SignInHubActivity.class, started.intent).create().get();
        shadowOf(launcher).receiveResult(started.intent, shadowOf(signInActivity).getResultCode(), shadowOf(signInActivity).getResultIntent());
        // The listener is reached through work posted to Gdx.app, so render runs that work until a
        // result arrives.
        render(launcher, () -> !results.isEmpty());
        return results.get(0);
    }

    private static LoginResponse loginWithGoogle(LoginWithGoogleRequest request) throws Exception {
        final CompletableFuture<LoginResponse> answer = new CompletableFuture<>();
        // Fully qualified because the imported GameService is the platform one; this one sends the
        // login to the server.
        com.telvatro.game.xaravan.net.GameService.loginWithGoogle(request, new ICallbackService<LoginResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, LoginResponse obj) {
                answer.complete(obj);
            }

            @Override
            public void failed(GeneralException generalException, String services) {
                answer.completeExceptionally(generalException);
            }
        });
        // Waits up to 10 seconds; a failed login comes back as an ExecutionException wrapping the
        // GeneralException.
        return answer.get(10, TimeUnit.SECONDS);
    }

    // stands in for the render loop (AndroidGraphics.onDrawFrame needs EGL): runs what was posted to Gdx.app until done
    private static void render(AndroidLauncher launcher, BooleanSupplier done) throws InterruptedException {
        // Every render loop gives up, failing the test, after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Array<Runnable> posted = new Array<>();
            // Posted runnables are copied out and the list cleared under its lock, then run
            // outside it. A runnable that posts more work therefore neither waits on the lock nor
            // changes the list being run; its new work runs on the next pass.
            synchronized (launcher.getRunnables()) {
                posted.addAll(launcher.getRunnables());
                launcher.getRunnables().clear();
            }
            for (Runnable runnable : posted)
                runnable.run();
            // A short pause between passes gives network threads time to answer and post more
            // work.
            Thread.sleep(10);
        }
    }
}
