/*
 * Starts the game on Android. onCreate picks the market, starts push-token registration when Play
 * services are available, registers a connectivity receiver and hands StartGame the Android
 * services together with this activity. signIn and onActivityResult work as a pair: signIn keeps
 * the listener and opens Google's sign-in screen, and the answer, matched by RC_SIGN_IN, reaches
 * that listener at most once through postRunnable. onDestroy undoes the receiver registration made
 * in onCreate.
 */
package com.telvatro.game.xaravan;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.chat.AndroidChat;
import com.telvatro.game.xaravan.google.GameRegistrationIntentService;
import com.telvatro.game.xaravan.google.GoogleServiceImpl;
import com.telvatro.game.xaravan.receiver.ConnectivityReceiver;
import com.telvatro.game.xaravan.util.GetPackageCallback;
import com.telvatro.game.xaravan.version.GameServiceImpl;
import com.telvatro.tool.google.GoogleAccountSignInResult;
import com.telvatro.tool.google.GoogleAccountSignInStatus;
import com.telvatro.tool.google.GoogleSignInListener;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.payment.standin.UnpaidPaymentService;

public class AndroidLauncher extends AndroidApplication implements GetPackageCallback {
    /**
     * Compared with the running app's package name in checkXaravanPackage.
     */
    private static final String PKGNAME = "com.telvatro.game.xaravan";

    /**
     * Ties onActivityResult back to signIn; results carrying any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private ConnectivityReceiver connectivityReceiver;
    /**
     * Set by signIn and cleared as soon as its result arrives; a result with no pending listener
     * is dropped.
     */
    private GoogleSignInListener signInListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the market the game's purchases are verified with (GameService.paymentDoVerifyTransaction)
        MarketUtil.setCurrentMarket(MarketUtil.Markets.Bazar);

        // Takes this activity and is also passed on to StartGame below.
        GoogleServiceImpl googleService = new GoogleServiceImpl(this);
        // the first push token; later ones come through GameInstanceIDListenerService
        if (googleService.checkPlayServices())
            startService(new Intent(this, GameRegistrationIntentService.class));

        // from API 24 on, connectivity changes reach only receivers registered at run time
        connectivityReceiver = new ConnectivityReceiver();
        // Must be matched by the unregisterReceiver call in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // This activity goes in as the last argument, where the desktop launcher passes null.
        initialize(new StartGame(GamePlatform.ANDROID, new UnpaidPaymentService(), googleService,
                new GameServiceImpl(this), new AndroidChat(), this), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    // Play services' Google sign-in: its activity answers in onActivityResult
    public void signIn(final GoogleSignInListener signInListener) {
        // A second call before the first result arrives replaces the listener, so only the latest
        // one is told.
        this.signInListener = signInListener;
        // requestIdToken makes the account carry the ID token that is later passed to setTokenId,
        // and requestEmail makes getEmail return a value.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN || signInListener == null)
            return;
        // The listener is copied and the field cleared first, so it fires once and any later
        // result for the same code is ignored.
        final GoogleSignInListener listener = signInListener;
        signInListener = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        final GoogleAccountSignInResult result = new GoogleAccountSignInResult();
        // On failure, email and token stay unset and only the status tells the listener.
        result.setStatus(task.isSuccessful() ? GoogleAccountSignInStatus.SUCCESS : GoogleAccountSignInStatus.FAILED);
        if (task.isSuccessful()) {
            // getResult is called only inside the success branch, because on a failed task it
            // throws.
            result.setEmail(task.getResult().getEmail());
            result.setTokenId(task.getResult().getIdToken());
        }
        // the game's listeners touch its UI, which lives on the render thread
        postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(result);
            }
        });
    }

    /**
     * Reads the token that GameRegistrationIntentService saved, or null if it has not stored one
     * yet.
     */
    public String getGCMToken() {
        return getSharedPreferences(GameRegistrationIntentService.PREFERENCES, MODE_PRIVATE)
                .getString(GameRegistrationIntentService.TOKEN, null);
    }

    public void openBrowser(String url) {
        // Throws ActivityNotFoundException if no app on the device handles the view intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean check(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // catch turns that into false.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean checkXaravanPackage() {
        // True only when this app runs under PKGNAME.
        return PKGNAME.equals(getPackageName());
    }
}
