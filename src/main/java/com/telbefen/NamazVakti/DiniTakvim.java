/*
 * Gives the Hijri date and religious-day names for today shifted by plusDays. The constructor
 * parses two string-array resources into parallel arrays that share an index: Hijri month starts
 * as month, year and a dd.MM.yyyy start date, and religious days as name and date. diniGun places
 * the date among the month starts and moves to the next day after the evening prayer. mubarekGun
 * and mubarekGunOncesi match the date against the religious days, and diniGunler lists them all.
 */
package com.telbefen.NamazVakti;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiniTakvim {
	Context context;
	private String[] dini_gunler_str;
	private String[] hicri_takvim_str;
	private String[] dini_gun_tarihleri_str;
	private Date[] mubarek_gun_tarihleri;
	private String[] dini_gunler;
	private String[] hicri_aylar;
	private String[] hicri_yillar;
	private Date[] hicri_tarihler;
	/**
	 * Days added to the current date before every lookup; 0 means today.
	 */
	int plusDays;
	/**
	 * Read once from prfDiniGunUyari at construction; mubarekGunOncesi returns a name only while
	 * it is true.
	 */
	boolean onceAlarm;
	SharedPreferences mPrefs;

	DiniTakvim (Context context, int _plusDays) {

		this.context = context;
		this.plusDays = _plusDays;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		onceAlarm = mPrefs.getBoolean("prfDiniGunUyari", false);

		dini_gunler_str = context.getResources().getStringArray(R.array.dini_gunler);
		hicri_takvim_str = context.getResources().getStringArray(R.array.hicri_takvim);

		hicri_tarihler = new Date[hicri_takvim_str.length];
		hicri_aylar = new String[hicri_takvim_str.length];
		hicri_yillar = new String[hicri_takvim_str.length];

		mubarek_gun_tarihleri = new Date[dini_gunler_str.length];
		dini_gunler = new String[dini_gunler_str.length];
		dini_gun_tarihleri_str = new String[dini_gunler_str.length];

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String[] tmpStrings;
		int i = 0;

		// Each entry splits on commas as month, year and date. A date that fails to parse leaves
		// its slot null, while the month and year are still stored.
		for (String item : hicri_takvim_str) {
			tmpStrings = item.split(",");
			try {
				hicri_tarihler[i] = sdf.parse(tmpStrings[2]);
			} catch (ParseException ignored) {
			}
			hicri_aylar[i] = tmpStrings[0];
			hicri_yillar[i] = tmpStrings[1];
			i++;
		}

		i = 0;
		// Entries are name and date; a date that fails to parse leaves both its Date and its
		// string slot null.
		for (String item : dini_gunler_str) {
			tmpStrings = item.split(",");
			try {
				mubarek_gun_tarihleri[i] = sdf.parse(tmpStrings[1]);
				dini_gun_tarihleri_str[i] = tmpStrings[1];
			} catch (ParseException ignored) {
			}
			dini_gunler[i] = tmpStrings[0];
			i++;
		}
	}

	public String diniGun() {
		return diniGun(true);
	}
	/**
	 * With standardCalendar true and prfStandardCalendar set, returns the Gregorian date in the
	 * default locale instead of a Hijri date.
	 */
	public String diniGun(boolean standardCalendar) {

		String retVal = null;
		if (standardCalendar && mPrefs.getBoolean("prfStandardCalendar", false)) {
			Date date = Calendar.getInstance().getTime();
			return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);

		} else {
			NamazVaktiHesaplama vakit = new NamazVaktiHesaplama();

			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			double enlem = mPrefs.getFloat("enlem",(float)41.01319); //İstanbul (default)
			double boylam = mPrefs.getFloat("boylam",(float)28.98323); //İstanbul (default)

			double GMTSaatFarki = 2;
			try {
				GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));
			} catch (Exception ignored) {
			}
			boolean YazSaatiUygulamasi = mPrefs.getBoolean("prfYazSaatiUygulamasi", false);

			vakit.hesapla(context, GMTSaatFarki, YazSaatiUygulamasi, false, enlem, boylam, 0);
			Calendar cal = Calendar.getInstance();
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.add(Calendar.DATE, plusDays);
			Date todayDate = tmpCal.getTime();

			double aksamVakti = vakit.Aksam_Vakti();
			// Uses the real current time even when plusDays shifts the date; the move to the next
			// day below applies only for plusDays 0.
			double simdikiSaat = 1.0 * cal.get(Calendar.HOUR_OF_DAY) + 1.0 * cal.get(Calendar.MINUTE) / 60;

			//Akşamdan sonra bir sonraki güne bakmayı sağlar
			if (simdikiSaat >= aksamVakti && plusDays == 0) {
				tmpCal.add(Calendar.DATE, 1);
				todayDate = tmpCal.getTime();
			}

			// Finds the month whose start is at or before the date while the next start is after
			// it; the last entry serves only as an upper bound, so a date outside the table
			// returns null. Day of month is whole days since the start plus one: a start of 01.03
			// at midnight and now 03.03 14:00 give 2 days, so day 3.
			for (int i = 0; i < hicri_tarihler.length - 1; i++) {
				if ((todayDate.after(hicri_tarihler[i]) || todayDate.equals(hicri_tarihler[i])) && todayDate.before(hicri_tarihler[i + 1])) {
					long tmp = todayDate.getTime() - hicri_tarihler[i].getTime();
					tmp = (long) Math.floor(tmp / (1000 * 60 * 60 * 24));
					tmp++;
					retVal = String.valueOf(tmp) + " " + hicri_aylar[i] + " " + hicri_yillar[i];
					break;
				}
			}
		}
		return retVal;
	}

	public String mubarekGun() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE,plusDays);
		Date todayDate = cal.getTime();
		
		for (int i = 0; i< mubarek_gun_tarihleri.length; i++) {
			// Matches when the shifted now lies within the 24 hours after a date's midnight, i.e.
			// on that calendar day. E.g. for 10.04, now 10.04 09:00 is 9 hours after and matches,
			// while 11.04 09:00 is 33 hours after and does not. The first match in array order
			// wins.
			if (Math.abs( (todayDate.getTime() - mubarek_gun_tarihleri[i].getTime())) < 24 * 60 * 60 * 1000) {
				if (todayDate.getTime() > mubarek_gun_tarihleri[i].getTime()) {
					return dini_gunler[i];
				}
			}
		}
		return null;
	}
	
	public String mubarekGunOncesi() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE,plusDays);
		Date todayDate = cal.getTime();
		
		for (int i = 0; i< mubarek_gun_tarihleri.length; i++) {
			// Uses the absolute distance, so it also matches in the 24 hours before the date's
			// midnight; e.g. 09.04 15:00 is 9 hours before 10.04 and returns that name.
			if (Math.abs( (todayDate.getTime() - mubarek_gun_tarihleri[i].getTime())) < 24 * 60 * 60 * 1000) {
				if (onceAlarm) {
					return dini_gunler[i];
				}
			}
		}
		return null;
	}

	/**
	 * One entry per religious day as date, short weekday and name, in resource order.
	 */
	List<String> diniGunler() {
		List<String> diniGunler = new ArrayList<>();
		for (int i= 0; i < dini_gunler.length; i++) {
			diniGunler.add(DateFormat.format("dd.MM.yy E", mubarek_gun_tarihleri[i]) + "   " + dini_gunler[i]);
		}
		return diniGunler;
	}
}
