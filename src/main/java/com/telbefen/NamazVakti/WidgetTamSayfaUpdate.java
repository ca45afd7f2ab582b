/*
 * Service behind the widget's refresh and list-item taps: it turns on change_widget_text,
 * re-renders all full-page widgets through WidgetTamSayfaAction.onUpdate so each picks a new ayet
 * or hadis, turns the flag off and stops itself.
 */
package com.telbefen.NamazVakti;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class WidgetTamSayfaUpdate extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = settings.edit();
		// The flag is committed before onUpdate because onUpdate reads it from the same
		// preferences; since that call is synchronous, the reset below runs only after rendering
		// finishes.
		edit.putBoolean("change_widget_text", true);
		edit.commit();

		AppWidgetManager gm = AppWidgetManager.getInstance(
				getApplicationContext());
		ComponentName cn = new ComponentName(getApplicationContext(),
				WidgetTamSayfaAction.class);
		int[] ids = gm.getAppWidgetIds(cn);
		if (ids.length > 0)
			new WidgetTamSayfaAction().onUpdate(getApplicationContext(), gm, ids);
		
		edit.putBoolean("change_widget_text", false);
		edit.commit();
		

		this.stopSelf();
		return Service.START_NOT_STICKY;
	}

}
