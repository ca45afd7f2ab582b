/*
 * Registered at run time by BarNotificationService for the user-present, date, locale, time,
 * time-tick and configuration broadcasts. Each one starts MinuteUpdateService, which rebuilds the
 * status-bar notification and refreshes the widgets.
 */
package com.telbefen.NamazVakti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MinuteUpdateService.class));
    }
}
