/*
 * Prayer-time, sun and moon calculator behind every screen, service and widget. hesapla computes
 * everything for one day and place; the getters return the results of the last call. Times are
 * local decimal hours (13.25 is 13:15), NaN where the sun never reaches the angle that day. Angles
 * are degrees, azimuths from north through east. The sun follows the low-precision formulas of the
 * Astronomical Almanac, the moon the main periodic terms of its longitude, latitude and distance.
 */
package com.telbefen.NamazVakti;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class NamazVaktiHesaplama {
	private static final double KABE_ENLEM = 21.4225, KABE_BOYLAM = 39.8262;
	private static final double AY_DONEMI = 29.530588853;

	private double enlem, boylam, saatFarki, jd0;
	private double imsak, gunes, ogle, ikindi, aksam, yatsi, kibleAcisi;
	private double gunesAz, gunesYukseklik, ayAz, ayYukseklik, ayAydinlik, ayYas, ayDonme;

	/**
	 * The day is today plus plusDays, one day later when yarin is true. gmtSaatFarki is the offset
	 * from UTC in hours; yazSaati adds one hour when that day falls in the device zone's summer
	 * time. enlem and boylam are degrees, north and east positive.
	 */
	public void hesapla(Context context, double gmtSaatFarki, boolean yazSaati, boolean yarin, double enlem, double boylam, int plusDays) {
		Calendar simdi = Calendar.getInstance();
		Calendar gun = (Calendar) simdi.clone();
		gun.add(Calendar.DATE, plusDays + (yarin ? 1 : 0));
		this.enlem = enlem;
		this.boylam = boylam;
		saatFarki = gmtSaatFarki + (yazSaati && TimeZone.getDefault().inDaylightTime(gun.getTime()) ? 1 : 0);
		jd0 = julianGunu(gun.get(Calendar.YEAR), gun.get(Calendar.MONTH) + 1, gun.get(Calendar.DAY_OF_MONTH));

		ogle = 12 - gunesKonumu(jd0 + (12 - boylam / 15) / 24)[3] - boylam / 15 + saatFarki;
		imsak = vakit(-18, true, false);
		gunes = vakit(-0.833, true, false);
		ikindi = vakit(0, false, true);
		aksam = vakit(-0.833, false, false);
		yatsi = vakit(-17, false, false);

		double dl = Math.toRadians(KABE_BOYLAM - boylam), f1 = Math.toRadians(enlem), f2 = Math.toRadians(KABE_ENLEM);
		kibleAcisi = duzelt(Math.toDegrees(Math.atan2(Math.sin(dl), Math.cos(f1) * Math.tan(f2) - Math.sin(f1) * Math.cos(dl))));

		// The sun and the moon stand where they are at the current clock time of that day.
		double saat = simdi.get(Calendar.HOUR_OF_DAY) + simdi.get(Calendar.MINUTE) / 60.0 + simdi.get(Calendar.SECOND) / 3600.0;
		double jd = jd0 + (saat - saatFarki) / 24;
		double[] g = gunesKonumu(jd);
		double[] gUfuk = ufukKoordinat(g[0], g[1], jd);
		gunesAz = gUfuk[0];
		gunesYukseklik = gUfuk[1];
		ayHesapla(jd, g);
	}

	/** Julian day at 0h UT of a Gregorian date. */
	private static double julianGunu(int yil, int ay, int gun) {
		if (ay <= 2) {
			yil--;
			ay += 12;
		}
		int a = yil / 100;
		return Math.floor(365.25 * (yil + 4716)) + Math.floor(30.6001 * (ay + 1)) + gun + 2 - a + a / 4 - 1524.5;
	}

	private static double duzelt(double aci) {
		aci = aci % 360;
		return aci < 0 ? aci + 360 : aci;
	}

	/** The sun at Julian day jd: right ascension, declination, ecliptic longitude (degrees) and equation of time (hours). */
	private static double[] gunesKonumu(double jd) {
		double d = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double l = q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double lr = Math.toRadians(l);
		double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(lr), Math.cos(lr)));
		double dec = Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(lr)));
		double zamanDenklemi = (duzelt(q - ra + 180) - 180) / 15;
		return new double[]{ra, dec, l, zamanDenklemi};
	}

	/** Azimuth and altitude (degrees) seen from the place of a body at ra and dec at Julian day jd. */
	private double[] ufukKoordinat(double ra, double dec, double jd) {
		double h = Math.toRadians(280.46061837 + 360.98564736629 * (jd - 2451545.0) + boylam - ra);
		double f = Math.toRadians(enlem), d = Math.toRadians(dec);
		double yukseklik = Math.asin(Math.sin(f) * Math.sin(d) + Math.cos(f) * Math.cos(d) * Math.cos(h));
		double az = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(f) - Math.tan(d) * Math.cos(f));
		return new double[]{duzelt(Math.toDegrees(az) + 180), Math.toDegrees(yukseklik), h};
	}

	/** The sun's azimuth at local time saat of the day. */
	private double gunesAzimuth(double saat) {
		double jd = jd0 + (saat - saatFarki) / 24;
		double[] g = gunesKonumu(jd);
		return ufukKoordinat(g[0], g[1], jd)[0];
	}

	/**
	 * Local time when the sun's centre stands at yukseklik degrees, before (sabah) or after noon.
	 * With golge, the altitude is that of İkindi: a shadow as long as its object plus the noon
	 * shadow. Iterated, as the declination moves during the day.
	 */
	private double vakit(double yukseklik, boolean sabah, boolean golge) {
		double t = ogle;
		for (int i = 0; i < 3; i++) {
			double[] g = gunesKonumu(jd0 + (t - saatFarki) / 24);
			double oglen = 12 - g[3] - boylam / 15 + saatFarki;
			double f = Math.toRadians(enlem), d = Math.toRadians(g[1]);
			double h = golge ? Math.atan(1 / (1 + Math.tan(Math.abs(f - d)))) : Math.toRadians(yukseklik);
			double saatAcisi = Math.toDegrees(Math.acos((Math.sin(h) - Math.sin(f) * Math.sin(d)) / (Math.cos(f) * Math.cos(d)))) / 15;
			t = sabah ? oglen - saatAcisi : oglen + saatAcisi;
		}
		return t;
	}

	/** First time of the day when the sun's azimuth equals the qibla bearing, NaN if none. */
	private double kibleVaktiBul() {
		double adim = 0.1, once = fark(0);
		for (double t = adim; t <= 24; t += adim) {
			double simdi = fark(t);
			if (once < 0 && simdi >= 0 && simdi - once < 90) {
				double a = t - adim, b = t;
				for (int i = 0; i < 30; i++) {
					double m = (a + b) / 2;
					if (fark(m) < 0) a = m;
					else b = m;
				}
				return (a + b) / 2;
			}
			once = simdi;
		}
		return Double.NaN;
	}

	private double fark(double saat) {
		return duzelt(gunesAzimuth(saat) - kibleAcisi + 180) - 180;
	}

	/** The moon at Julian day jd; g is the sun at the same moment. */
	private void ayHesapla(double jd, double[] g) {
		double d = jd - 2451545.0;
		double lp = 218.316 + 13.176396 * d;
		double e = Math.toRadians(297.850 + 12.190749 * d);
		double m = Math.toRadians(357.529 + 0.98560028 * d);
		double mp = Math.toRadians(134.963 + 13.064993 * d);
		double f = Math.toRadians(93.272 + 13.229350 * d);
		double boylamAy = lp + 6.289 * Math.sin(mp) + 1.274 * Math.sin(2 * e - mp) + 0.658 * Math.sin(2 * e)
				+ 0.214 * Math.sin(2 * mp) - 0.186 * Math.sin(m) - 0.114 * Math.sin(2 * f);
		double enlemAy = 5.128 * Math.sin(f) + 0.281 * Math.sin(mp + f) + 0.278 * Math.sin(mp - f) + 0.173 * Math.sin(2 * e - f);
		double uzaklik = 385000.56 - 20905 * Math.cos(mp) - 3699 * Math.cos(2 * e - mp) - 2956 * Math.cos(2 * e);

		double l = Math.toRadians(boylamAy), b = Math.toRadians(enlemAy), eg = Math.toRadians(23.439 - 0.00000036 * d);
		double ra = Math.toDegrees(Math.atan2(Math.sin(l) * Math.cos(eg) - Math.tan(b) * Math.sin(eg), Math.cos(l)));
		double dec = Math.toDegrees(Math.asin(Math.sin(b) * Math.cos(eg) + Math.cos(b) * Math.sin(eg) * Math.sin(l)));
		double[] ufuk = ufukKoordinat(ra, dec, jd);
		ayAz = ufuk[0];
		// Seen from the surface, not from the earth's centre.
		ayYukseklik = ufuk[1] - Math.toDegrees(Math.asin(6378.14 / uzaklik * Math.cos(Math.toRadians(ufuk[1]))));

		double uzama = duzelt(boylamAy - g[2]);
		ayAydinlik = (1 - Math.cos(b) * Math.cos(Math.toRadians(uzama))) / 2 * 100;
		ayYas = uzama / 360 * AY_DONEMI;

		// Position angle of the bright limb, turned from the celestial pole to the zenith by the
		// parallactic angle. The moon picture is lit on the right while waxing and on the left
		// while waning; the rotation turns that side toward the sun.
		double ds = Math.toRadians(g[1]), dm = Math.toRadians(dec), dra = Math.toRadians(g[0] - ra);
		double parlakKenar = Math.atan2(Math.cos(ds) * Math.sin(dra), Math.sin(ds) * Math.cos(dm) - Math.cos(ds) * Math.sin(dm) * Math.cos(dra));
		double h = ufuk[2], fi = Math.toRadians(enlem);
		double paralaktik = Math.atan2(Math.sin(h), Math.tan(fi) * Math.cos(dm) - Math.sin(dm) * Math.cos(h));
		double zenitAcisi = Math.toDegrees(parlakKenar - paralaktik);
		ayDonme = Math.toRadians(uzama < 180 ? -(zenitAcisi + 90) : -(zenitAcisi - 90));
	}

	private static double birOndalik(double deger) {
		return Math.round(deger * 10) / 10.0;
	}

	public double Imsak_Vakti() { return imsak; }
	public double Gunes_Vakti() { return gunes; }
	public double Ogle_Vakti() { return ogle; }
	public double Ikindi_Vakti() { return ikindi; }
	public double Aksam_Vakti() { return aksam; }
	public double Yatsi_Vakti() { return yatsi; }
	public double Kible_Vakti() { return kibleVaktiBul(); }
	public double Civil_Gun_Dogumu() { return gunes; }
	public double Civil_Gun_Batimi() { return aksam; }

	public double Kible_Acisi() { return birOndalik(kibleAcisi); }
	public double Gunes_Azimuth() { return birOndalik(gunesAz); }
	public double Gunes_Elevation() { return birOndalik(gunesYukseklik); }
	public double Moon_Azimuth() { return birOndalik(ayAz); }
	public double Moon_Elevation() { return birOndalik(ayYukseklik); }

	public double Imsak_Vakti_Acisi() { return gunesAzimuth(imsak); }
	public double Gunes_Vakti_Acisi() { return gunesAzimuth(gunes); }
	public double Ogle_Vakti_Acisi() { return gunesAzimuth(ogle); }
	public double Ikindi_Vakti_Acisi() { return gunesAzimuth(ikindi); }
	public double Aksam_Vakti_Acisi() { return gunesAzimuth(aksam); }
	public double Yatsi_Vakti_Acisi() { return gunesAzimuth(yatsi); }
	public double GGunes_Dogum_Acisi() { return gunesAzimuth(gunes); }
	public double GGunes_Batim_Acisi() { return gunesAzimuth(aksam); }
	/** The far ends of the kerahat sectors: 45 minutes after sunrise, before noon and before sunset. */
	public double Ker_Vakti_Acisi_Gunes() { return gunesAzimuth(gunes + 0.75); }
	public double Ker_Vakti_Acisi_Ogle() { return gunesAzimuth(ogle - 0.75); }
	public double Ker_Vakti_Acisi_Aksam() { return gunesAzimuth(aksam - 0.75); }

	/** Illuminated fraction of the moon in percent. */
	public double Moon_Fracture() { return ayAydinlik; }
	/** Days since the last new moon. */
	public double Moon_Age() { return ayYas; }
	/** Radians by which the moon picture is turned so that its lit side faces the sun. */
	public double Moon_Rotation() { return ayDonme; }
}
