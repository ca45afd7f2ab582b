/*
 * Checks NamazVaktiHesaplama against known prayer times, the qibla angle, moon phase and the
 * shifts for day offset and summer time. Each calculation runs inside a Saat block, so
 * Calendar.getInstance() reports the chosen moment, and the getters are read afterwards. The
 * second argument of hesapla is 3 for İstanbul and 1 for Berlin. The fourth argument adds one day,
 * and the last adds a number of days. Times are decimal hours, compared within two minutes.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class NamazVaktiHesaplamaTest {
    private static final double ISTANBUL_ENLEM = 41.01319, ISTANBUL_BOYLAM = 28.98323;
    /**
     * Two minutes as a fraction of an hour, about 0.0333, used as the tolerance for each time.
     */
    private static final double IKI_DAKIKA = 2 / 60.0;

    private static NamazVaktiHesaplama hesapla(int yil, int ay, int gun, double enlem, double boylam) {
        // The clock is set to noon of the given day, and try-with-resources releases the Calendar
        // mock even if hesapla throws.
        try (Saat saat = new Saat(yil, ay, gun, 12)) {
            NamazVaktiHesaplama hes = new NamazVaktiHesaplama();
            hes.hesapla(null, 3, false, false, enlem, boylam, 0);
            return hes;
        }
    }

    private static double saat(String hhmm) {
        // Turns "HH:MM" into decimal hours: "13:06" gives 13 + 6/60 = 13.1.
        return Integer.parseInt(hhmm.substring(0, 2)) + Integer.parseInt(hhmm.substring(3)) / 60.0;
    }

    private static void vakitler(NamazVaktiHesaplama hes, String... beklenen) {
        double[] bulunan = {hes.Imsak_Vakti(), hes.Gunes_Vakti(), hes.Ogle_Vakti(), hes.Ikindi_Vakti(), hes.Aksam_Vakti(), hes.Yatsi_Vakti()};
        // Times are compared in the order İmsak, Güneş, Öğle, İkindi, Akşam, Yatsı, and the
        // expected text is the failure message.
        for (int i = 0; i < 6; i++) assertEquals(beklenen[i], saat(beklenen[i]), bulunan[i], IKI_DAKIKA);
    }

    @Test
    public void vakitlerVeKibleBagimsizHesaplaUyar() {
        NamazVaktiHesaplama haziran = hesapla(2026, 6, 21, ISTANBUL_ENLEM, ISTANBUL_BOYLAM);
        vakitler(haziran, "03:24", "05:32", "13:06", "17:07", "20:40", "22:38");
        // The qibla angle is in degrees and must be within half a degree.
        assertEquals(151.6, haziran.Kible_Acisi(), 0.5);
        vakitler(hesapla(2026, 12, 21, ISTANBUL_ENLEM, ISTANBUL_BOYLAM), "06:46", "08:25", "13:02", "15:21", "17:39", "19:13");
        NamazVaktiHesaplama ankara = hesapla(2026, 12, 21, 39.92077, 32.85411);
        vakitler(ankara, "06:29", "08:07", "12:47", "15:09", "17:27", "18:59");
        assertEquals(160.1, ankara.Kible_Acisi(), 0.5);
        // Sunrise and sunset are the day's ends that the compass measures.
        assertEquals(ankara.Gunes_Vakti(), ankara.Civil_Gun_Dogumu(), 0);
        assertEquals(ankara.Aksam_Vakti(), ankara.Civil_Gun_Batimi(), 0);
    }

    @Test
    public void kibleVaktindeGunesKibleYonundedir() {
        NamazVaktiHesaplama hes = hesapla(2026, 12, 21, ISTANBUL_ENLEM, ISTANBUL_BOYLAM);
        // Kible_Vakti is a decimal hour, and the cast keeps only the whole hour for the range
        // check.
        double kibleVakti = hes.Kible_Vakti();
        int s = (int) kibleVakti;
        // Recalculates at the qibla moment itself, so Gunes_Azimuth gives the sun's direction at
        // that time.
        try (Saat saat = new Saat(2026, 12, 21, kibleVakti)) {
            hes.hesapla(null, 3, false, false, ISTANBUL_ENLEM, ISTANBUL_BOYLAM, 0);
        }
        assertTrue(s >= 10 && s < 13);
        // At that moment the sun's azimuth must be within 0.2 degrees of the qibla angle.
        assertEquals(hes.Kible_Acisi(), hes.Gunes_Azimuth(), 0.2);
    }

    @Test
    public void ayEvresiDolunayVeYeniay() {
        NamazVaktiHesaplama dolunay, yeniay;
        // 4.5 is 04:30 on 24 December, and 3.9 on 9 December is 03:54.
        try (Saat saat = new Saat(2026, 12, 24, 4.5)) {
            dolunay = new NamazVaktiHesaplama();
            dolunay.hesapla(null, 3, false, false, ISTANBUL_ENLEM, ISTANBUL_BOYLAM, 0);
        }
        try (Saat saat = new Saat(2026, 12, 9, 3.9)) {
            yeniay = new NamazVaktiHesaplama();
            yeniay.hesapla(null, 3, false, false, ISTANBUL_ENLEM, ISTANBUL_BOYLAM, 0);
        }
        // Moon_Fracture is the lit percentage, within one point of fully lit.
        assertEquals(100, dolunay.Moon_Fracture(), 1);
        assertEquals(14.8, dolunay.Moon_Age(), 0.7);
        assertEquals(0, yeniay.Moon_Fracture(), 1);
        // The age wraps back to zero at the end of the cycle, so a new moon may read just under
        // 0.7 or just over 28.8 days.
        assertTrue(yeniay.Moon_Age() < 0.7 || yeniay.Moon_Age() > 28.8);
    }

    @Test
    public void plusDaysVeYarinGunuKaydirir() {
        NamazVaktiHesaplama hes = new NamazVaktiHesaplama();
        double yarin;
        try (Saat saat = new Saat(2026, 12, 18, 12)) {
            // The fourth argument set to true and 2 extra days must equal false with 3 extra days,
            // which is 18 + 3 = 21 December.
            hes.hesapla(null, 3, false, true, ISTANBUL_ENLEM, ISTANBUL_BOYLAM, 2);
            yarin = hes.Imsak_Vakti();
            hes.hesapla(null, 3, false, false, ISTANBUL_ENLEM, ISTANBUL_BOYLAM, 3);
        }
        // The two results must match exactly, not just within a tolerance.
        assertEquals(hes.Imsak_Vakti(), yarin, 0);
        assertEquals(hesapla(2026, 12, 21, ISTANBUL_ENLEM, ISTANBUL_BOYLAM).Imsak_Vakti(), yarin, 0);
    }

    @Test
    public void yazSaatiYalnizYazGunlerindeBirSaatEkler() {
        try (Saat saat = new Saat(2026, 6, 21, 12)) {
            // Switches the default zone to Berlin after Saat has fixed the moment in İstanbul, and
            // calculates with offset 1.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            NamazVaktiHesaplama hes = new NamazVaktiHesaplama();
            hes.hesapla(null, 1, false, false, 52.52, 13.405, 0);
            double kis = hes.Ogle_Vakti();
            hes.hesapla(null, 1, true, false, 52.52, 13.405, 0);
            // On 21 June the summer-time flag must add exactly one hour to Öğle.
            assertEquals(kis + 1, hes.Ogle_Vakti(), 1e-9);
            // 180 days after 21 June is 18 December, so the summer-time flag must make no
            // difference there.
            hes.hesapla(null, 1, true, false, 52.52, 13.405, 180);
            double aralik = hes.Ogle_Vakti();
            hes.hesapla(null, 1, false, false, 52.52, 13.405, 180);
            assertEquals(hes.Ogle_Vakti(), aralik, 1e-9);
        }
    }

    @Test
    public void gunesOAciyaUlasmazsaVakitNaN() {
        // At 65° north on the solstice the sun never sinks far enough for İmsak or Yatsı, so they
        // are NaN while sunrise still exists.
        NamazVaktiHesaplama yaz = hesapla(2026, 6, 21, 65, 25);
        assertTrue(Double.isNaN(yaz.Imsak_Vakti()) && Double.isNaN(yaz.Yatsi_Vakti()));
        assertTrue(!Double.isNaN(yaz.Gunes_Vakti()));
        // At 70° north in December the sun does not rise, so both sunrise and sunset are NaN.
        NamazVaktiHesaplama kis = hesapla(2026, 12, 21, 70, 25);
        assertTrue(Double.isNaN(kis.Gunes_Vakti()) && Double.isNaN(kis.Aksam_Vakti()));
    }
}
