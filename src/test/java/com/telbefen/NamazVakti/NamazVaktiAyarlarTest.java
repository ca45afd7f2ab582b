/*
 * Opens the settings screen the way a user would and checks what it lists and what it changes.
 * @Before fixes the clock at 12:00 on 18.12.2026 with Saat, builds NamazVaktiActivity, clicks the
 * settings menu item, drains the main looper and looks the NamazVaktiAyarlar fragment up in
 * lyAyarlar. One test checks that the keys exist and that the city and volume defaults are right.
 * The other sets the city, GMT offset and remaining-time threshold, presses back, and reads the
 * main screen. @After closes the Calendar mock, because a second mockStatic on the same thread
 * fails while the first is open.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamazVaktiAyarlarTest {
    private Saat saat;
    private NamazVaktiActivity a;
    private NamazVaktiAyarlar ayarlar;

    @Before
    public void ayarlariAc() {
        saat = new Saat(2026, 12, 18, 12);
        a = Robolectric.buildActivity(NamazVaktiActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.ayarlar);
        // The fragment is added through work posted to the main looper, so findFragmentById runs
        // only after the looper has been drained.
        shadowOf(Looper.getMainLooper()).idle();
        ayarlar = (NamazVaktiAyarlar) a.getSupportFragmentManager().findFragmentById(R.id.lyAyarlar);
    }

    @After
    public void saatiBirak() {
        saat.close();
    }

    @Test
    public void ayarlarEkraniHerAyariListeler() {
        String[] anahtarlar = {"prfIlSecimi", "prfGPSAktif", "prfGMTSaatFarki", "prfYazSaatiUygulamasi", "prfKalanSure", "prfAlarmAktif",
                "prfEzanAktif", "prfTitresimAktif", "prfSessizModeAktif", "prfSessizMode", "prfNotificationSecret", "prfMGAktif",
                "prfBasitPusula", "prfDiniGunUyari", "prfStandardCalendar", "prfITemaSecimi", "prfFontSize", "prfAppFontSize", "prfVolume",
                "prfCumaAlarmSuresi", "prfGunesAlarmTuru", "prfYatsiEzanTuru", "prfCumaSessizSure"};
        // Passing the key as the message makes a failure name the missing preference.
        for (String anahtar : anahtarlar) assertNotNull(anahtar, ayarlar.findPreference(anahtar));
        ListPreference il = ayarlar.findPreference("prfIlSecimi");
        assertEquals(81, il.getEntries().length);
        assertEquals("İstanbul", il.getValue());
        // Reading with a fallback of 0 means a missing key fails the check instead of matching 70.
        assertEquals(70, ayarlar.getPreferenceManager().getSharedPreferences().getInt("prfVolume", 0));
    }

    @Test
    public void degisenAyarGeriDonunceAnaEkrandaGorunur() {
        ((ListPreference) ayarlar.findPreference("prfIlSecimi")).setValue("Ankara");
        ((EditTextPreference) ayarlar.findPreference("prfGMTSaatFarki")).setText("2");
        ((EditTextPreference) ayarlar.findPreference("prfKalanSure")).setText("150");
        // Back closes the settings, and idling lets the main screen recompute and redraw before
        // its TextViews are read.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ankara", ((TextView) a.findViewById(R.id.tIl)).getText().toString());
        assertEquals("05:27", ((TextView) a.findViewById(R.id.tImsakSaat)).getText().toString());
        // At 12:00 (GMT+2) İkindi is 2 hours 8 minutes away, under the new 150 minutes.
        assertEquals(a.getColor(R.color.kirmizi), ((TextView) a.findViewById(R.id.tKalanSureSaat)).getCurrentTextColor());
        // The settings fragment must be gone from lyAyarlar after back.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.lyAyarlar) == null);
    }
}
