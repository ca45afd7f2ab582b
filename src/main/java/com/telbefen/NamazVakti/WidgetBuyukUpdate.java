/*
 * A refresh service sets the "change_widget_text" preference, has WidgetBuyukAction redraw every
 * placed large widget so that a new verse or hadith is chosen, then clears the flag and stops
 * itself.
 */
package com.telbefen.NamazVakti;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class WidgetBuyukUpdate extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null; // client can't bind to this service
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context mContext = getBaseContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edtr = settings.edit();
        // onUpdate reads this flag from preferences, so it must be committed before the call.
        // Clearing it afterwards means ordinary system updates keep the stored text.
        edtr.putBoolean("change_widget_text", true);
        edtr.commit();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName widgetComponent = new ComponentName(getApplicationContext(), WidgetBuyukAction.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        if(widgetIds.length > 0) {
            new WidgetBuyukAction().onUpdate(getApplicationContext(), widgetManager, widgetIds);
        }
        edtr.putBoolean("change_widget_text", false);
        edtr.commit();

        stopSelf();
        // If the process is killed, the service is not restarted, since each refresh is a single
        // pass.
        return START_NOT_STICKY;
    }
}
