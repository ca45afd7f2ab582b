/*
 * Starts BarNotificationService with the boot extra whenever this receiver fires, and that service
 * then starts the alarm and minute-update services.
 */
package com.telbefen.NamazVakti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class BootIntent extends BroadcastReceiver {
	public BootIntent() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// From Android 12 on, the start goes through an exact RTC_WAKEUP alarm wrapping a
		// foreground-service PendingIntent, set only when canScheduleExactAlarms allows; otherwise
		// nothing is started. The trigger is a wall-clock time in milliseconds, 30 seconds from now.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Intent startServiceIntent = new Intent(context, BarNotificationService.class);
			startServiceIntent.putExtra("boot", true);
			PendingIntent pendingIntent = PendingIntent.getForegroundService(context,0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager.canScheduleExactAlarms()) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 1000, pendingIntent);
			}

		} else {
			// Earlier versions start it directly as a foreground service.
			Intent startServiceIntent = new Intent(context, BarNotificationService.class);
			startServiceIntent.putExtra("boot", true);
			ContextCompat.startForegroundService(context, startServiceIntent);
		}


	}

}
