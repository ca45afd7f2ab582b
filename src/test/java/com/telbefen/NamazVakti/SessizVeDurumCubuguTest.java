/*
 * Tests prayer-time silencing and the status-bar notification through the services and receivers
 * directly. @Before loads preference defaults, allows exact alarms and grants notification-policy
 * access. sessizeAl starts SilentStartService for Öğle and measures the restore alarm it
 * schedules. geriYukle takes that alarm and hands its broadcast intent to SilentRestoreReceiver.
 * The notification tests read the text of BarNotificationService's notification, follow a minute
 * tick into MinuteUpdateService, and check how the stored "ringerDurum" reacts to ringer
 * broadcasts. saatAyarla moves the clock between steps, closing the previous mock first.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SessizVeDurumCubuguTest {
    /**
     * JUnit creates a new instance for each test, so these handles come from the Robolectric
     * application of that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private Saat saat;

    @Before
    public void ayarlar() {
        PreferenceManager.setDefaultValues(app, R.xml.ayarlar, false);
        // readAgain is true here because the call above has already marked defaults as set, and
        // with false the vakit_ayarlar defaults would be skipped.
        PreferenceManager.setDefaultValues(app, R.xml.vakit_ayarlar, true);
        // Exact alarms are allowed by default, and one test withdraws this to check the inexact
        // path.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Policy access is granted up front, so ringer changes are not refused for lack of it.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
    }

    @After
    public void saatiBirak() {
        if (saat != null) saat.close();
    }

    private void saatAyarla(int gun, double saatKac) {
        // A static mock of Calendar must be closed before another is created on the same thread.
        if (saat != null) saat.close();
        saat = new Saat(2026, 12, gun, saatKac);
    }

    /** Starts SilentStartService for Öğle and returns the minutes until the restore alarm it set. */
    private long sessizeAl() {
        // "Now" comes through the mocked Calendar, so it is the Saat moment.
        long simdi = Calendar.getInstance().getTimeInMillis();
        Robolectric.buildService(SilentStartService.class, new Intent().putExtra("VakitAdi", "Öğle")).create().startCommand(0, 1);
        // Five seconds of looper time let the service's posted work, including setting the alarm,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Alarm time minus now, in minutes, rounded: a trigger 2,700,000 ms ahead gives 45. peek
        // leaves the alarm in place for geriYukle.
        return Math.round((shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime - simdi) / 60000.0);
    }

    /** Fires the restore alarm: a broadcast to SilentRestoreReceiver. */
    private void geriYukle() {
        // getNextScheduledAlarm removes the alarm it returns, so each restore uses up the alarm
        // from the latest sessizeAl.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        // The receiver is called directly with the alarm's saved intent instead of waiting for the
        // alarm to fire.
        new SilentRestoreReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void namazdaSessizeAlirSureSonundaGeriYukler() {
        // Silencing is turned on and Öğle's period is set to 20 minutes.
        prefs.edit().putBoolean("prfSessizModeAktif", true).putString("prfOgleSessizSure", "20").commit();
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        saatAyarla(18, 13.02);
        // Friday: the Cuma period (45 minutes by default) stands in for Öğle's.
        assertEquals(45, sessizeAl());
        // With the default mode, the ringer goes silent, and the mode it had before is stored
        // under "ringerDurum".
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, prefs.getInt("ringerDurum", -1));
        geriYukle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());

        // The "titresim" mode makes the service switch to vibrate instead of silent.
        prefs.edit().putString("prfSessizMode", "titresim").commit();
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // 19 December is not a Friday, so Öğle's own 20 minutes apply.
        saatAyarla(19, 13.02);
        assertEquals(20, sessizeAl());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        geriYukle();
        // The restore brings back the mode that was in force before, silent here, not always
        // normal.
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());

        // Without the exact-alarm permission the restore alarm is still set, inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The ringer is still silent from the previous step, so the restore must leave it silent.
        saatAyarla(21, 13.02);
        assertEquals(20, sessizeAl());
        geriYukle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void sessizModKapaliysaZilDegismez() {
        // "prfSessizModeAktif" is left at its default, so the service must neither change the
        // ringer nor schedule a restore alarm.
        prefs.edit().putString("prfOgleSessizSure", "20").commit();
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        saatAyarla(19, 13.02);
        Robolectric.buildService(SilentStartService.class, new Intent().putExtra("VakitAdi", "Öğle")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void durumCubuguSiradakiVaktiGosterirDakikaBasiYenilenir() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        saatAyarla(19, 12);
        // The service is started with a "boot" extra set to true.
        BarNotificationService servis = Robolectric.buildService(BarNotificationService.class, new Intent().putExtra("boot", true))
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(servis).getLastForegroundNotification();
        assertEquals("Namaz Vakti", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // From 12:00 to Öğle at 13:01 leaves 01:01.
        assertEquals("Öğle: 13:01  Kalan Süre: 01:01", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Started services are taken in order: AlarmService first, then MinuteUpdateService.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MinuteUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The minute tick goes through ScreenReceiver and MinuteUpdateService.
        saatAyarla(19, 12.5);
        // A minute-tick broadcast must lead to a new start of MinuteUpdateService, which the test
        // then runs itself.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dakika = shadowOf(app).getNextStartedService();
        assertEquals(MinuteUpdateService.class.getName(), dakika.getComponent().getClassName());
        Robolectric.buildService(MinuteUpdateService.class, dakika).create().startCommand(0, 2);
        n = shadowOf(nm).getNotification(NamazVaktiActivity.BAR_NOTIFICATION_ID);
        // At 12:30 the time left to 13:01 is 00:31.
        assertEquals("Öğle: 13:01  Kalan Süre: 00:31", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void durumCubuguCumaVeGeceYarisiKurallari() {
        saatAyarla(18, 12);
        // updateNotification is called on a bare instance with the application context, outside
        // the service lifecycle.
        new BarNotificationService().updateNotification(app);
        Notification n = shadowOf(nm).getNotification(NamazVaktiActivity.BAR_NOTIFICATION_ID);
        // On a Friday the noon entry is labelled Cuma.
        assertEquals("Cuma: 13:01  Kalan Süre: 01:01", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        saatAyarla(19, 21);
        new BarNotificationService().updateNotification(app);
        n = shadowOf(nm).getNotification(NamazVaktiActivity.BAR_NOTIFICATION_ID);
        assertEquals("Yatsı Vakti", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // After Yatsı the next entry is the following day's İmsak: from 21:00 to 06:46 is 09:46.
        assertEquals("İmsak: 06:46  Kalan Süre: 09:46", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void kullanicininZilDegisikligiSaklanirServisinkiAtlanir() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        saatAyarla(19, 12);
        // The service is only created, not started, and the ringer broadcasts below must reach it.
        Robolectric.buildService(BarNotificationService.class).create();
        prefs.edit().putInt("ringerDurum", AudioManager.RINGER_MODE_NORMAL).putBoolean("ignoreringermodechangebc", true).commit();
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With "ignoreringermodechangebc" set, the change made by the service is skipped, so the
        // stored mode stays normal and the flag is cleared.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, prefs.getInt("ringerDurum", -1));
        assertFalse(prefs.getBoolean("ignoreringermodechangebc", true));

        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the flag, a change made by the user is stored.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, prefs.getInt("ringerDurum", -1));
    }
}
