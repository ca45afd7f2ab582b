/*
 * Robolectric tests that run AlarmService at fixed moments in December 2026 and check the alarm it
 * schedules next in the shadow AlarmManager, along with the extras in the PendingIntent behind
 * that alarm. They also check the notifications and volume changes made by
 * AlarmNotificationService and SilentRestoreReceiver, and the services started by the boot and
 * exact-alarm-permission broadcasts. Each test sets the clock through Saat and writes to the
 * default SharedPreferences that the services read. ayarlar loads the defaults from both
 * preference XML files before every test. alarmKur replaces any earlier Saat, so one test can run
 * the service at several moments in turn.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Used to read the posted notifications back by their IDs.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Held in a field so that saatiBirak can close it even after a failed assertion.
     */
    private Saat saat;

    @Before
    public void ayarlar() {
        // As NamazVaktiActivity does at its start.
        PreferenceManager.setDefaultValues(app, R.xml.ayarlar, false);
        // With false, this second call would be skipped, because the first call has already marked
        // the defaults as set; true makes it read vakit_ayarlar as well.
        PreferenceManager.setDefaultValues(app, R.xml.vakit_ayarlar, true);
        // The scheduling tests expect exact alarms to be allowed;
        // acilistaVeIzinGelinceServislerBaslar turns this off again near its end.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void saatiBirak() {
        // Closing the clock keeps the next test from starting at this test's moment.
        if (saat != null) saat.close();
    }

    /** Runs AlarmService at that moment and returns the alarm it scheduled. */
    private ShadowAlarmManager.ScheduledAlarm alarmKur(int ay, int gun, double saatKac, Intent intent) {
        // Only one Saat is open at a time; the clock from a previous call, or one a test opened
        // itself, is closed first.
        if (saat != null) saat.close();
        saat = new Saat(2026, ay, gun, saatKac);
        // create and startCommand run onCreate and then onStartCommand with flags 0 and start ID
        // 1, as the system would.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    /** The alarm's time as HH:mm on the device clock, with its day. */
    private static String zaman(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Read in the device's time zone, so the expected strings are local clock times; MONTH
        // counts from zero, hence the plus one.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return String.format("%02d.%02d %02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static Intent gonderilen(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The intent the PendingIntent was built from, so the test sees the extras the service put
        // on it.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void siradakiAlarmVaktinOncesineKurulur() {
        // Nothing on: the service still wakes at the next prayer time, with no alarm to play.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmKur(12, 19, 12, new Intent());
        // With nothing enabled, the wake-up falls on Öğle itself.
        assertEquals("19.12 13:01", zaman(alarm));
        assertNull(gonderilen(alarm).getStringExtra("AlarmTuru"));

        prefs.edit().putBoolean("prfAlarmAktif", true).putBoolean("OgleAlarm", true).putString("prfOgleAlarmTuru", "uzun").commit();
        alarm = alarmKur(12, 19, 12, new Intent());
        // No lead time is set, so the alarm comes 10 minutes before the 13:01 wake-up seen above.
        assertEquals("19.12 12:51", zaman(alarm));
        assertEquals("uzun", gonderilen(alarm).getStringExtra("AlarmTuru"));
        // The warning joins the prayer name to the kind, here "alarm".
        assertEquals("Öğlealarm", gonderilen(alarm).getStringExtra("AlarmUyarisi"));
    }

    @Test
    public void cumaOglesiCumaAyarlariniKullanir() {
        prefs.edit().putBoolean("prfAlarmAktif", true).putBoolean("OgleAlarm", true)
                .putString("prfCumaAlarmSuresi", "45").putString("prfCumaAlarmTuru", "uzun").commit();
        // 18.12.2026 is a Friday, so the Friday keys replace the Öğle ones, and prfCumaAlarmSuresi
        // sets the lead.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmKur(12, 18, 11, new Intent());
        assertEquals("18.12 12:15", zaman(alarm));
        assertEquals("Cumaalarm", gonderilen(alarm).getStringExtra("AlarmUyarisi"));
        assertEquals("uzun", gonderilen(alarm).getStringExtra("AlarmTuru"));

        prefs.edit().putBoolean("prfEzanAktif", true).putBoolean("OgleEzan", true).putString("prfCumaEzanTuru", "ezan").commit();
        // At 12:30 the 12:15 alarm has passed, so the next wake-up is the ezan at Öğle, again
        // under the Friday names.
        alarm = alarmKur(12, 18, 12.5, new Intent());
        assertEquals("Cumaezan", gonderilen(alarm).getStringExtra("AlarmUyarisi"));
        assertEquals("ezan", gonderilen(alarm).getStringExtra("AlarmTuru"));
    }

    @Test
    public void yatsidanSonraErtesiGununImsakinaKurulur() {
        prefs.edit().putBoolean("prfEzanAktif", true).putBoolean("ImsakEzan", true).putString("prfImsakEzanTuru", "ezan").commit();
        // At 21:00 Yatsı is over, so the service moves on to İmsak of the next day; an ezan has no
        // lead, so it rings at the time itself.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmKur(12, 18, 21, new Intent());
        assertEquals("19.12 06:44", zaman(alarm));
        assertEquals("İmsakezan", gonderilen(alarm).getStringExtra("AlarmUyarisi"));
    }

    @Test
    public void alarmZamanindaDogruKanaldaBildirimVerirSesGeriGelir() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A low level of 2, so that both the raise and the later restore can be seen.
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        Intent zamani = new Intent().putExtra("AlarmTuru", "ezan").putExtra("AlarmUyarisi", "Öğleezan")
                .putExtra("AlarmZamani", ZonedDateTime.of(2026, 12, 19, 13, 0, 0, 0, ZoneId.of("Europe/Istanbul")).toInstant().toEpochMilli());
        // The intent carries AlarmTuru and the alarm's moment as epoch milliseconds for 13:00
        // Istanbul time on that day. With it, the service starts AlarmNotificationService, which
        // the next line reads.
        alarmKur(12, 19, 13, zamani);

        Intent bildirim = shadowOf(app).getNextStartedService();
        assertEquals(AlarmNotificationService.class.getName(), bildirim.getComponent().getClassName());
        Robolectric.buildService(AlarmNotificationService.class, bildirim).create().startCommand(0, 1);
        Notification n = shadowOf(nm).getNotification(NamazVaktiActivity.ALARM_NOTIFICATION_ID);
        assertEquals("Öğle - " + app.getString(R.string.str_EzanVakti), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NamazVaktiActivity.EZAN_NOTIFICATION_CHANNEL, n.getChannelId());
        int max = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // An ezan sets the volume to 70 percent of the maximum, with integer division: a maximum
        // of 7 would give 4.
        assertEquals(max * 70 / 100, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Dismissing the notification broadcasts to SilentRestoreReceiver, which puts the volume back.
        assertTrue(shadowOf(n.deleteIntent).isBroadcastIntent());
        Intent silindi = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(SilentRestoreReceiver.class.getName(), silindi.getComponent().getClassName());
        // onReceive is called directly rather than through a sent broadcast.
        new SilentRestoreReceiver().onReceive(app, silindi);
        // The level saved before the raise, not the default of 50 used when none is stored.
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // A short alarm goes to the alarm channel with the alarm text, unlike the ezan above.
        Intent kisa = new Intent().putExtra("AlarmTuru", "kisa").putExtra("AlarmUyarisi", "İkindialarm");
        // The instance is kept so that onStartCommand can be called on it a second time.
        AlarmNotificationService servis = Robolectric.buildService(AlarmNotificationService.class, kisa).create().startCommand(0, 1).get();
        n = shadowOf(nm).getNotification(NamazVaktiActivity.ALARM_NOTIFICATION_ID);
        assertEquals("İkindi - " + app.getString(R.string.str_AlarmUyarisi), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NamazVaktiActivity.ALARM_NOTIFICATION_CHANNEL, n.getChannelId());
        // After the alert window the service itself takes the notification away and restores the volume.
        assertEquals(max * 70 / 100, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // A second alert before the restore keeps the level saved by the first.
        servis.onStartCommand(kisa, 0, 2);
        // Runs the main looper's delayed tasks for 61 seconds, so the alert window must end within
        // that time. The volume comes back to 2, not to the raised level that was in force when
        // the second alert came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(nm).getNotification(NamazVaktiActivity.ALARM_NOTIFICATION_ID));
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void mubarekGundeOgleVaktindeBildirim() {
        // The clock is opened here because the Öğle time is needed before alarmKur runs; alarmKur
        // closes this clock and opens its own.
        saat = new Saat(2026, 12, 10, 12);
        NamazVaktiHesaplama hes = new NamazVaktiHesaplama();
        // Istanbul at UTC+3 with no summer time, for today, so Ogle_Vakti gives the exact moment
        // at which the service is run.
        hes.hesapla(app, 3, false, false, 41.01319, 28.98323, 0);
        prefs.edit().putString("prfOgleSessizSure", "15").commit();
        alarmKur(12, 10, hes.Ogle_Vakti(), new Intent());
        Notification n = shadowOf(nm).getNotification(NamazVaktiActivity.SPEC_NOTIFICATION_ID);
        assertEquals("Bugün Üç Ayların Başlangıcı", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NamazVaktiActivity.SPEC_NOTIFICATION_CHANNEL, n.getChannelId());
        // A silent period is set for Öğle, so SilentStartService is started with the prayer's name.
        Intent sessiz = shadowOf(app).getNextStartedService();
        assertEquals(SilentStartService.class.getName(), sessiz.getComponent().getClassName());
        assertEquals("Öğle", sessiz.getStringExtra("VakitAdi"));
    }

    @Test
    public void acilistaVeIzinGelinceServislerBaslar() {
        long once = System.currentTimeMillis();
        // BootIntent schedules BarNotificationService with the boot extra 30 seconds ahead.
        new BootIntent().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The call happens between once and now, so the trigger must lie between those two moments
        // plus 30 seconds.
        assertTrue(alarm.triggerAtTime >= once + 30000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30000);
        assertEquals(BarNotificationService.class.getName(), gonderilen(alarm).getComponent().getClassName());
        assertTrue(gonderilen(alarm).getBooleanExtra("boot", false));

        // When exact alarms are allowed, the permission broadcast starts AlarmService.
        new AlarmBroadcastReceiver().onReceive(app, new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // getNextStartedService takes each intent off Robolectric's list, so null here means this
        // second broadcast started nothing.
        new AlarmBroadcastReceiver().onReceive(app, new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(alarmManager.canScheduleExactAlarms());
    }
}
