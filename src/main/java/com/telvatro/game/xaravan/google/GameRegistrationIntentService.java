/*
 * Runs as an IntentService, so onHandleIntent executes on a worker thread and handles one intent
 * at a time. It asks InstanceID for a token for the sender id in the string resources, using the
 * GCM scope, and stores it under TOKEN in the private PREFERENCES file.
 */
package com.telvatro.game.xaravan.google;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telvatro.game.xaravan.R;

import java.io.IOException;

// fetches the push token and keeps it for AndroidLauncher.getGCMToken (the game sends it with login and sign-up)
public class GameRegistrationIntentService extends IntentService {
    public static final String PREFERENCES = "gcm";
    public static final String TOKEN = "token";
    private static final String TAG = "GameRegistration";

    public GameRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // apply() stores the value in memory at once and writes it to disk in the background,
            // so a read right after sees the new token.
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(TOKEN, token).apply();
        } catch (IOException e) {
            // Nothing is written on failure, so a token saved by an earlier run stays in place.
            Log.w(TAG, "no push token", e);
        }
    }
}
