/*
 * Only writes a debug log line tagged AlarmReceiver when the broadcast arrives; it reads neither
 * the context nor the intent.
 */
package com.telvatro.game.xaravan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// fired 30 s after a connectivity change (ConnectivityReceiver)
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "connectivity alarm");
    }
}
