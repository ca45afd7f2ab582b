/*
 * Renders a home-screen widget showing the next prayer time and how long remains until it.
 * onUpdate reads location, time-zone offset, warning minutes, summer-time flag, theme and font
 * size from the default shared preferences. It computes today's six times and their next-day
 * shifts with NamazVaktiHesaplama, then keeps the smallest positive time-to-go. One RemoteViews
 * object is filled, tinted by the theme, the warning window and DiniTakvim, and pushed to every
 * widget id. ConvertTime formats fractional hours as HH:MM for both texts.
 */
package com.telbefen.NamazVakti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetKucukAction extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		int N = appWidgetIds.length;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
		// Create an Intent to launch NamazVaktiActivity
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.kucuk_widget_layout);
		
		Intent intent = new Intent(context, NamazVaktiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// From Android M on, FLAG_IMMUTABLE is added; request code 0 with FLAG_UPDATE_CURRENT
		// reuses a single pending intent for the icon tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,	intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lyIconWidget, pendingIntent);
		} else {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lyIconWidget, pendingIntent);
		}
					
		double lat = prefs.getFloat("enlem", (float) 41.01319); // default latitude: istanbul
		double lng = prefs.getFloat("boylam", (float) 28.98323); // default longitude: istanbul
		String renkTemasi = prefs.getString("prfITemaSecimi", "Beyaz");
		// The fallback offset of 2 hours stays in place when the stored string does not parse as a
		// number; kalanSure below falls back to 45 the same way.
		double z_saat = 2;
		try {
			z_saat = Double.parseDouble(prefs.getString("prfGMTSaatFarki", "2")); // zaman
		} catch (Exception e) {
		}
		
		double kalanSure = 45;
		try {
			kalanSure = Double.parseDouble(prefs.getString("prfKalanSure","45")); // kalan süre
		} catch (Exception e) {
		}						
		boolean ozellikYazSaati = prefs.getBoolean("prfYazSaatiUygulamasi",false);
  		
		// All values here are fractional hours; timeNextPray starts high so the first positive
		// delta replaces it.
		double cur_hr = 0, cur_min = 0, timerDelta = 0, timeNextPray = 10000;

		NamazVaktiHesaplama pt = new NamazVaktiHesaplama(); 
		// Today's six times, compared below against the current clock as fractional hours.
		pt.hesapla(context, z_saat,ozellikYazSaati, false, lat, lng, 0);	
		double imsakHr = pt.Imsak_Vakti();
		double gunesHr = pt.Gunes_Vakti();
		double ogleHr = pt.Ogle_Vakti();
		double ikindiHr = pt.Ikindi_Vakti();
		double aksamHr = pt.Aksam_Vakti();
		double yatsiHr = pt.Yatsi_Vakti();
		double imsakShift = 0, gunesShift = 0, ogleShift = 0, ikindiShift = 0, aksamShift = 0, yatsiShift = 0;

		pt.hesapla(context, z_saat,ozellikYazSaati, true, lat, lng, 0);	
		// shift of each time on the next day, used once today's time has passed
		imsakShift= (pt.Imsak_Vakti() -  imsakHr);
		gunesShift= (pt.Gunes_Vakti() -  gunesHr);
		ogleShift= (pt.Ogle_Vakti() -  ogleHr);
		ikindiShift= (pt.Ikindi_Vakti() -  ikindiHr);
		aksamShift= (pt.Aksam_Vakti() -  aksamHr);
		yatsiShift= (pt.Yatsi_Vakti() -  yatsiHr);
		final Calendar c = Calendar.getInstance();
		cur_hr = c.get(Calendar.HOUR_OF_DAY);
		cur_min = c.get(Calendar.MINUTE);
		// Seconds are dropped, so 14:30:59 becomes 14.5.
		cur_hr = (cur_hr + (cur_min / 60.0));
		// A time at or before now is pushed to tomorrow: at 23.0 with imsak at 4.5, the delta is
		// 4.5 - 23 + 24 = 5.5 plus imsakShift; otherwise it is the plain gap. Each of the six
		// blocks repeats this and keeps the smallest positive delta.
		if (imsakHr - cur_hr <= 0)
			timerDelta = ((imsakHr - cur_hr) + 24 + imsakShift);
		else
			timerDelta = (imsakHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		if (gunesHr - cur_hr <= 0)
			timerDelta = ((gunesHr - cur_hr) + 24 + gunesShift);
		else
			timerDelta = (gunesHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		if (ogleHr - cur_hr <= 0)
			timerDelta = ((ogleHr - cur_hr) + 24 + ogleShift);
		else
			timerDelta = (ogleHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		if (ikindiHr - cur_hr <= 0)
			timerDelta = ((ikindiHr - cur_hr) + 24 + ikindiShift);
		else
			timerDelta = (ikindiHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		if (aksamHr - cur_hr <= 0)
			timerDelta = ((aksamHr - cur_hr) + 24 + aksamShift);
		else
			timerDelta = (aksamHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		if (yatsiHr - cur_hr <= 0)
			timerDelta = ((yatsiHr - cur_hr) + 24 + yatsiShift);
		else
			timerDelta = (yatsiHr - cur_hr);
		if (timerDelta < timeNextPray && timerDelta > 0)
			timeNextPray = timerDelta;

		// Wraps past midnight: now 23.0 plus 5.5 gives 28.5, shown as 4.5, that is 04:30.
		double nextPrayerTime = cur_hr + timeNextPray;
		if (nextPrayerTime >= 24)
			nextPrayerTime = nextPrayerTime - 24;
		
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			// Show the next prayer time and the time remaining until it
			views.setTextViewText(R.id.kwtSaat, ConvertTime(nextPrayerTime));

			views.setTextViewText(R.id.kwtVakit,ConvertTime(timeNextPray));
			
			views.setTextColor(R.id.kwtVakit, Color.BLACK);
			views.setTextColor(R.id.kwtSaat, Color.BLACK);
				
			// Dark and colored themes swap the background drawable and switch both texts to white;
			// any other value, including the default Beyaz, uses the plain rectangle with black
			// text.
			if (renkTemasi.equals("Siyah")) {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle_black);
				views.setTextColor(R.id.kwtVakit, Color.WHITE);
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Kırmızı")) {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle_red);
				views.setTextColor(R.id.kwtVakit, Color.WHITE);
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Mavi")) {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle_blue);
				views.setTextColor(R.id.kwtVakit, Color.WHITE);
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Yeşil")) {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle_green);
				views.setTextColor(R.id.kwtVakit, Color.WHITE);
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Şeffaf")) {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle_seffaf);
				views.setTextColor(R.id.kwtVakit, Color.WHITE);
				views.setTextColor(R.id.kwtSaat, Color.WHITE);				
			} else {
				views.setInt(R.id.kwtLayout_main,"setBackgroundResource", R.drawable.rectangle);
				views.setTextColor(R.id.kwtVakit, Color.BLACK);
				views.setTextColor(R.id.kwtSaat, Color.BLACK);
			}
						 		
			int fontKonum = prefs.getInt("prfFontSize", 10);
  		  	// Font size grows by half the stored value: the default 10 yields 10 + 5 = 15 dip.
  		  	float fromPosition = (float)fontKonum/2;
  		  	
  		  	views.setTextViewTextSize(R.id.kwtVakit, TypedValue.COMPLEX_UNIT_DIP,10 + fromPosition);
  		  	views.setTextViewTextSize(R.id.kwtSaat, TypedValue.COMPLEX_UNIT_DIP,10 + fromPosition);

  		  	// kalanSure is in minutes, so the default 45 becomes 0.75 hours; inside that window
  		  	// the remaining time turns red.
  		  	if (timeNextPray <= kalanSure/60) {	  				
  		  		int kirmizi = 0xFFFF5050;
  		  		views.setTextColor(R.id.kwtVakit,kirmizi);
  		  	}
  		  				  				
			DiniTakvim dtakvim=new DiniTakvim(context,0);
			String msg=dtakvim.mubarekGun();
			
			// Restores the theme color of kwtSaat before the check below may override it.
			if (renkTemasi.equals("Siyah")) {
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Kırmızı")) {
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Mavi")) {
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Yeşil")) {
				views.setTextColor(R.id.kwtSaat, Color.WHITE);
			} else if (renkTemasi.equals("Şeffaf")) {
				views.setTextColor(R.id.kwtSaat, Color.WHITE);				
			} else {
				views.setTextColor(R.id.kwtSaat, Color.BLACK);
			}
			
			// A non-null result from mubarekGun tints the next prayer's clock time green; its text
			// is not changed.
			if(msg!=null) {			
				int yesil = 0xFF70D070;
				views.setTextColor(R.id.kwtSaat,yesil);
			} 	
			
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Splits fractional hours into whole hours and rounded minutes, zero-padding each to two
	 * digits: 5.5 gives 05:30. Minutes that round up to 60 carry into the hour, so 13.999 gives
	 * 14:00. Hours are not wrapped at 24 here.
	 */
	public String ConvertTime(double toCalculate) {
		int hours = (int) Math.floor(toCalculate);
		double minutes = toCalculate - Math.floor(toCalculate);
		int intMinutes = (int) Math.round(minutes * 60);
		if (intMinutes == 60) {
			hours++;
			intMinutes = 0;
		}
		String returnString = "";
		String hour = String.valueOf(hours);
		String minute = String.valueOf(intMinutes);
		if (hour.length() < 2)
			hour = "0" + hour;
		if (minute.length() < 2)
			minute = "0" + minute;
		returnString = hour + ":" + minute;
		return returnString;
	}
}
