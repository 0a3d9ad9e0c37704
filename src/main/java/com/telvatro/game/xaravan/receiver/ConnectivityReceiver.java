/*
 * On any broadcast it receives, logs the intent, shows a toast and schedules a one-shot broadcast
 * to AlarmReceiver 30 seconds later on the elapsed-realtime clock.
 */
package com.telvatro.game.xaravan.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("log",intent.toString());
        Toast.makeText(context,"Alarm Set", Toast.LENGTH_SHORT).show();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        // Request code 0 with the same target intent gives back the same PendingIntent each time,
        // so a repeated broadcast replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        long firstMillis = SystemClock.elapsedRealtime();
        am.set(AlarmManager.ELAPSED_REALTIME, firstMillis+30000, pi);
    }
}
