/*
 * Tests of DiniTakvim on fixed dates. They cover the day-before warning for blessed days, which
 * the prfDiniGunUyari setting controls, the date text with and without the Gregorian-calendar
 * setting, and the days past the end of its Hijri table. Each test holds a Saat in
 * try-with-resources, so the clock is released even when an assertion fails.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiniTakvimTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void mubarekGunOncesiYalnizUyariAcikkenAdVerir() {
        try (Saat saat = new Saat(2026, 12, 9, 15)) {
            // The warning setting is off by default, so the day before gives no name.
            assertNull(new DiniTakvim(context, 0).mubarekGunOncesi());
            prefs.edit().putBoolean("prfDiniGunUyari", true).commit();
            assertEquals("Üç Ayların Başlangıcı", new DiniTakvim(context, 0).mubarekGunOncesi());
            // 9.12 is only the eve; the blessed day itself is 10.12.
            assertNull(new DiniTakvim(context, 0).mubarekGun());
            // The second argument shifts the day by five, to 14.12, which is not the eve of any
            // entry.
            assertNull(new DiniTakvim(context, 5).mubarekGunOncesi());
        }
    }

    @Test
    public void miladiTakvimAyariTarihiDegistirir() {
        try (Saat saat = new Saat(2026, 12, 18, 12)) {
            prefs.edit().putBoolean("prfStandardCalendar", true).putString("prfGMTSaatFarki", "3").commit();
            DiniTakvim takvim = new DiniTakvim(context, 0);
            assertEquals("18 December 2026", takvim.diniGun());
            // diniGun(false) still gives the Hijri date while prfStandardCalendar is on.
            assertEquals("9 Recep 1448", takvim.diniGun(false));
        }
    }

    @Test
    public void tablonunDisindakiGunHicriTarihsizdir() {
        try (Saat saat = new Saat(2028, 5, 24, 12)) {
            assertEquals("29 Zilhicce 1449", new DiniTakvim(context, 0).diniGun(false));
            // One day later, 25.5.2028, has no Hijri date, so null is returned.
            assertNull(new DiniTakvim(context, 1).diniGun(false));
        }
    }
}
