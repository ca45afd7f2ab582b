package com.telbefen.NamazVakti;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Started once per prayer-time alarm; when silencing is configured for that time, it changes the
 * ringer after a short delay and schedules SilentRestoreReceiver to fire when the silent period
 * ends.
 */
public class SilentStartService extends Service {


    SharedPreferences mPrefs;                           // Tercihlerin kaydedildiği yer
    SharedPreferences.Editor editor;                    // Veri ekleme işleyicisi oluşturuluyor.

    NotificationManager notificationManager;
    PowerManager powermanager;
    PowerManager.WakeLock wakelock;

    Handler handler = new Handler();
    Runnable runnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The partial wake lock keeps the CPU awake long enough for the delayed runnable to run;
        // the 10000 ms timeout releases it even if the runnable never runs.
        powermanager = (PowerManager) getBaseContext().getSystemService(POWER_SERVICE);             // İşlem bitene kadar cihazın uykuya geçmemesi için kısmi uyanık tutma kilidi alınıyor.
        wakelock = powermanager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "namazvakti:alarmNotificationService");
        // With reference counting off, one release() frees the lock no matter how many times
        // onStartCommand acquired it.
        wakelock.setReferenceCounted(false);
        wakelock.acquire(10000);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());                                   // Kayıtlı tercihler okunuyor.
        editor = mPrefs.edit();                                                                                     // Veri ekleme işleyicisi oluşturuluyor.
        notificationManager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // Each duration is in minutes and stays 0 when the stored string is missing or not a
        // number, and a duration of 0 means no silencing for that prayer time.
        double prfOgleSessizSure = 0, prfIkindiSessizSure = 0, prfAksamSessizSure = 0, prfYatsiSessizSure = 0, prfCumaSessizSure = 0;

        try{
            prfOgleSessizSure = Double.parseDouble(mPrefs.getString("prfOgleSessizSure", "0"));
        }catch (Exception e){}

        try{
            prfIkindiSessizSure = Double.parseDouble(mPrefs.getString("prfIkindiSessizSure", "0"));
        }catch (Exception e){}

        try{
            prfAksamSessizSure = Double.parseDouble(mPrefs.getString("prfAksamSessizSure", "0"));
        }catch (Exception e){}

        try{
            prfYatsiSessizSure = Double.parseDouble(mPrefs.getString("prfYatsiSessizSure", "0"));
        }catch (Exception e){}

        try{
            // Friday has its own default of 45 minutes, so Friday noon silencing is active even
            // when the user never set this preference.
            prfCumaSessizSure = Double.parseDouble(mPrefs.getString("prfCumaSessizSure", "45"));
        }catch (Exception e){}

        // This holds the silent period in milliseconds. For example, 45 minutes gives 45 * 60 *
        // 1000 = 2700000.
        long zamanFarki = 0;                                                                        // Alarm vaktine göre kullanıcının ayarladığı vakit sonu için ne kadar zaman ayarlanacağı hesaplanıyor.
        Calendar cc = Calendar.getInstance();

        // The intent must carry a "VakitAdi" extra. It is compared with the localized prayer-name
        // strings, so the sender must use the same string resources. Names that match none of them
        // leave zamanFarki at 0.
        if (intent.getExtras().getString("VakitAdi", "").equals(getBaseContext().getText(R.string.str_Ogle))) {
            // On Fridays the Friday duration replaces the noon duration.
            if (cc.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && prfOgleSessizSure > 0) {
                zamanFarki = (long) (prfOgleSessizSure * 60 * 1000);
            } else if (cc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && prfCumaSessizSure > 0) {
                zamanFarki = (long) (prfCumaSessizSure * 60 * 1000);
            }
        }else if (intent.getExtras().getString("VakitAdi", "").equals(getBaseContext().getText(R.string.str_Ikindi))){
            if (prfIkindiSessizSure > 0){
                zamanFarki = (long) (prfIkindiSessizSure * 60 * 1000);
            }
        }else if (intent.getExtras().getString("VakitAdi", "").equals(getBaseContext().getText(R.string.str_Aksam))){
            if (prfAksamSessizSure > 0){
                zamanFarki = (long) (prfAksamSessizSure * 60 * 1000);
            }
        }else if (intent.getExtras().getString("VakitAdi", "").equals(getBaseContext().getText(R.string.str_Yatsi))){
            if (prfYatsiSessizSure > 0){
                zamanFarki = (long) (prfYatsiSessizSure * 60 * 1000);
            }
        }

        // Nothing is silenced or scheduled unless both a positive duration and the master switch
        // are set. The method returns START_NOT_STICKY either way.
        if (zamanFarki > 0 && mPrefs.getBoolean("prfSessizModeAktif", false) == true){                 // Zaman Farkı sıfırdan büyükse bir etkinlik olacak demektir ayrıca zaman ayarı yapılmışsa ve sessiz moda geçiş aktifse etkinlik başlatılıyor.

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        AudioManager am = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);

                        // The current ringer mode is saved before it is changed so that the
                        // restore step can put it back. The flag tells other code to ignore the
                        // ringer change this service is about to make.
                        editor.putInt("ringerDurum", am.getRingerMode());                           // Önceki durum kaydediliyor.
                        editor.putBoolean("ignoreringermodechangebc", true);
                        editor.commit();

                        int newVolume = mPrefs.getInt("defVolume", 50);
                        // On Android 6 and later, changing volumes or ringer mode that affect Do
                        // Not Disturb needs notification-policy access. Without it the call is
                        // wrapped in try so a SecurityException does not crash the service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
                            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);
                        } else {
                            try {
                                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);
                            } catch (Exception e) {
                            }
                        }

                        if (mPrefs.getString("prfSessizMode", "sessiz").equals("sessiz") ) {           // Kullanıcının seçmiş olduğu işlem sessiz moda geçim ise bu işlem yapılıyor.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {                       // Android 6 altı sürüm için çalışıyor.
                                try {
                                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);                // Sessiz mode geçiliyor.
                                } catch (Exception e) {
                                }
                            } else {                                                                   // Android 6 ve üzeri sürüm için çalışıyor.
                                NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);     // Sessiz mode için gerekli yetki kontrol ediliyor.
                                if (nm.isNotificationPolicyAccessGranted()) {
                                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);                // Sessiz mode geçiliyor.
                                }
                            }
                        } else {                                                                        // Kullanıcının seçmiş olduğu işlem titreşime geçim ise bu işlem yapılıyor.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {                        // Android 6 altı sürüm için çalışıyor.
                                try {
                                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);               // Titreşime geçiliyor.
                                } catch (Exception e) {
                                }
                            } else {                                                                    // Android 6 ve üzeri sürüm için çalışıyor.
                                NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);      // Titreşime geçmek için gerekli yetki kontrol ediliyor.
                                if (nm.isNotificationPolicyAccessGranted()) {
                                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);               // Titreşime geçiliyor.
                                }
                            }

                        }

                        // The wake lock is released here once the ringer work is done, instead of
                        // waiting for the 10 second timeout.
                        if (wakelock.isHeld()) {
                            wakelock.release();
                        }
                        stopSelf(startId);
                    }
                    };                   // code to run
                    // The ringer change runs 5000 ms later, which is inside the 10000 ms wake-lock
                    // window.
                    handler.postDelayed(runnable, 5000);                 //delay in milliseconds

                // Yukarıda zaman farkı da hesaplandığından dolayı şimdinin vaktine eklenerek belirlenen zamanda alarm kurulacak

                boolean exactAlarm = true;                                                              // Alarm kurulurken bunun izne ihtiyacı olup olmadığının kontrolü sağlanıyor.
                AlarmManager alarmManager;
                alarmManager = (AlarmManager)getBaseContext().getSystemService(ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android 12, exact alarms need user permission. Without it the restore
                    // alarm is set inexact below, so it may come a little late.
                    if (!alarmManager.canScheduleExactAlarms()) {
                        exactAlarm = false;
                    }
                }


                Intent restoreIntent = new Intent(getBaseContext(), SilentRestoreReceiver.class);          // Daha sonradan eski ses durumunu geri yükleyecek yapı için ön hazırlık yapılıyor.
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so a
                    // new schedule replaces any pending restore alarm instead of adding a second
                    // one.
                    pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, restoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  // Olası alarm ayarlama durumuna karşı işletim sistemi uyumluluğu sağlanıyor.
                }else{
                    pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, restoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);  // Olası alarm ayarlama durumuna karşı işletim sistemi uyumluluğu sağlanıyor.
                }

                if (exactAlarm) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                                                                             // Sürüm uyumu sağlanıyor.
                        // The trigger time is the current time with milliseconds removed, plus the
                        // silent period. For example, 12:30:00.750 plus 2700000 ms gives
                        // 13:15:00.000.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (cc.getTimeInMillis() - (cc.get(Calendar.MILLISECOND))) + zamanFarki, pendingIntent);        // Alarm için süre ayarlanıyor. RTC_WAKEUP ile alarm kuruluyor. Yani cihaz uykuda olsa bile çalışıyor.
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, (cc.getTimeInMillis() - (cc.get(Calendar.MILLISECOND))) + zamanFarki, pendingIntent);   	 // Alarm için süre ayarlanıyor. RTC_WAKEUP ile alarm kuruluyor. Yani cihaz uykuda olsa bile çalışıyor.
                    }
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (cc.getTimeInMillis() - (cc.get(Calendar.MILLISECOND))) + zamanFarki, pendingIntent);
                }
            } else {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }

    }
