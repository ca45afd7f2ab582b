/*
 * Registered at run time by BarNotificationService for ringer-mode changes. SilentStartService sets
 * ignoreringermodechangebc just before it changes the ringer itself, so that change is passed over
 * once; any other change is the user's and is stored as ringerDurum, the mode that
 * SilentRestoreReceiver brings back.
 */
package com.telbefen.NamazVakti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class RingerModeStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        if (mPrefs.getBoolean("ignoreringermodechangebc", false)) {
            editor.putBoolean("ignoreringermodechangebc", false);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            editor.putInt("ringerDurum", am.getRingerMode());
        }
        editor.commit();
    }
}
