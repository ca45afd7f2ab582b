/*
 * Service started by the widget's refresh icon or list taps that redraws every WidgetHibritAction
 * widget with newly chosen text, then stops itself.
 */
package com.telbefen.NamazVakti;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class WidgetHibritUpdate extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();

		// The flag is committed before onUpdate reads it and cleared afterwards, so ordinary
		// system updates keep the stored text.
		editor.putBoolean("change_widget_text", true);
		editor.commit();

		// Update the widget; its text changes
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());

		ComponentName thisWidget = new ComponentName(getApplicationContext(),
				WidgetHibritAction.class);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds.length > 0) {
			new WidgetHibritAction().onUpdate(getApplicationContext(),
					appWidgetManager, appWidgetIds);
		}

		editor.putBoolean("change_widget_text", false);
		editor.commit();

		stopSelf();

		return Service.START_NOT_STICKY;
	}
}
