/*
 * Each start rebuilds the bar notification through BarNotificationService.updateNotification, then
 * refreshes all widgets.
 */
package com.telbefen.NamazVakti;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class MinuteUpdateService extends Service {

	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = mPrefs.edit();
		BarNotificationService b = new BarNotificationService();
		b.updateNotification(getApplicationContext());

		boolean refreshWidgets = false;
		// refresh_widgets defaults to true when extras exist, and stays false when the intent has
		// none.
		if (intent.getExtras() != null) {
			refreshWidgets = intent.getExtras().getBoolean("refresh_widgets", true);
		}
		NamazVaktiActivity.updateAllWidgets(getApplicationContext(), refreshWidgets, false);
		stopSelf(startId);
		// START_REDELIVER_INTENT makes the system redeliver this intent if the service is killed
		// before it finishes.
		return Service.START_REDELIVER_INTENT;
	}
}
