/*
 * Starts AlarmService when a broadcast arrives, but only on Android 12 (S) or later and only while
 * exact alarms are allowed for the app.
 */
package com.telbefen.NamazVakti;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Below S nothing is started, since canScheduleExactAlarms exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) { //exact alarms are permitted
                Intent in1 = new Intent(context, AlarmService.class);
                context.startService(in1);
            }
        }
    }
}
