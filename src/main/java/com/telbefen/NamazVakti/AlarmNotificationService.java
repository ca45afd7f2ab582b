package com.telbefen.NamazVakti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

/**
 * Posts a single alarm or adhan notification under id 2, raises the notification volume for it,
 * then restores the volume and frees the wakelock after a fixed delay.
 */
public class AlarmNotificationService extends Service {

    private Notification notification;
    private NotificationManager notificationManager;
    private PowerManager powermanager;
    private PowerManager.WakeLock wakelock;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;
    private int defVolume;
    private long additionalDelay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler freeWLHandler = new Handler();
    /**
     * Runs once the alert window has passed: cancels notification 2, restores the notification
     * volume saved at start (50 if none was stored) and releases the wakelock.
     */
    Runnable runnableWL = new Runnable() { //Release wakelock
        @Override
        public void run() {
            notificationManager.cancel(NamazVaktiActivity.ALARM_NOTIFICATION_ID);

            //Return volume to default level
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            defVolume = mPrefs.getInt("defVolume", 50);
            // Without notification policy access, setting the volume can throw while Do Not
            // Disturb is on, so the fallback path swallows the failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, defVolume, 0);
            } else {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, defVolume, 0);
                } catch (Exception ignored) {
                }
            }

            // The wakelock was acquired with a timeout, so it may already have been released;
            // isHeld avoids releasing it twice.
            if (wakelock.isHeld()) {
                wakelock.release();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service stops here when the start intent carries no alarm type. This also applies
        // when the intent is redelivered or has no extras.
        if (intent.getExtras().getString("AlarmTuru") == null) {

            return Service.START_NOT_STICKY;
        }
        boolean isEzan;
        String alarmWarning = intent.getExtras().getString("AlarmUyarisi");
        String alarmType = intent.getExtras().getString("AlarmTuru");
        boolean blessedDayWarning = intent.getExtras().getBoolean("MubarekGunUyarisi", false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        powermanager = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
        // Not reference counted, so one release frees it no matter how many times onStartCommand
        // acquired it.
        wakelock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "namazvakti:alarmNotificationService");
        wakelock.setReferenceCounted(false);
        additionalDelay = 0;
        if (blessedDayWarning) {
            // Blessed-day alerts are posted 8 seconds late, so the wakelock timeout is extended by
            // the same amount.
            additionalDelay = 8000;
        }
        if (alarmType.contains("ezan")) {
            // Each timeout is 1 second longer than the release delay posted below: 331000 ms
            // against 330000 ms for adhan, and 62000 ms against 61000 ms for other alarms. The
            // timeout only acts as a backstop.
            wakelock.acquire(331000 + additionalDelay);
        } else {
            wakelock.acquire(62000 + additionalDelay);
        }
        if (alarmWarning.contains("ezan")) {
            isEzan = true;
        } else {
            isEzan = false;
        }
        // Removes the type markers, so only the prayer name is left for the notification text.
        String alarmName = alarmWarning.replace("alarm", "").replace("ezan", "");
        boolean silentState = intent.getExtras().getBoolean("SessizDurum", false);
        editor = mPrefs.edit();
        boolean prfTitresimAktif = mPrefs.getBoolean("prfTitresimAktif", false);
        String prfAlarmSesi = mPrefs.getString("prfAlarmSesi", "default"); //alarm sounds for short alarms
        String prfEzanSesi = mPrefs.getString("prfEzanSesi", "default"); //ezan sounds
        String prfUzunAlarmSesi = mPrefs.getString("prfUzunAlarmSesi", "default");
        boolean prfSessizModeAktif = mPrefs.getBoolean("prfSessizModeAktif", false);
        long[] titresimsesi = {0, 1500, 1000, 1500, 1000};//1,5sn titresim, 1sn bekleme, iki kez
        // Used for every alert that is not a short one, including adhan.
        long[] titresimsesi2 = {0, 1500, 1000, 1500, 1000, 1500, 1000, 1500, 1000};//1,5sn titresim, 1sn bekleme, dort kez
        boolean prfSecretNotification = mPrefs.getBoolean("prfNotificationSecret", false);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        //Pick the notification channel by alarm type
        if (alarmType.contains("kisa") || (silentState && prfSessizModeAktif)) {     //short alarms or silent mode
            builder = new NotificationCompat.Builder(getBaseContext(), "NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL");
        } else if (alarmType.contains("uzun")) {    //long alarms
            builder = new NotificationCompat.Builder(getBaseContext(), "NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL");
        } else if (alarmType.contains("ezan")) { //ezan
            builder = new NotificationCompat.Builder(getBaseContext(), "NAMAZVAKTI_EZAN_NOTIFICATION_CHANNEL");
        } else {
            builder = new NotificationCompat.Builder(getBaseContext(), "NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL");
        }
        builder.setContentTitle(getText(R.string.app_name));                            //sets the only title for the notification that we will see
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);                                             //sound and vibration only once
        builder.setShowWhen(false);                                                 //removes the time stamp of the notification
        builder.setAutoCancel(true);
        // The dismissal is sent to SilentRestoreReceiver through PendingIntent.getBroadcast. Request
        // code 0 with FLAG_UPDATE_CURRENT means each new alert replaces the previous delete
        // intent.
        Intent delIntent = new Intent(getBaseContext(), SilentRestoreReceiver.class);           //sent when the notification is dismissed
        delIntent.setAction("notification_cancelled");
        // FLAG_IMMUTABLE requires API 23, so older releases use only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setDeleteIntent(PendingIntent.getBroadcast(getBaseContext(), 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setDeleteIntent(PendingIntent.getBroadcast(getBaseContext(), 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // The preference is inverted: when prfNotificationSecret is false, the notification is
        // hidden on the lock screen.
        if (!prfSecretNotification) {
            builder.setVisibility(Notification.VISIBILITY_SECRET);      //not shown on the lock screen
        } else {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        if (!isEzan) {
            builder.setSmallIcon(R.drawable.time_notification);
            builder.setContentText(alarmName + " - " + getText(R.string.str_AlarmUyarisi));        //the only text to show
        } else {
            builder.setSmallIcon(R.drawable.camii_notification);
            builder.setContentText(alarmName + " - " + getText(R.string.str_EzanVakti));        //the only text to show
        }
        if (prfTitresimAktif) {                                 //if vibrate is active
            if (alarmType.contains("kisa")) {                   //short pattern for short alarms
                builder.setVibrate(titresimsesi);
            } else {                                            //longer pattern otherwise
                builder.setVibrate(titresimsesi2);
            }
        } else {                                                //if vibrate is not active
            // A single zero-length step stands for no vibration.
            builder.setVibrate(new long[]{0});
        }

        //Before Android O the sound is set on the notification itself
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = builder.build();
            if (alarmType.contains("kisa") || (silentState && prfSessizModeAktif)) {
                if (prfAlarmSesi.contains("default") || prfAlarmSesi.contains(Settings.System.DEFAULT_NOTIFICATION_URI.toString())) {
                    //set default
                    notification.defaults |= Notification.DEFAULT_SOUND;                    //activate default sound
                } else {                                     //set selected
                    notification.sound = Uri.parse(prfAlarmSesi);
                }
            } else if (alarmType.contains("uzun")) {
                if (prfUzunAlarmSesi.contains("default") || prfUzunAlarmSesi.contains(Settings.System.DEFAULT_NOTIFICATION_URI.toString())) {
                    //set default
                    notification.defaults |= Notification.DEFAULT_SOUND;                    //activate default sound
                } else {                                     //set selected
                    notification.sound = Uri.parse(prfUzunAlarmSesi);                  // Sets the sound for long alarm.
                }
                notification.flags |= Notification.FLAG_INSISTENT;                        //replays until user interaction
            } else if (alarmType.contains("ezan")) {
                // The default adhan sound is the bundled raw resource ezan.
                if (prfEzanSesi.contains("default") || prfEzanSesi.contains(Settings.System.DEFAULT_NOTIFICATION_URI.toString())) {
                    //set default
                    notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ezan);      // Sets the sound for adhan.
                } else {                                     //set selected
                    notification.sound = Uri.parse(prfEzanSesi);                       // Sets the sound for ezans
                }
            }
        } else {         //from Android O the sound comes from the channel
            if (alarmType.contains("kisa") || (silentState && prfSessizModeAktif)) {
                builder.setChannelId("NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL");
            } else if (alarmType.contains("uzun")) {
                builder.setChannelId("NAMAZVAKTI_ALARM_NOTIFICATION_CHANNEL");
            } else if (alarmType.contains("ezan")) {
                builder.setChannelId("NAMAZVAKTI_EZAN_NOTIFICATION_CHANNEL");
            }
            notification = builder.build();
            // FLAG_INSISTENT repeats the sound until the user acts, so it is added only for long
            // alarms that are not also short or silenced.
            if (alarmType.contains("uzun") && !alarmType.contains("kisa") && !(silentState && prfSessizModeAktif)) {
                notification.flags |= Notification.FLAG_INSISTENT;
            }
        }

        //Set notification volume
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);             //used to get and set volume variables
        defVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);                     //notification volume
        // The current level is saved before it is changed, so runnableWL can restore it later.
        // While an earlier alert's restore is still pending (runnableWL is the only message on
        // freeWLHandler), the level is already raised and the saved one is kept.
        if (!freeWLHandler.hasMessages(0)) {
            editor.putInt("defVolume", defVolume);                                                      //store default volume
            editor.commit();                                                                            //prefs editor commit
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);              //max notification stream volume
        int prfVolume = mPrefs.getInt("prfVolume", 70);                                              //percent of volume
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            // Change the volume only when Do Not Disturb is off
            if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                // Integer percentage of the stream maximum, rounded down. For example, a maximum
                // of 7 at 70% gives 7*70/100 = 4.
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume * prfVolume / 100, 0);    //set volume
            }
        } else {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume * prfVolume / 100, 0);    //set volume
            } catch (Exception ignored) {

            }
        }

        if (blessedDayWarning) {
            // The Handler uses the service thread's looper. The notification is posted after the
            // extra 8 seconds that the wakelock timeout already covers.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(NamazVaktiActivity.ALARM_NOTIFICATION_ID, notification);
                }
            }, additionalDelay);
        } else {
            notificationManager.notify(NamazVaktiActivity.ALARM_NOTIFICATION_ID, notification);
        }

        //release wakelock
        if (alarmType.contains("ezan")) {
            // The restore runs 330 seconds after the start for adhan and 61 seconds for other
            // alarms. The delay starts when the service starts, not when the notification is
            // posted, so on blessed days the window after posting is 8 seconds shorter.
            freeWLHandler.postDelayed(runnableWL, 330000);
        } else {
            freeWLHandler.postDelayed(runnableWL, 61000);
        }
        return Service.START_NOT_STICKY;
    }

}
