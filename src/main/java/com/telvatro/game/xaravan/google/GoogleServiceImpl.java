/*
 * Connects the shared GoogleService interface to the Android launcher. Sign-in is passed to
 * AndroidLauncher on the UI thread, and Play Services availability is checked through
 * GoogleApiAvailability. The GCM token is read from the launcher only after that availability
 * check succeeds.
 */
package com.telvatro.game.xaravan.google;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telvatro.game.xaravan.AndroidLauncher;
import com.telvatro.tool.google.GoogleService;
import com.telvatro.tool.google.GoogleSignInListener;

public class GoogleServiceImpl implements GoogleService {
    AndroidLauncher androidLauncher;

    public GoogleServiceImpl(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    @Override
    public void signIn(final GoogleSignInListener signInListener) {
        // runOnUiThread runs the sign-in at once when already on the UI thread; otherwise it posts
        // it, and signIn returns first.
        androidLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                androidLauncher.signIn(signInListener);
            }
        });
    }

    @Override
    public boolean checkPlayServices() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(androidLauncher);
        return resultCode == ConnectionResult.SUCCESS;
    }

    @Override
    public String getGcmToken() {
        // Any result other than SUCCESS (missing, disabled or outdated Play Services) yields null,
        // so callers must handle a null token.
        if (!checkPlayServices())
            return null;

        return androidLauncher.getGCMToken();
    }
}
