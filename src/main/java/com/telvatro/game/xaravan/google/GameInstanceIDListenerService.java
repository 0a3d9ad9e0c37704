/*
 * Starts GameRegistrationIntentService through an explicit intent whenever the Instance ID token
 * is refreshed.
 */
package com.telvatro.game.xaravan.google;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GameInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GameRegistrationIntentService.class);
        startService(intent);
    }

}
