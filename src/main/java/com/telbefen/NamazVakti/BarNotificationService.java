/*
 * Keeps a persistent foreground notification that shows which prayer time comes next, the clock
 * time it falls at and the time left until it. onStartCommand builds the notification through
 * updateNotification, which stores it in the notification field, then moves the service to the
 * foreground with that same object and id 1. Later calls to updateNotification repost under id 1
 * and so replace it in place. onCreate registers two receivers for clock, date, locale,
 * configuration and ringer-mode broadcasts, and onDestroy unregisters them. A start carrying the
 * boot extra also starts AlarmService and MinuteUpdateService.
 */
package com.telbefen.NamazVakti;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class BarNotificationService extends Service {
    public BarNotificationService() {
        super();
    }
    /**
     * Registered in onCreate on the base context; the null checks in onDestroy cover a destroy
     * that happens before they were set.
     */
    BroadcastReceiver screenReceiver;
    BroadcastReceiver ringerReceiver;
    /**
     * Last notification built by updateNotification; onStartCommand hands it to startForeground,
     * so that call must have filled it first.
     */
    Notification notification;

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ACTION_TIME_TICK, sent every minute, reaches only receivers registered at runtime like
        // this one, not receivers declared in the manifest.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        screenReceiver = new ScreenReceiver();
        getBaseContext().registerReceiver(screenReceiver, filter);

        final IntentFilter filter2 = new IntentFilter();
        filter2.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        ringerReceiver = new RingerModeStateChangeReceiver();
        getBaseContext().registerReceiver(ringerReceiver, filter2);
    }

    @Override
    public void onDestroy() {
        if(screenReceiver != null)
            getBaseContext().unregisterReceiver(screenReceiver);
        if(ringerReceiver != null)
            getBaseContext().unregisterReceiver(ringerReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On Android 13 and later, without the notification permission the service returns at
        // once, never calls startForeground, and asks not to be restarted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return Service.START_NOT_STICKY;
            }
        }

        PowerManager powerManager = (PowerManager) getBaseContext().getSystemService(POWER_SERVICE);
        // Non-reference-counted lock with a 10 second timeout: one release frees it however often
        // acquire ran, and the timeout frees it if the release below is never reached.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"namazvakti:alarmNotificationService");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(10000);

        // Must run before startForeground, which reads the notification field that this call
        // fills.
        updateNotification(getApplicationContext());

        // keep the service in the foreground with the bar notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The id 1 matches the id used by notify in updateNotification, so both address the
            // same notification; Q and later also take a foreground service type here.
            startForeground(NamazVaktiActivity.BAR_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NamazVaktiActivity.BAR_NOTIFICATION_ID, notification);
        }

        //start alarmService and minuteUpdateService after boot
        if (intent != null && intent.getExtras() != null) {
            // Only a start with boot=true, as sent by BootIntent, starts the alarm and
            // minute-update services; other starts skip this.
            boolean boot = intent.getExtras().getBoolean("boot", false);
            if (boot) {
                Intent alarm;
                alarm = new Intent(getBaseContext(), AlarmService.class);
                getBaseContext().startService(alarm);

                Intent minuteUpdate;
                minuteUpdate = new Intent(getBaseContext(), MinuteUpdateService.class);
                getBaseContext().startService(minuteUpdate);
            }
        }

        // isHeld is false when the 10 second timeout has already released the lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may pass a null intent, which the check above handles.
        return Service.START_STICKY;
    }

    /**
     * Finds the next prayer after now and rebuilds the notification from it. Times are hours of
     * the day as doubles, e.g. 13.5 for 13:30. The first hesapla run gives the base times; the
     * second, with its fourth argument true, gives values whose difference from the first becomes
     * a per-prayer offset, used only once a prayer has already passed.
     */
    public void updateNotification(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar cal = Calendar.getInstance();

        double enlem = mPrefs.getFloat("enlem",(float)41.01319); //İstanbul (default)
        double boylam = mPrefs.getFloat("boylam",(float)28.98323); //İstanbul (default)

        // Falls back to 2 when the stored string does not parse as a number.
        double GMTSaatFarki = 2;
        try {
            GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));
        } catch (Exception ignored) {
        }
        boolean YazSaatiUygulamasi = mPrefs.getBoolean("prfYazSaatiUygulamasi", false);

        NamazVaktiHesaplama vakit = new NamazVaktiHesaplama();
        vakit.hesapla(context, GMTSaatFarki, YazSaatiUygulamasi, false, enlem, boylam, 0);
        double Imsak= vakit.Imsak_Vakti();
        double Gunes= vakit.Gunes_Vakti();
        double Ogle= vakit.Ogle_Vakti();
        double Ikindi= vakit.Ikindi_Vakti();
        double Aksam= vakit.Aksam_Vakti();
        double Yatsi = vakit.Yatsi_Vakti();

        vakit.hesapla(context, GMTSaatFarki, YazSaatiUygulamasi, true, enlem, boylam, 0);
        // Each offset is the second run's time minus the first run's; it is added to the 24-hour
        // wrap below, so a prayer already past is measured to its shifted time.
        double ImsakOffset = -Imsak + vakit.Imsak_Vakti();
        double GunesOffset = -Gunes + vakit.Gunes_Vakti();
        double OgleOffset = -Ogle+ vakit.Ogle_Vakti();
        double IkindiOffset = -Ikindi + vakit.Ikindi_Vakti();
        double AksamOffset = -Aksam + vakit.Aksam_Vakti();
        double YatsiOffset = -Yatsi + vakit.Yatsi_Vakti();

        // Current time as fractional hours, e.g. 14:30 gives 14.5; seconds are ignored.
        double currentTime = 1.0*cal.get(Calendar.HOUR_OF_DAY) + 1.0*cal.get(Calendar.MINUTE)/60.0;
        double tmpRemainingTime;
        // Starts far above any real distance, so the first positive candidate always wins; later
        // ones win only when strictly smaller, so a tie keeps the earlier prayer.
        double remainingTime = 10000;
        double calculatedTime;
        String siradakiVakit = "";
        String baslik = "";

        // Every prayer gets the same treatment: distance from now, wrapped by 24 plus its offset
        // when it is now or past. E.g. at 14.5 with Ogle at 12.25 and an offset of 0.02, -2.25
        // becomes 21.77; Ikindi at 15.5 gives 1.0, which is smaller, so Ikindi is chosen.
        tmpRemainingTime = Imsak - currentTime;
        if (tmpRemainingTime<=0)
            tmpRemainingTime = tmpRemainingTime + 24 + ImsakOffset;
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            siradakiVakit = (String) context.getText(R.string.str_Imsak);
            remainingTime = tmpRemainingTime;
        }

        tmpRemainingTime = Gunes - currentTime;
        if (tmpRemainingTime<=0)
            tmpRemainingTime = tmpRemainingTime + 24 + GunesOffset;
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            siradakiVakit = (String) context.getText(R.string.str_Gunes);
            remainingTime = tmpRemainingTime;
        }

        tmpRemainingTime = Ogle - currentTime;
        if (tmpRemainingTime<=0)
            tmpRemainingTime = tmpRemainingTime + 24 + OgleOffset;
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            // On Fridays the noon prayer is labelled with str_Cuma instead of str_Ogle; the title
            // logic below accepts either.
            if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
                siradakiVakit = (String) context.getText(R.string.str_Cuma);
            else
                siradakiVakit = (String) context.getText(R.string.str_Ogle);
            remainingTime = tmpRemainingTime;
        }

        tmpRemainingTime = Ikindi - currentTime;
        if (tmpRemainingTime<=0) {
            tmpRemainingTime = tmpRemainingTime + 24 + IkindiOffset;
        }
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            siradakiVakit = (String) context.getText(R.string.str_Ikindi);
            remainingTime = tmpRemainingTime;
        }

        tmpRemainingTime = Aksam - currentTime;
        if (tmpRemainingTime<=0) {
            tmpRemainingTime = tmpRemainingTime + 24 + AksamOffset;
        }
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            siradakiVakit = (String) context.getText(R.string.str_Aksam);
            remainingTime = tmpRemainingTime;
        }

        tmpRemainingTime = Yatsi - currentTime;
        if (tmpRemainingTime<=0) {
            tmpRemainingTime = tmpRemainingTime + 24 + YatsiOffset;
        }
        if ((tmpRemainingTime < remainingTime) && tmpRemainingTime > 0) {
            siradakiVakit = (String) context.getText(R.string.str_Yatsi);
            remainingTime = tmpRemainingTime;
        }

        // Clock time of the chosen prayer, brought back into 0 to 24; e.g. 22.0 + 3.5 = 25.5
        // becomes 1.5, shown as 01:30.
        calculatedTime = currentTime + remainingTime;
        if (calculatedTime>=24)
            calculatedTime = calculatedTime -24;

        Intent myIntent = new Intent(context, NamazVaktiActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from M on; FLAG_UPDATE_CURRENT makes the request-code-0
        // PendingIntent carry this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The title names the period running now, the one before siradakiVakit, found by comparing
        // against the same string resources. Before Imsak it reads Yatsi while more than one hour
        // remains and Imsak within the last hour. Before noon or Friday prayer it shows the app
        // name. If siradakiVakit matches none of these, the title stays empty.
        if (siradakiVakit.compareTo((String) context.getText(R.string.str_Imsak)) == 0 && remainingTime > 1)
            baslik = context.getText(R.string.str_Yatsi) + " Vakti";
        else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Imsak)) == 0)
            baslik = context.getText(R.string.str_Imsak) + " Vakti";
        else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Ogle)) == 0
                || siradakiVakit.compareTo((String) context.getText(R.string.str_Cuma)) == 0 ) {
            baslik = (String) context.getText(R.string.app_name);
        } else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Ikindi)) == 0)
            baslik = context.getText(R.string.str_Ogle) + " Vakti";
        else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Aksam)) == 0)
            baslik = context.getText(R.string.str_Ikindi) + " Vakti";
        else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Yatsi)) == 0)
            baslik = context.getText(R.string.str_Aksam) + " Vakti";
        else if (siradakiVakit.compareTo((String) context.getText(R.string.str_Gunes)) == 0)
            baslik = context.getText(R.string.str_Sabah) + " Vakti";

        // Reads as next prayer, its clock time, then the remaining-time label and the span, both
        // times formatted by ConvertTime.
        String body = siradakiVakit + ": " + ConvertTime(calculatedTime) + "  "+ context.getText(R.string.str_KalanSure) + ": " + ConvertTime(remainingTime);
        boolean visibilityType = mPrefs.getBoolean("prfNotificationSecret", false);

        Context applicationContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // On Android 8 and later the notification only appears if a channel with this id exists.
        builder = new NotificationCompat.Builder(context.getApplicationContext(), "NAMAZVAKTI_BAR_NOTIFICATION_CHANNEL");
        builder.setChannelId("NAMAZVAKTI_BAR_NOTIFICATION_CHANNEL");

        builder.setContentTitle(baslik);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.icon_red);
        // Ongoing and alert-once keep the reposts from being swiped away or alerting each time.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setShowWhen(false);
        builder.setSound(null);
        builder.setContentIntent(pendingIntent);
        // The preference off, its default, hides the notification on the lock screen; on shows it
        // in full.
        if (!visibilityType) {
            builder.setVisibility(Notification.VISIBILITY_SECRET);
        } else {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        notification = builder.build();

        // Id 1 is the foreground id, so this replaces the notification shown through
        // startForeground.
        notificationManager.notify(NamazVaktiActivity.BAR_NOTIFICATION_ID, notification);
    }

    /**
     * Formats fractional hours as zero-padded HH:MM, rounding to the nearest minute; a round-up to
     * 60 carries into the hour, e.g. 13.999 gives 13 and 60, then 14:00. Used for both the clock
     * time and the remaining span.
     */
    public String ConvertTime(double inputTime) {
        String strHour, strMin, retVal;
        int hour = (int) Math.floor(inputTime);
        int minute = (int) Math.round((inputTime - Math.floor(inputTime))*60);
        if (minute==60) {
            hour++;
            minute = 0;
        }
        strHour = String.valueOf(hour);
        strMin = String.valueOf(minute);
        if (strHour.length()<2)
            strHour = "0"+strHour;
        if (strMin.length()<2)
            strMin = "0"+strMin;

        retVal = strHour+":"+strMin;
        return retVal;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
