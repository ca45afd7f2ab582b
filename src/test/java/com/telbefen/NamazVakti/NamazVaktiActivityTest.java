/*
 * Robolectric tests of the main screen, built through baslat on 18.12.2026, a Friday, with the
 * clock held by Saat. They check the prayer times shown for İstanbul, the row and countdown
 * colours, and the day arrows. They also check the GPS location, the alarm and ezan buttons, which
 * are stored only on back press, the permission and exact-alarm dialogs, the menu dialogs and the
 * about screen. Settings are written to the default SharedPreferences before the activity starts,
 * because the screen reads them while it is being built.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NamazVaktiActivityTest {
    /**
     * Closed after each test by saatiBirak, so no clock outlives its test.
     */
    private Saat saat;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void saatiBirak() {
        if (saat != null) saat.close();
    }

    /** Starts the main screen with the clock at that moment of 18.12.2026, a Friday. */
    private NamazVaktiActivity baslat(double saatKac) {
        saat = new Saat(2026, 12, 18, saatKac);
        // setup runs create, start, post-create, resume and visible, so the screen is fully drawn
        // before it is read.
        return Robolectric.buildActivity(NamazVaktiActivity.class).setup().get();
    }

    /**
     * Takes a root view, so it serves both the activity's window and the dialog views.
     */
    private static String yazi(View kok, int id) {
        return ((TextView) kok.findViewById(id)).getText().toString();
    }

    private static int renk(NamazVaktiActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void anaEkranSecilenSehrinVakitleriniGosterir() {
        NamazVaktiActivity a = baslat(12);
        assertEquals("İstanbul", yazi(a.getWindow().getDecorView(), R.id.tIl));
        // The date is day/month/two-digit year, followed by two spaces and the time.
        assertEquals("18/12/26  12:00", yazi(a.getWindow().getDecorView(), R.id.tSaat));
        assertEquals("9 Recep 1448", yazi(a.getWindow().getDecorView(), R.id.tAciklama));
        int[] ids = {R.id.tImsakSaat, R.id.tGunesSaat, R.id.tOgleSaat, R.id.tIkindiSaat, R.id.tAksamSaat, R.id.tYatsiSaat};
        String[] beklenen = {"06:44", "08:24", "13:01", "15:20", "17:37", "19:11"};
        for (int i = 0; i < 6; i++) assertEquals(beklenen[i], yazi(a.getWindow().getDecorView(), ids[i]));
        // The time at which the sun's azimuth equals the qibla bearing.
        assertEquals("11:04", yazi(a.getWindow().getDecorView(), R.id.tKibleSaat));
        // Between Güneş and Öğle no row is green; an hour to Öğle is above the 45 minutes.
        assertEquals("01:01", yazi(a.getWindow().getDecorView(), R.id.tKalanSureSaat));
        assertEquals(Color.WHITE, renk(a, R.id.tKalanSureSaat));
        assertEquals(Color.WHITE, renk(a, R.id.tOgleSaat));
    }

    @Test
    public void kapananEkraninYenilemeIsParcacigiDurur() throws InterruptedException {
        saat = new Saat(2026, 12, 18, 12);
        ActivityController<NamazVaktiActivity> ekran = Robolectric.buildActivity(NamazVaktiActivity.class).setup();
        // The private field "thread" is read by reflection; after destroy it must end within the
        // one-second join.
        Thread yenileme = ReflectionHelpers.getField(ekran.get(), "thread");
        assertTrue(yenileme.isAlive());
        ekran.pause().stop().destroy();
        yenileme.join(1000);
        assertFalse(yenileme.isAlive());
    }

    @Test
    public void gecerliVakitYesilEsikAltindaKalanSureKirmizi() {
        // 14.85 hours is 14:51. Öğle is the current time and shows green, and İkindi at 15:20 is
        // 29 minutes away, below the 45-minute threshold, so the countdown turns red.
        NamazVaktiActivity a = baslat(14.85);
        int yesil = a.getColor(R.color.yesil), kirmizi = a.getColor(R.color.kirmizi);
        assertEquals(yesil, renk(a, R.id.tOgle));
        assertEquals(Color.WHITE, renk(a, R.id.tIkindi));
        assertEquals("00:29", yazi(a.getWindow().getDecorView(), R.id.tKalanSureSaat));
        assertEquals(kirmizi, renk(a, R.id.tKalanSureSaat));
    }

    @Test
    public void yatsidanSonraKalanSureErtesiImsaga() {
        NamazVaktiActivity a = baslat(23);
        assertEquals(a.getColor(R.color.yesil), renk(a, R.id.tYatsiSaat));
        // At 23:00 the next time is İmsak of the 19th at 06:44: 1 hour to midnight plus 6:44 gives
        // 07:44.
        assertEquals("07:44", yazi(a.getWindow().getDecorView(), R.id.tKalanSureSaat));
    }

    @Test
    public void oklarGunuKaydirirTarihBugunuGetirir() {
        NamazVaktiActivity a = baslat(12);
        a.findViewById(R.id.iArrowRight).performClick();
        a.findViewById(R.id.iArrowRight).performClick();
        assertEquals("20/12/26  12:00", yazi(a.getWindow().getDecorView(), R.id.tSaat));
        // A shown day other than today is marked in red.
        assertEquals(a.getColor(R.color.kirmizi), renk(a, R.id.tSaat));
        assertEquals("06:46", yazi(a.getWindow().getDecorView(), R.id.tImsakSaat));
        a.findViewById(R.id.iArrowLeft).performClick();
        assertEquals("19/12/26  12:00", yazi(a.getWindow().getDecorView(), R.id.tSaat));
        // Clicking the date returns to today and resets the colour to white.
        a.findViewById(R.id.tSaat).performClick();
        assertEquals("18/12/26  12:00", yazi(a.getWindow().getDecorView(), R.id.tSaat));
        assertEquals(Color.WHITE, renk(a, R.id.tSaat));
        assertEquals("06:44", yazi(a.getWindow().getDecorView(), R.id.tImsakSaat));
    }

    @Test
    public void gpsKonumuVakitleriBesler() {
        // GPS is switched on and fine location granted before the screen starts, so it listens
        // from the first frame.
        prefs.edit().putBoolean("prfGPSAktif", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NamazVaktiActivity a = baslat(12);
        // Before any fix, the stored coordinates are shown, which match the İstanbul entry.
        assertTrue(yazi(a.getWindow().getDecorView(), R.id.tIl).contains("E41.0132 B28.9832"));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location ankara = new Location(LocationManager.GPS_PROVIDER);
        ankara.setLatitude(39.92077);
        ankara.setLongitude(32.85411);
        ankara.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(ankara);
        // Idling the main looper delivers the simulated fix to the activity's listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(yazi(a.getWindow().getDecorView(), R.id.tIl).startsWith(a.getString(R.string.str_GPSAktif) + " (GPS)\nE39.9208 B32.8541"));
        assertEquals("06:27", yazi(a.getWindow().getDecorView(), R.id.tImsakSaat));
        // The fix is also stored, as a float, under enlem.
        assertEquals(39.92077f, prefs.getFloat("enlem", 0), 1e-4);
    }

    @Test
    public void alarmVeEzanDugmeleriGeriTusundaKaydedilirWidgetlarYenilenir() {
        // Alarms are on in the settings and ezans are off, while OgleEzan itself is true.
        prefs.edit().putBoolean("prfAlarmAktif", true).putBoolean("prfEzanAktif", false).putBoolean("OgleEzan", true).commit();
        NamazVaktiActivity a = baslat(12);
        ImageView imsakAlarm = a.findViewById(R.id.iImsakAlarm), ogleEzan = a.findViewById(R.id.iOgleEzan);
        assertEquals(R.drawable.time_g, shadowOf(imsakAlarm.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.camii_da, shadowOf(ogleEzan.getDrawable()).getCreatedFromResId());
        imsakAlarm.performClick();
        ogleEzan.performClick();
        // The click changes the icon at once, but ImsakAlarm stays false until the back key.
        assertEquals(R.drawable.time, shadowOf(imsakAlarm.getDrawable()).getCreatedFromResId());
        assertEquals("Alarm ayarlarda kapalı", ogleEzan.getContentDescription());
        assertFalse(prefs.getBoolean("ImsakAlarm", false));

        // The two flags are set to the opposite of what the back key should leave, so the
        // assertions below show that it wrote both.
        prefs.edit().putBoolean("refresh_widgets", false).putBoolean("change_widget_text", true).commit();
        a.onBackPressed();
        assertTrue(prefs.getBoolean("ImsakAlarm", false));
        assertTrue(prefs.getBoolean("OgleEzan", false));
        assertTrue(prefs.getBoolean("refresh_widgets", false));
        assertFalse(prefs.getBoolean("change_widget_text", true));
    }

    @Test
    public void izinlerIstenirKanallarKurulurRetUyariVerir() {
        NamazVaktiActivity a = baslat(12);
        String[] istenen = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Notification permission is asked first and fine location second, in a single request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, istenen[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, istenen[1]);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ezan channel's sound URI ends with the resource ID of raw/ezan, which is turned back
        // into its name to compare.
        String ses = nm.getNotificationChannel(NamazVaktiActivity.EZAN_NOTIFICATION_CHANNEL).getSound().getLastPathSegment();
        assertEquals(a.getPackageName() + ":raw/ezan", a.getResources().getResourceName(Integer.parseInt(ses)));
        assertNotNull(nm.getNotificationChannel(NamazVaktiActivity.BAR_NOTIFICATION_CHANNEL));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting notifications but denying location shows the location dialog, still starts
        // BarNotificationService with the boot extra and enables the compass widget action.
        a.onRequestPermissionsResult(0, istenen, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.str_dialogFinePermission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(BarNotificationService.class.getName()) && i.getBooleanExtra("boot", false)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                a.getPackageManager().getComponentEnabledSetting(new ComponentName(a, WidgetPusulaAction.class)));
    }

    @Test
    public void tamZamanliAlarmIzniYoksaIzinEkraninaYonlendirir() {
        // With exact alarms refused, starting the screen shows the exact-alarm dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        NamazVaktiActivity a = baslat(12);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_dialogExactAlarm), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent acilan;
        // Started activities are read in turn until the settings screen for exact alarms appears.
        // If none is there, the null from getNextStartedActivity ends the loop with an exception
        // and the test fails.
        do acilan = shadowOf(a).getNextStartedActivity(); while (!Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM.equals(acilan.getAction()));
    }

    @Test
    public void etkinAyarlarDiyaloguAyarlariGosterir() {
        // Only these three keys are set; the other rows show the defaults loaded at start, such as
        // 30dk and 45dk.
        prefs.edit().putBoolean("prfTitresimAktif", true).putString("prfSessizMode", "titresim")
                .putString("prfOgleEzanTuru", "ezan").commit();
        NamazVaktiActivity a = baslat(12);
        shadowOf(a).clickMenuItem(R.id.dialog);
        View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Aktif", yazi(v, R.id.dvTitresim));
        assertEquals("Pasif", yazi(v, R.id.dvNamazdaSessiz));
        assertEquals("Titreşim", yazi(v, R.id.dvNSessizTuru));
        assertEquals("İstanbul", yazi(v, R.id.dvHesaplamaKonumu));
        assertEquals("Ezan", yazi(v, R.id.dvOgleEzanT));
        assertEquals("30dk", yazi(v, R.id.dvImsakAlarmZ));
        assertEquals("45dk", yazi(v, R.id.dvCumaSessizS));
        assertEquals("45dk", yazi(v, R.id.dvVErkenUyari));
    }

    @Test
    public void mubarekGunlerListesiGecmisleriGriGosterir() {
        NamazVaktiActivity a = baslat(12);
        shadowOf(a).clickMenuItem(R.id.dini_gunler);
        // The dialog's view is a LinearLayout holding a ScrollView, which holds one LinearLayout
        // row per entry in R.array.dini_gunler.
        ScrollView kaydirma = (ScrollView) ((LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        LinearLayout satirlar = (LinearLayout) kaydirma.getChildAt(0);
        assertEquals(a.getResources().getStringArray(R.array.dini_gunler).length, satirlar.getChildCount());
        TextView ilk = (TextView) satirlar.getChildAt(0);
        assertTrue(ilk.getText().toString().startsWith("26.06.25"));
        assertTrue(ilk.getText().toString().endsWith("Hicri Yılbaşı"));
        // Days before 18.12.2026 are gray and later ones white.
        assertEquals(Color.GRAY, ilk.getCurrentTextColor());
        TextView son = (TextView) satirlar.getChildAt(satirlar.getChildCount() - 1);
        assertEquals(Color.WHITE, son.getCurrentTextColor());
    }

    @Test
    public void dokuzRecepteOnAksamdanSonraErtesiGunOlur() {
        NamazVaktiActivity a = baslat(18);
        // On 18.12 Akşam is at 17:37, so at 18:00 the Hijri day shown is already the next.
        assertEquals("10 Recep 1448", yazi(a.getWindow().getDecorView(), R.id.tAciklama));
    }

    @Test
    public void mubarekGundeAdiTarihinYerineGecer() {
        // A different date from the one baslat sets, so the clock and the activity are set up
        // here.
        saat = new Saat(2026, 12, 10, 12);
        NamazVaktiActivity a = Robolectric.buildActivity(NamazVaktiActivity.class).setup().get();
        // 10.12.2026 is both the start of the three months and Regaib; the first entry wins.
        assertEquals("Üç Ayların Başlangıcı", yazi(a.getWindow().getDecorView(), R.id.tSaat));
        assertEquals("1 Recep 1448", yazi(a.getWindow().getDecorView(), R.id.tAciklama));
    }

    @Test
    public void hakkindaEkraniAdVeSurumuGosterir() {
        NamazVaktiActivity a = baslat(12);
        shadowOf(a).clickMenuItem(R.id.info);
        // Idling lets the fragment transaction for the about screen run before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        String yazi = yazi(a.getWindow().getDecorView(), R.id.tHakkinda);
        // The version comes from BuildConfig.VERSION_NAME, which NamazVaktiHakkinda appends.
        assertTrue(yazi.contains("Namaz Vakti") && yazi.contains("2.5.6"));
    }
}
