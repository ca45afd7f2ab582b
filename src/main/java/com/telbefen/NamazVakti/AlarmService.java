/*
 * Each time it is started, this service computes the prayer times for the saved location and finds
 * the nearest upcoming event among the enabled pre-alarms, the azans and the plain prayer times.
 * It then sets an exact wake-up alarm that starts this same service again at that moment, so the
 * service keeps itself running as a chain of one-shot alarms. On a run that lands near a prayer
 * time, it can also post a blessed-day notice, start AlarmNotificationService for a due alarm,
 * start SilentStartService and refresh widgets. Data passes from one run to the next only through
 * intent extras and shared preferences, and every run ends by stopping itself.
 */
package com.telbefen.NamazVakti;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class AlarmService extends Service {	
	/**
	 * Looked up again on every start command and used at the end to schedule the next run.
	 */
	AlarmManager alarmManager;
	/**
	 * Whether exact alarms may be set. It is recomputed on every start command, and when it is
	 * false no follow-up alarm is scheduled, so the chain of runs stops.
	 */
	boolean accessState = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only reached through startService or the
		// PendingIntent scheduled below.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
        // From Android 12 (S), exact alarms need the user's permission, which
        // canScheduleExactAlarms reports. Older versions always allow them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {	        
	        if (alarmManager.canScheduleExactAlarms()) {
	        	accessState = true;
	        }
	        else {
	        	accessState = false;
	        }	        
        }
        
        else {
        	accessState = true;
        }
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		Calendar c1 = Calendar.getInstance();
		
		// The coordinates are stored as floats, and these defaults are used until a location is
		// saved.
		double Latitude = prefs.getFloat("enlem", (float) 41.01319);
		double Longitude = prefs.getFloat("boylam", (float) 28.98323);
		double GMTSaatDilimi;
		try {
			// The offset is stored as a string preference. Any parse failure, including a
			// non-numeric entry, falls back to 2 hours.
			GMTSaatDilimi = Double.parseDouble(prefs.getString("prfGMTSaatFarki", "2"));
		} 
		catch (Exception e) {GMTSaatDilimi = 2;}
		boolean YazSaatiUygulanacakmi = prefs.getBoolean("prfYazSaatiUygulamasi", false);
		boolean alarmAktifmi = prefs.getBoolean("prfAlarmAktif", false);
		boolean ezanAktifmi = prefs.getBoolean("prfEzanAktif", false);
		// A start with no extras counts as not coming from the activity. This flag only decides
		// whether widgets are refreshed further down.
		boolean start_from_activity = (intent.getExtras() != null) ? intent.getExtras().getBoolean("activity_call", false) : false;
		
		NamazVaktiHesaplama cVakti = new NamazVaktiHesaplama();
		// The *_1 values are today's times in fractional hours. The second call, with the fourth
		// argument true, is kept only as a day-to-day shift that is added when a time has already
		// passed, so those values stand for the following day.
		cVakti.hesapla(this.getBaseContext(), GMTSaatDilimi, YazSaatiUygulanacakmi, false, Latitude, Longitude, 0);
		double imsak_saat_1 = cVakti.Imsak_Vakti();
		double gunes_saat_1 = cVakti.Gunes_Vakti();
		double ogle_saat_1 = cVakti.Ogle_Vakti();
		double ikindi_saat_1 = cVakti.Ikindi_Vakti();
		double aksam_saat_1 = cVakti.Aksam_Vakti();
		double yatsi_saat_1 = cVakti.Yatsi_Vakti();
		
		cVakti.hesapla(this.getBaseContext(), GMTSaatDilimi, YazSaatiUygulanacakmi, true, Latitude, Longitude, 0);
		// Example: imsak at 5.50 today and 5.48 from the second call gives a shift of -0.02. A
		// passed imsak then wraps to 5.50 - now + 24 - 0.02.
		double imsak_saat_2 = cVakti.Imsak_Vakti() - imsak_saat_1;
		double gunes_saat_2 = cVakti.Gunes_Vakti() - gunes_saat_1;
		double ogle_saat_2 = cVakti.Ogle_Vakti() - ogle_saat_1;
		double ikindi_saat_2 = cVakti.Ikindi_Vakti() - ikindi_saat_1;
		double aksam_saat_2 = cVakti.Aksam_Vakti() - aksam_saat_1;
		double yatsi_saat_2 = cVakti.Yatsi_Vakti() - yatsi_saat_1;
		
		// Lead times are kept in hours, while preferences hold minutes as strings. The defaults
		// are 30 minutes for imsak, gunes and cuma and 10 minutes for the rest.
		double imsak_alarm_suresi = 0.5, gunes_alarm_suresi = 0.5, ogle_alarm_suresi = 10.0/60.0, ikindi_alarm_suresi = 10.0/60.0, aksam_alarm_suresi = 10.0/60.0, 
			yatsi_alarm_suresi = 10.0/60.0, cuma_alarm_suresi = 30.0/60.0;
		
		try {
			// Example: "45" gives 0.75 h. A value that cannot be parsed keeps the matching
			// default.
			imsak_alarm_suresi = Double.parseDouble(prefs.getString("prfImsakAlarmSuresi", "30"));
			imsak_alarm_suresi = imsak_alarm_suresi/60.0;
		} catch (Exception e) {imsak_alarm_suresi = 0.5;}	
		
		try {
			gunes_alarm_suresi = Double.parseDouble(prefs.getString("prfGunesAlarmSuresi", "30"));
			gunes_alarm_suresi = gunes_alarm_suresi/60.0;
		} catch (Exception e) {gunes_alarm_suresi = 0.5;}	
		
		try {
			ogle_alarm_suresi = Double.parseDouble(prefs.getString("prfOgleAlarmSuresi", "10"));
			ogle_alarm_suresi = ogle_alarm_suresi/60.0;
		} catch (Exception e) {ogle_alarm_suresi = 10.0/60.0;}	
		
		try {
			ikindi_alarm_suresi = Double.parseDouble(prefs.getString("prfIkindiAlarmSuresi", "10"));
			ikindi_alarm_suresi = ikindi_alarm_suresi/60.0;
		} catch (Exception e) {ikindi_alarm_suresi = 10.0/60.0;}	
		
		try {
			aksam_alarm_suresi = Double.parseDouble(prefs.getString("prfAksamAlarmSuresi", "10"));
			aksam_alarm_suresi = aksam_alarm_suresi/60.0;
		} catch (Exception e) {aksam_alarm_suresi = 10.0/60.0;}	
		
		try {
			yatsi_alarm_suresi = Double.parseDouble(prefs.getString("prfYatsiAlarmSuresi", "10"));
			yatsi_alarm_suresi = yatsi_alarm_suresi/60.0;
		} catch (Exception e) {yatsi_alarm_suresi = 10.0/60.0;}	
		
		try {
			cuma_alarm_suresi = Double.parseDouble(prefs.getString("prfCumaAlarmSuresi", "30"));
			cuma_alarm_suresi = cuma_alarm_suresi/60.0;
		} catch (Exception e) {cuma_alarm_suresi = 30.0/60.0;}			
		
		// Every lead time is clamped to at least 10 minutes (10/60 h), so zero or negative entries
		// become 10 minutes.
		if (imsak_alarm_suresi< 10.0/60.0) imsak_alarm_suresi = 10.0/60.0;
		if (gunes_alarm_suresi< 10.0/60.0) gunes_alarm_suresi = 10.0/60.0;
		if (ogle_alarm_suresi< 10.0/60.0) ogle_alarm_suresi = 10.0/60.0;
		if (ikindi_alarm_suresi< 10.0/60.0) ikindi_alarm_suresi = 10.0/60.0;
		if (aksam_alarm_suresi< 10.0/60.0) aksam_alarm_suresi = 10.0/60.0;
		if (cuma_alarm_suresi < 10.0/60.0) cuma_alarm_suresi = 10.0/60.0;
		if (yatsi_alarm_suresi < 10.0/60.0) yatsi_alarm_suresi = 10.0/60.0;
		
		
		// siradakiAlarm is the sound type, read from a *AlarmTuru or *EzanTuru preference, that is
		// handed to the next run. "0" means that run plays nothing. alarmUyarisi is the prayer
		// name followed by "alarm" or "ezan".
		String siradakiAlarm = "0";
		String alarmUyarisi = "0";
		
        // Hours until the next wake-up. The large start value makes sure the first acceptable
        // candidate replaces it, and every later candidate must be strictly nearer to win.
        double ayarlanacakAlarm_saat = 10000;
        
		// The current local time as fractional hours, for example 14:30:00 gives 14.5.
		double imdi = c1.get(Calendar.HOUR_OF_DAY)/1.0 + c1.get(Calendar.MINUTE)/60.0 + 
			c1.get(Calendar.SECOND)/3600.0 + c1.get(Calendar.MILLISECOND)/(3600.0*1000.0);
        
    	// Alarmlara bakiliyor
    	if (prefs.getBoolean("ImsakAlarm",false) == true && alarmAktifmi) {
	        double fark_saat;
	        // A pre-alarm fires lead-time hours before the prayer. If that moment has passed
	        // today, the next day's is used. Example: imsak 5.5, now 6.0, lead 0.5 gives -1, which
	        // wraps to 23 h plus the day shift.
	        if ((imsak_saat_1 - imdi - imsak_alarm_suresi) > 0) {fark_saat = imsak_saat_1 - imdi - imsak_alarm_suresi;}
        	else fark_saat = imsak_saat_1 - imdi - imsak_alarm_suresi + 24 + imsak_saat_2;
	        // Candidates nearer than 0.05 h (3 minutes) are skipped, so a run started by an event
	        // does not pick that same event again.
	        if (fark_saat < ayarlanacakAlarm_saat && fark_saat >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat;
	        	alarmUyarisi = getText(R.string.str_Imsak) + "alarm";
	        	siradakiAlarm = prefs.getString("prfImsakAlarmTuru", "kisa");
	        }
    	}
		
    	if (prefs.getBoolean("GunesAlarm",false) == true && alarmAktifmi) {
	        double fark_saat;
	        if ((gunes_saat_1 - imdi - gunes_alarm_suresi) > 0) {fark_saat = gunes_saat_1 - imdi - gunes_alarm_suresi;}
        	else fark_saat = gunes_saat_1 - imdi - gunes_alarm_suresi + 24 + gunes_saat_2;
	        if (fark_saat < ayarlanacakAlarm_saat && fark_saat >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat;
	        	alarmUyarisi = getText(R.string.str_Gunes) + "alarm";
	        	siradakiAlarm = prefs.getString("prfGunesAlarmTuru", "kisa");
	        }
    	}
		
    	// The noon alarm is split by weekday, because Friday's noon uses the cuma lead time and
    	// the Cuma label and type.
    	if (prefs.getBoolean("OgleAlarm",false) == true && alarmAktifmi) {
	        double fark_saat_1, fark_saat_2;
	        int cuma = 0;
	        
	        if (c1.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) { // Cuma degil
		        if ((ogle_saat_1 - imdi - ogle_alarm_suresi) > 0) {fark_saat_1 = ogle_saat_1 - imdi - ogle_alarm_suresi;}
	        	else 
	        		if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) { // Persembe, siradaki ogle Cuma
	        			// On Thursday after noon, the next noon is Friday's, so the noon lead is
	        			// added back and the cuma lead taken instead. Example: noon 13.0, now
	        			// 14.0, cuma lead 0.5, shift 0 gives 22.5 h, which is Friday at 12:30.
	        			fark_saat_1 = ogle_saat_1 - imdi - ogle_alarm_suresi + 24 + ogle_saat_2 + ogle_alarm_suresi - cuma_alarm_suresi;
	        			cuma = 1;
	        		}	          		
	        		else fark_saat_1 = ogle_saat_1 - imdi - ogle_alarm_suresi + 24 + ogle_saat_2;
	        	fark_saat_2 = fark_saat_1;
	        }
	        
	        else { // Cuma
	        	// On Friday before noon, the cuma lead applies. After noon, the next noon is
	        	// Saturday's, so the lead is swapped back to the noon one and cuma stays 0.
	        	if ((ogle_saat_1 - imdi - cuma_alarm_suresi) > 0) {fark_saat_1 = ogle_saat_1 - imdi - cuma_alarm_suresi; cuma = 1;}
	        	else fark_saat_1 = ogle_saat_1 - imdi - cuma_alarm_suresi + 24 + ogle_saat_2 + cuma_alarm_suresi - ogle_alarm_suresi;
	        	fark_saat_2 = fark_saat_1;
	        }
	        if (fark_saat_2 < ayarlanacakAlarm_saat && fark_saat_2 >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat_2;
	        	
	        	if (cuma == 1) {
	        		alarmUyarisi = getText(R.string.str_Cuma) + "alarm"; 
	        		siradakiAlarm = prefs.getString("prfCumaAlarmTuru", "kisa");
	        	}  	
	        	else {
	        		alarmUyarisi = getText(R.string.str_Ogle) + "alarm";
	        		siradakiAlarm = prefs.getString("prfOgleAlarmTuru", "kisa");
	        	}
	        }
    	}
    	
    	if (prefs.getBoolean("IkindiAlarm",false) == true && alarmAktifmi) {
	        double fark_saat;
	        if ((ikindi_saat_1 - imdi - ikindi_alarm_suresi) > 0) {fark_saat = ikindi_saat_1 - imdi - ikindi_alarm_suresi;}
        	else fark_saat = ikindi_saat_1 - imdi - ikindi_alarm_suresi + 24 + ikindi_saat_2;
	        if (fark_saat < ayarlanacakAlarm_saat && fark_saat >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat;
	        	alarmUyarisi = getText(R.string.str_Ikindi) + "alarm";
	        	siradakiAlarm = prefs.getString("prfIkindiAlarmTuru", "kisa");
	        }
    	}	    
        
    	if (prefs.getBoolean("AksamAlarm",false) == true && alarmAktifmi) {
	        double fark_saat;
	        if ((aksam_saat_1 - imdi - aksam_alarm_suresi) > 0) {fark_saat = aksam_saat_1 - imdi - aksam_alarm_suresi;}
        	else fark_saat = aksam_saat_1 - imdi - aksam_alarm_suresi + 24 + aksam_saat_2;
	        if (fark_saat < ayarlanacakAlarm_saat && fark_saat >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat;
	        	alarmUyarisi = getText(R.string.str_Aksam) + "alarm";
	        	siradakiAlarm = prefs.getString("prfAksamAlarmTuru", "kisa");
	        }
    	}

    	if (prefs.getBoolean("YatsiAlarm",false) == true && alarmAktifmi) {
	        double fark_saat;
	        if ((yatsi_saat_1 - imdi - yatsi_alarm_suresi) > 0) {fark_saat = yatsi_saat_1 - imdi - yatsi_alarm_suresi;}
        	else fark_saat = yatsi_saat_1 - imdi - yatsi_alarm_suresi + 24 + yatsi_saat_2;
	        if (fark_saat < ayarlanacakAlarm_saat && fark_saat >= 0.05) {
	        	ayarlanacakAlarm_saat = fark_saat;
	        	alarmUyarisi = getText(R.string.str_Yatsi) + "alarm";
	        	siradakiAlarm = prefs.getString("prfYatsiAlarmTuru", "kisa");
	        }
    	}	    
    	
    	// Ezanlara bakiliyor
        double fark_saat_1 = imsak_saat_1 - imdi;
        // The azan pass measures the distance to the prayer time itself. A time at or before now
        // wraps to the next day using the day shift.
        if (fark_saat_1 <= 0)  {
        	fark_saat_1 = fark_saat_1 + 24 + imsak_saat_2;
        }
        
        // A nearer prayer time takes over even when its azan is off. The type then becomes "0", so
        // the service still wakes exactly at the prayer time for the widget and silent-mode
        // handling, but plays nothing. Gunes has no azan pass.
        if (fark_saat_1 < ayarlanacakAlarm_saat && fark_saat_1 >= 0.05) {
	    	if (prefs.getBoolean("ImsakEzan",false) == true && ezanAktifmi) {
		    	ayarlanacakAlarm_saat = fark_saat_1;
	            alarmUyarisi = getText(R.string.str_Imsak) + "ezan";
	        	siradakiAlarm = prefs.getString("prfImsakEzanTuru", "kisa");
	    	}
	    	else {
	    		ayarlanacakAlarm_saat = fark_saat_1;
	    		alarmUyarisi = "0";
	    		siradakiAlarm = "0";
	    	}        
        }
        
        fark_saat_1 = ogle_saat_1 - imdi;
        // Set when today's noon has passed, so the next noon is tomorrow's. It decides which
        // weekday counts for the Friday azan.
        boolean bolumGecti = false;
        if (fark_saat_1 <= 0)  {
        	bolumGecti = true;
        	fark_saat_1 = fark_saat_1 + 24 + ogle_saat_2;
        }
        
        // Siradaki ogle yarin ise Persembe, bugun ise Cuma gunu Cuma ezani
        boolean cumaEzani = bolumGecti ? c1.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY : c1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        // Both branches pick the same time and differ only in label and type preference. The one
        // OgleEzan switch enables both the noon and the Friday azan.
        if (fark_saat_1 < ayarlanacakAlarm_saat && fark_saat_1 >= 0.05) {
        	if (cumaEzani) {
           		if (prefs.getBoolean("OgleEzan",false) == true && ezanAktifmi) {
		        	ayarlanacakAlarm_saat = fark_saat_1;
		            alarmUyarisi = getText(R.string.str_Cuma) + "ezan";
		        	siradakiAlarm = prefs.getString("prfCumaEzanTuru", "kisa");
		    	}	    
           		else { //ezan calmaz 
		    		ayarlanacakAlarm_saat = fark_saat_1;
		    		alarmUyarisi = "0";
		    		siradakiAlarm = "0";
           		}  			    	
        	}
        	else {
           		if (prefs.getBoolean("OgleEzan",false) == true && ezanAktifmi) {
		        	ayarlanacakAlarm_saat = fark_saat_1;
		            alarmUyarisi = getText(R.string.str_Ogle) + "ezan";
		        	siradakiAlarm = prefs.getString("prfOgleEzanTuru", "kisa");
		    	}	    
           		else { //ezan calmaz 
		    		ayarlanacakAlarm_saat = fark_saat_1;
		    		alarmUyarisi = "0";
		    		siradakiAlarm = "0";
           		}  		    		
	    	}		        
        }

        fark_saat_1 = ikindi_saat_1 - imdi;
        if (fark_saat_1 <= 0)  {
        	fark_saat_1 = fark_saat_1 + 24 + ikindi_saat_2;
        }
        // This follows the same rule as the noon and imsak checks: a disabled azan still claims
        // the wake-up time, with type "0".
        if (fark_saat_1 < ayarlanacakAlarm_saat && fark_saat_1 >= 0.05) {
           	if (prefs.getBoolean("IkindiEzan",false) == true && ezanAktifmi) {
		    	ayarlanacakAlarm_saat = fark_saat_1;
	            alarmUyarisi = getText(R.string.str_Ikindi) + "ezan";
	        	siradakiAlarm = prefs.getString("prfIkindiEzanTuru", "kisa");
	    	}	    
       		else { //ezan calmaz 
	    		ayarlanacakAlarm_saat = fark_saat_1;
	    		alarmUyarisi = "0";
	    		siradakiAlarm = "0";
       		}  			    	
        }

        fark_saat_1 = aksam_saat_1 - imdi;
        if (fark_saat_1 <= 0)  {
        	fark_saat_1 = fark_saat_1 + 24 + aksam_saat_2;
        }
        if (fark_saat_1 < ayarlanacakAlarm_saat && fark_saat_1 >= 0.05) {
           	if (prefs.getBoolean("AksamEzan",false) == true && ezanAktifmi) {
		    	ayarlanacakAlarm_saat = fark_saat_1;
	            alarmUyarisi = getText(R.string.str_Aksam) + "ezan";
	        	siradakiAlarm = prefs.getString("prfAksamEzanTuru", "kisa");
	    	}	    
       		else { //ezan calmaz 
	    		ayarlanacakAlarm_saat = fark_saat_1;
	    		alarmUyarisi = "0";
	    		siradakiAlarm = "0";
       		}  			    	
        }
        
        fark_saat_1 = yatsi_saat_1 - imdi;
        if (fark_saat_1 <= 0)  {
        	fark_saat_1 = fark_saat_1 + 24 + yatsi_saat_2;
        }
        // Yatsi is checked last, so on a tie in distance the earlier checks keep the slot, because
        // the comparison is strict.
        if (fark_saat_1 < ayarlanacakAlarm_saat && fark_saat_1 >= 0.05) {
           	if (prefs.getBoolean("YatsiEzan",false) == true && ezanAktifmi) {
		    	ayarlanacakAlarm_saat = fark_saat_1;
	            alarmUyarisi = getText(R.string.str_Yatsi) + "ezan";
	        	siradakiAlarm = prefs.getString("prfYatsiEzanTuru", "kisa");
	    	}	    
       		else { //ezan calmaz 
	    		ayarlanacakAlarm_saat = fark_saat_1;
	    		alarmUyarisi = "0";
	    		siradakiAlarm = "0";
       		}  			    	
        }
        
        String CalinanVakit = "0";
        
        // Finds the prayer whose time today lies within 180 seconds of now in either direction,
        // and the first match in this order wins. Example: noon at 13.0 and now 13:02 gives 120 s,
        // so noon is chosen.
        if (Math.abs((imsak_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Imsak);
        }
        else if (Math.abs((gunes_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Gunes);
        }
        else if (Math.abs((ogle_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Ogle);        	
        }
        else if (Math.abs((ikindi_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Ikindi);        	
        }
        else if (Math.abs((aksam_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Aksam);        	
        }
        else if (Math.abs((yatsi_saat_1 - imdi)*60.0*60.0) < 90*2) {
        	CalinanVakit = (String) getText(R.string.str_Yatsi);        	
        }  
        
        String MubarekGunMesaji = null;
        // The blessed-day notice is only considered on a run at noon. When mubarekGun returns
        // null, mubarekGunOncesi is tried and gets the other prefix. If both return null, nothing
        // is posted.
        if (CalinanVakit.equals(getText(R.string.str_Ogle))) {
        	DiniTakvim dt = new DiniTakvim(this.getBaseContext(), 0);
        	String mgun = dt.mubarekGun();
        	if (mgun == null) {
        		mgun = dt.mubarekGunOncesi();
        		if (mgun != null) MubarekGunMesaji = "Yar\u0131n " + mgun;
        	}
        	else MubarekGunMesaji = "Bug\u00fcn " + mgun;   
        	
        	if (MubarekGunMesaji != null) {
        		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        		NotificationCompat.Builder notif_builder = new NotificationCompat.Builder(this.getBaseContext(), "NAMAZVAKTI_SPEC_NOTIFICATION_CHANNEL");
        		notif_builder.setChannelId("NAMAZVAKTI_SPEC_NOTIFICATION_CHANNEL");
        		notif_builder.setSmallIcon(R.drawable.icon);
        		notif_builder.setContentTitle(getText(R.string.app_name));
        		notif_builder.setContentText(MubarekGunMesaji);
        		notif_builder.setAutoCancel(true);
        		// A fixed notification id is used, so a new notice replaces the previous one.
        		notificationManager.notify(NamazVaktiActivity.SPEC_NOTIFICATION_ID, notif_builder.build());	             		
        	}
        }

    	// Silent durations are read only to test whether they are above zero. A parse failure
    	// leaves 0, even where the preference default is "45".
    	double sessizSure = 0;
    	try {
            sessizSure = Double.parseDouble(prefs.getString("prfOgleSessizSure", "0"));
    	} catch (Exception e) {}
    	
    	double cumaSessizSure = 0;
    	try {
            cumaSessizSure = Double.parseDouble(prefs.getString("prfCumaSessizSure", "45"));
    	} catch (Exception e) {}   	
    	
    	double ikindiSessizSure = 0;
    	try {
            ikindiSessizSure = Double.parseDouble(prefs.getString("prfIkindiSessizSure", "0"));
    	} catch (Exception e) {}
    	
    	double aksamSessizSure = 0;
    	try {
            aksamSessizSure = Double.parseDouble(prefs.getString("prfAksamSessizSure", "0"));
    	} catch (Exception e) {}  
    	
    	double yatsiSessizSure = 0;
    	try {
            yatsiSessizSure = Double.parseDouble(prefs.getString("prfYatsiSessizSure", "0"));
    	} catch (Exception e) {}      
    	
    	// Silent mode is wanted only at noon, ikindi, aksam or yatsi, and only when that prayer's
    	// duration is positive. Friday noon uses the cuma setting instead of the normal noon one.
    	boolean sessizDurum = false;
    	if (CalinanVakit.equals(getBaseContext().getText(R.string.str_Ogle))) {
    		if (c1.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && sessizSure > 0) sessizDurum = true; // Normal gun
    		else if (c1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && cumaSessizSure > 0) sessizDurum = true; // Cuma
    	}
    	else if (CalinanVakit.equals(getBaseContext().getText(R.string.str_Ikindi)) && ikindiSessizSure > 0) {
    		sessizDurum = true;
    	}
    	else if (CalinanVakit.equals(getBaseContext().getText(R.string.str_Aksam)) && aksamSessizSure > 0) {
    		sessizDurum = true;
    	}
    	else if (CalinanVakit.equals(getBaseContext().getText(R.string.str_Yatsi)) && yatsiSessizSure > 0) {
    		sessizDurum = true;
    	}
    	
    	// A run that carries a sound type plays it only if its scheduled AlarmZamani is within 5
    	// minutes of now. A missing time reads as 0 and fails the check, so a late delivery stays
    	// silent.
    	if (intent.getExtras() != null && !intent.getExtras().getString("AlarmTuru","0").equals("0")) {
    		if (Math.abs(intent.getExtras().getLong("AlarmZamani") - c1.getTimeInMillis())<5*60*1000) {
        		Intent alarmNotificationIntent = new Intent(this.getBaseContext(), AlarmNotificationService.class);
        		alarmNotificationIntent.putExtra("AlarmTuru", intent.getExtras().getString("AlarmTuru", "0"));
        		alarmNotificationIntent.putExtra("AlarmUyarisi", intent.getExtras().getString("AlarmUyarisi", "0"));
        		alarmNotificationIntent.putExtra("SessizDurum", sessizDurum);    		
        		if (MubarekGunMesaji != null) alarmNotificationIntent.putExtra("MubarekGunUyarisi", true);
        		startService(alarmNotificationIntent);	        			
	        }
    	}
    	
    	// This runs only on a start near a prayer time. Widgets are refreshed unless the activity
    	// started the service.
    	if (!CalinanVakit.equals("0")) {
    		if (!start_from_activity) NamazVaktiActivity.updateAllWidgets(this.getApplicationContext(), true, true);
    		
    		if (sessizDurum) {
    			Intent silentServiceIntent = new Intent(this.getBaseContext(), SilentStartService.class);
    			silentServiceIntent.putExtra("VakitAdi", CalinanVakit);
    			startService(silentServiceIntent);    			
    		}	
    	}
    	
    	// When the chosen event is silent, no extras are added, so the next run's extras are null
    	// and it cannot start a notification.
    	Intent mAlarmSender = new Intent(this.getBaseContext(), AlarmService.class);
    	if (!siradakiAlarm.equals("0")) {
    		mAlarmSender.putExtra("AlarmTuru", siradakiAlarm);
    		mAlarmSender.putExtra("AlarmUyarisi", alarmUyarisi);
    		// Example: a wake-up 0.75 h away stores now + 2,700,000 ms, the same instant that is
    		// passed to the AlarmManager below.
    		mAlarmSender.putExtra("AlarmZamani", c1.getTimeInMillis() + (long) (ayarlanacakAlarm_saat*60*60*1000));    		
    	}
    	
        PendingIntent appIntent;
    	// The same component and request code 0 give the same PendingIntent each time.
    	// FLAG_UPDATE_CURRENT refreshes its extras, and setting it again replaces the earlier
    	// alarm instead of adding a new one.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		appIntent = PendingIntent.getService(this.getBaseContext(), 0, mAlarmSender, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    	} else {
    		appIntent = PendingIntent.getService(this.getBaseContext(), 0, mAlarmSender, PendingIntent.FLAG_UPDATE_CURRENT);    		
    	}
        if (accessState) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		// setExactAndAllowWhileIdle lets the alarm fire even while the device is idle in
	    		// Doze.
	    		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis() + (long) (ayarlanacakAlarm_saat*60*60*1000), appIntent);
	    	} else {
	    		alarmManager.setExact(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis() + (long) (ayarlanacakAlarm_saat*60*60*1000), appIntent);
	    	}
        }
        
        // stopSelf(startId) stops the service only if no newer start arrived. START_NOT_STICKY
        // means a killed service is not restarted by the system, and the next alarm is what starts
        // it again.
        stopSelf(startId);
        return START_NOT_STICKY;
	}

}
