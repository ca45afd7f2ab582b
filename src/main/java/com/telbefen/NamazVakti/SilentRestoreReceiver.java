/*
 * Target of two PendingIntents. SilentStartService schedules it for the end of the silent period:
 * it puts the ringer back to the saved ringerDurum. AlarmNotificationService sets it as the delete
 * intent of the alarm notification (action notification_cancelled): it puts the notification
 * volume back to the saved defVolume.
 */
package com.telbefen.NamazVakti;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class SilentRestoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if ("notification_cancelled".equals(intent.getAction())) {
            int defVolume = mPrefs.getInt("defVolume", 50);
            // As in AlarmNotificationService: without policy access the call may throw while Do
            // Not Disturb is on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && nm.isNotificationPolicyAccessGranted()) {
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, defVolume, 0);
            } else {
                try {
                    am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, defVolume, 0);
                } catch (Exception ignored) {
                }
            }
            return;
        }

        int ringerDurum = mPrefs.getInt("ringerDurum", AudioManager.RINGER_MODE_NORMAL);
        // As in SilentStartService: from Android 6 on the ringer changes only with policy access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                am.setRingerMode(ringerDurum);
            } catch (Exception ignored) {
            }
        } else if (nm.isNotificationPolicyAccessGranted()) {
            am.setRingerMode(ringerDurum);
        }
    }
}
