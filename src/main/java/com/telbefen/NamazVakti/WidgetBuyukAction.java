/*
 * Fills the large home-screen widget with today's six prayer times, the time left to the nearest
 * upcoming one, a date and heading line, and a verse or hadith list. onUpdate reads location, time
 * offset and display settings from the default preferences and runs NamazVaktiHesaplama twice. It
 * then themes and fills one shared RemoteViews for each widget id, highlighting the current period
 * and a close upcoming time through HTML font tags. The refresh button starts WidgetBuyukUpdate,
 * which sets "change_widget_text" so that onUpdate stores a new text choice under "bwtYaziTuru"
 * and "bwtPos". That stored choice then picks the text that is shared and handed to
 * WidgetListViewUpdate.
 */
package com.telbefen.NamazVakti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Random;

public class WidgetBuyukAction extends AppWidgetProvider {
	static final String WIDGETTYPE = "BUYUK";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
	
	/**
	 * Everything except the per-widget text choice and share intent is computed once before the
	 * loop, so every widget id gets the same times and the same click intents.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.buyuk_widget_layout);
        Random rand = new Random();
        PendingIntent piListUpdate;

        Resources res = context.getResources();	 
		String[] ayetler = res.getStringArray(R.array.ayetler);
		String[] hadisler = res.getStringArray(R.array.hadisler);
  
        // Attach an on-click listener to the Refresh button
        Intent buyukWidgetUpdate = new Intent(context, WidgetBuyukUpdate.class);  

        // FLAG_IMMUTABLE is only passed from API 23 on. The same service intent serves as the
        // list's item-click template and as the refresh button's action, so tapping a list row
        // also triggers a refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	piListUpdate = PendingIntent.getService(context, 0, buyukWidgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else	
        	piListUpdate = PendingIntent.getService(context, 0, buyukWidgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.lvbwtYazi, piListUpdate);
        remoteViews.setOnClickPendingIntent(R.id.imbwtRefresh, piListUpdate);
        
        // Attach an on-click listener to the widget texts.
        Intent intentNVA = new Intent(context, NamazVaktiActivity.class);   
        // An activity started from a widget's PendingIntent has no calling activity task, so
        // NEW_TASK is required; CLEAR_TASK makes the activity open on a fresh task each time.
        intentNVA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piNVA;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	piNVA = PendingIntent.getActivity(context, 0, intentNVA, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
        	piNVA = PendingIntent.getActivity(context, 0, intentNVA, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.bwtVakitler, piNVA);
        remoteViews.setOnClickPendingIntent(R.id.bwtAyetBaslik, piNVA);
        remoteViews.setOnClickPendingIntent(R.id.bwtHicriTarih, piNVA);
 
  		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
  		SharedPreferences.Editor edtr = settings.edit();
  		// Coordinates are kept as floats in preferences; these defaults apply until a location has
  		// been saved.
  		double savedEnlem = settings.getFloat("enlem", (float)41.01319);
  		double savedBoylam = settings.getFloat("boylam", (float)28.98323);
  		
  		// The offset is stored as a string preference, so a value that does not parse leaves the
  		// default of 2 hours in place.
  		double savedGMTSaat = 2; 
  		try {
  			savedGMTSaat = Double.parseDouble(settings.getString("prfGMTSaatFarki", "2"));
  		}
  		catch(Exception ex)
  		{}
  		
  		// Warning threshold in minutes, also stored as a string; it is compared with the remaining
  		// time after dividing by 60 further down.
  		double savedKalanVakit = 45;
  		try {
  			savedKalanVakit = Double.parseDouble(settings.getString("prfKalanSure", "45"));
  		}
  		catch(Exception ex)
  		{}
  			
  		boolean savedYazSaati = settings.getBoolean("prfYazSaatiUygulamasi", false);
        boolean changeWidgetText = settings.getBoolean("change_widget_text", false);
        boolean refreshWidget = settings.getBoolean("refresh_widgets", true);
        String temaSecimi = settings.getString("prfITemaSecimi", "Beyaz");

  		double Imsak, Gunes, Ogle, Ikindi, Aksam, Yatsi;
        double fImsak, fGunes, fOgle, fIkindi, fAksam, fYatsi;
        int i = 0;

        NamazVaktiHesaplama htn = new NamazVaktiHesaplama();
        // The same calculator is run with the fourth argument false and then true. Each f-value is
        // the difference between the two runs for one prayer, and it is added when that prayer has
        // already passed today.
        htn.hesapla(context, savedGMTSaat, savedYazSaati, false, savedEnlem, savedBoylam, 0);
  		Imsak = htn.Imsak_Vakti();
  		Gunes = htn.Gunes_Vakti();
  		Ogle = htn.Ogle_Vakti();
  		Ikindi = htn.Ikindi_Vakti();
  		Aksam = htn.Aksam_Vakti();
  		Yatsi = htn.Yatsi_Vakti();
	  
  		htn.hesapla(context, savedGMTSaat, savedYazSaati, true, savedEnlem, savedBoylam, 0);
		fImsak = -Imsak + htn.Imsak_Vakti();
	  	fGunes = -Gunes + htn.Gunes_Vakti();
	  	fOgle = -Ogle + htn.Ogle_Vakti();
	  	fIkindi  = -Ikindi + htn.Ikindi_Vakti();
	  	fAksam = -Aksam + htn.Aksam_Vakti();
	  	fYatsi = -Yatsi + htn.Yatsi_Vakti();
	  		
  		Calendar cal = Calendar.getInstance();

  		// Current time as decimal hours, e.g. 14:30 gives 14.5, matching the units of the
  		// calculated times.
  		double SimdikiZaman = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0;	
  		// Time left until the nearest upcoming prayer time
  		double fark = 10000;
	  	double farkTmp; 
  		if(Imsak - SimdikiZaman > 0)
  			farkTmp = Imsak - SimdikiZaman;
  		else  
  			farkTmp = Imsak - SimdikiZaman + 24 + fImsak;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
	  	
  		if(Gunes - SimdikiZaman > 0)
  			farkTmp = Gunes - SimdikiZaman;
  		else  
  			farkTmp = Gunes - SimdikiZaman + 24 + fGunes;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
	  		   
  		if(Ogle - SimdikiZaman > 0)
  			farkTmp = Ogle - SimdikiZaman;
  		else  
  			farkTmp = Ogle - SimdikiZaman + 24 + fOgle;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
	  		
  		if(Ikindi - SimdikiZaman > 0)
  			farkTmp = Ikindi - SimdikiZaman;
  		else  
  			farkTmp = Ikindi - SimdikiZaman + 24 + fIkindi;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
	  		
  		if(Aksam - SimdikiZaman > 0)
  			farkTmp = Aksam - SimdikiZaman;
  		else  
  			farkTmp = Aksam - SimdikiZaman + 24 + fAksam;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
	  		
  		if(Yatsi - SimdikiZaman > 0)
  			farkTmp = Yatsi - SimdikiZaman;
  		else  
  			farkTmp = Yatsi - SimdikiZaman + 24 + fYatsi;
  		if (farkTmp < fark && farkTmp > 0)
  			fark = farkTmp;	  			
        
        for (int widgetID : appWidgetIds) {
            // Each theme sets the background drawable, the three text colours and both divider
            // colours; any unrecognised value falls to the white default.
            if (temaSecimi.equals("Siyah"))
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle_black);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xffb0b0b0);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xffb0b0b0);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);
            }
            else if (temaSecimi.equals("Kırmızı"))
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle_red);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xffb0b0b0);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xffb0b0b0);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);
            }
            else if (temaSecimi.equals("Yeşil"))
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle_green);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xffb0b0b0);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xffb0b0b0);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);
            }
            else if (temaSecimi.equals("Mavi"))
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle_blue);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xffb0b0b0);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xffb0b0b0);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);
            }
            else if (temaSecimi.equals("Şeffaf"))
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle_seffaf);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xffffffff);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xffffffff);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xffffffff);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xffffffff);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xffffffff);
            }
            else //default
            {
                remoteViews.setInt(R.id.lyBuyukWidget_main, "setBackgroundResource", R.drawable.rectangle);
                remoteViews.setTextColor(R.id.bwtHicriTarih, 0xff000000);
                remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xff000000);
                remoteViews.setTextColor(R.id.bwtVakitler, 0xff000000);
                remoteViews.setInt(R.id.lyBuyukWidget_ayrac, "setBackgroundColor", 0xff000000);
                remoteViews.setInt(R.id.lybwtLayout_ayrac, "setBackgroundColor", 0xff000000);
            }

  			String mevcutVakit;
	  		// Imsak is only reported in the hour before it and after 01:00, and the Imsak-to-Gunes
	  		// span is labelled Gunes. Between Gunes and Ogle, and earlier in the night, no branch
	  		// matches, so the marker "0" means no period is highlighted.
	  		if (SimdikiZaman < Imsak && SimdikiZaman >= Imsak-1 && SimdikiZaman > 1)
  				mevcutVakit = (String) context.getText(R.string.str_Imsak);
  			 else if (SimdikiZaman >= Imsak && SimdikiZaman < Gunes)	
  				mevcutVakit = (String) context.getText(R.string.str_Gunes);	  		 
	  		 else if (SimdikiZaman >= Ogle && SimdikiZaman < Ikindi)
  				mevcutVakit = (String) context.getText(R.string.str_Ogle);
  			 else if (SimdikiZaman >= Ikindi && SimdikiZaman < Aksam)
  				mevcutVakit = (String) context.getText(R.string.str_Ikindi);
  			 else if (SimdikiZaman >= Aksam && SimdikiZaman < Yatsi)
  				mevcutVakit = (String) context.getText(R.string.str_Aksam);
  			 else if (SimdikiZaman >= Yatsi )
  				mevcutVakit = (String) context.getText(R.string.str_Yatsi);
  			 else 
  				mevcutVakit = "0";
	  
  			 // When a new text is requested, about 60% of draws choose a verse and the rest a
  			 // hadith. The index (int)(r * length) falls in 0..length-1, and it is committed so
  			 // that later plain updates show the same text.
  			 double tmpRand = rand.nextDouble();
  			 if(changeWidgetText)
  			 {
  				 if(tmpRand < 0.6) {
  					 rand.setSeed(rand.nextLong());
  					 int tmpPos = (int)(rand.nextDouble() * ayetler.length);
  					 edtr.putString("bwtYaziTuru", "Ayet");
  					 edtr.putInt("bwtPos", tmpPos);
  					 edtr.commit();			
  				}
  				 else {
  					 int tmpPos = (int)(rand.nextDouble() * hadisler.length);
  					 edtr.putString("bwtYaziTuru", "Hadis");
  					 edtr.putInt("bwtPos", tmpPos);
  					 edtr.commit();
  				 }   
  			 }
	  
	  		// When the religious calendar reports a special day, it turns the date and heading
	  		// green and replaces the city name in the heading.
	  		DiniTakvim dt = new DiniTakvim(context, 0);
	  		String tarih = dt.diniGun();
	  		String mubarekGun = dt.mubarekGun();
  			String aciklama = settings.getString("il", "İstanbul");
  			if(mubarekGun != null) {
  				remoteViews.setTextColor(R.id.bwtHicriTarih, 0xff70d070);
  				remoteViews.setTextColor(R.id.bwtAyetBaslik, 0xff70d070);
  				remoteViews.setTextViewText(R.id.bwtAyetBaslik, mubarekGun);
  				aciklama = mubarekGun;
  			}
  			else if(aciklama.equals(context.getText(R.string.str_Network))) {
  				aciklama = "Otm.";
  				if(!mevcutVakit.equals(context.getText(R.string.str_Gunes)) && !mevcutVakit.equals("0"))
  					aciklama = "Otm."+"-" + mevcutVakit + " vakti";
  			}
  				
  			remoteViews.setTextViewText(R.id.bwtHicriTarih, tarih);
  			remoteViews.setTextViewText(R.id.bwtAyetBaslik, aciklama);
  		  
  			// The seven parts are joined with double spaces and split again, so index 0–5 are the
  			// prayer times and index 6 is "K" plus the remaining time. This works because
  			// ConvertTime output never contains two spaces. If no gap was found, the remaining
  			// part reads "10000:00".
  			String vakitler = ConvertTime(Imsak) + "  " + ConvertTime(Gunes) + "  " + ConvertTime(Ogle) + "  " + ConvertTime(Ikindi) + "  " +
	  		  ConvertTime(Aksam) + "  " + ConvertTime(Yatsi) + "  "+"K"+ConvertTime(fark);
	  		aciklama = "";
	  		i = 0;
	  		for(String retval: vakitler.split("  ")){  
	  			if(i == 6) {
	  				// The threshold is converted to hours, e.g. 45 minutes gives 0.75, and at or
	  				// below it the remaining time turns red.
	  				if(fark <= savedKalanVakit/60)
	  					aciklama += "<font color=#ff5050>" + retval + "</font>";
	  				else
	  					aciklama += retval;
	  			}
	  			else if(i == 0) {
	  				// Only the time matching the current period is turned green; every time except
	  				// the last is followed by two spaces again.
	  				if(mevcutVakit.equals(context.getText(R.string.str_Imsak)))	
	  					aciklama += "<font color=#70d070>" + retval + "</font>";
	  				else 
	  					aciklama += retval;
	  			}
			 	else if(i == 1) {
			 		if(mevcutVakit.equals(context.getText(R.string.str_Gunes)))	
		  				aciklama += "<font color=#70d070>" + retval + "</font>";
		  			else 
		  				aciklama += retval;
			 	}
	  			else if(i == 2) {
	  				if(mevcutVakit.equals(context.getText(R.string.str_Ogle)))	
	  					aciklama += "<font color=#70d070>" + retval + "</font>";
	  				else 
	  					aciklama += retval;
	  			}
	  			else if(i == 3) {
	  				if(mevcutVakit.equals(context.getText(R.string.str_Ikindi)))	
	  					aciklama += "<font color=#70d070>" + retval + "</font>";
	  				else 
	  					aciklama += retval;
	  			}
	  			else if(i == 4) {
	  				if(mevcutVakit.equals(context.getText(R.string.str_Aksam)))	
	  					aciklama += "<font color=#70d070>" + retval + "</font>";
	    			else 
	  					aciklama += retval;
	  			}
	  			else if(i == 5) {
	    			if(mevcutVakit.equals(context.getText(R.string.str_Yatsi)))	
	      				aciklama += "<font color=#70d070>" + retval + "</font>";
	  				else 
	  					aciklama += retval;
	  			}
	    		
	  			if(i < 6)
	  				aciklama += "  ";
	    		
	  			++i;
	  		}
    		
	  		remoteViews.setTextViewText(R.id.bwtVakitler, Html.fromHtml(aciklama));
			// The position is read back from preferences, so it is either the value just committed
			// above or the one kept from an earlier update.
			int tmpPos = settings.getInt("bwtPos", 0);
			// Font size in dp is 10 plus half the setting, e.g. the default 10 gives 15.
			float fontBoyutu = (float)(10 + settings.getInt("prfFontSize", 10)/2.0);
			
			remoteViews.setTextViewTextSize(R.id.bwtVakitler, TypedValue.COMPLEX_UNIT_DIP, fontBoyutu);	
	  		remoteViews.setTextViewTextSize(R.id.bwtHicriTarih, TypedValue.COMPLEX_UNIT_DIP, fontBoyutu);
	  		remoteViews.setTextViewTextSize(R.id.bwtAyetBaslik, TypedValue.COMPLEX_UNIT_DIP, fontBoyutu);
			
			String ayet = "";
            String konu = "";
			String yaziTuru = settings.getString("bwtYaziTuru", "Ayet");
	  		
        	// A stored type other than "Ayet" or "Hadis" leaves both the text and the subject
        	// empty.
        	if(yaziTuru.equals("Ayet")) {
        		ayet = ayetler[tmpPos];
        		konu = "Bir Ayet";
        	}
        	else if(yaziTuru.equals("Hadis")) {
        		ayet = hadisler[tmpPos];
        		konu = "Bir Hadis";
        	}
			
            // Plain-text share of the selected text, with the subject naming whether it is a verse
            // or a hadith; it is wrapped in a chooser titled "Paylaş...".
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
        	sendIntent.putExtra(Intent.EXTRA_TEXT, ayet); 
        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, konu);
	  		// The widget's id as request code with FLAG_CANCEL_CURRENT replaces this widget's earlier
	  		// share intent so the newest text is sent.
	  		remoteViews.setOnClickPendingIntent(R.id.imBuyukWidgetGonder, PendingIntent.getActivity(context, widgetID, Intent.createChooser(sendIntent, "Paylaş..."), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            
			// The data URI encodes the whole intent, including the widget id and a random id. This
			// makes every update's adapter intent unequal under Intent.filterEquals, so the list
			// is bound afresh instead of being matched to an earlier one.
			if(changeWidgetText || refreshWidget) 
			{
				Intent svcIntent = new Intent(context, WidgetListViewUpdate.class);
				svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
				svcIntent.putExtra("message", ayet);
				svcIntent.putExtra("id", rand.nextLong());
				svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
				remoteViews.setRemoteAdapter(R.id.lvbwtYazi, svcIntent);
				remoteViews.setEmptyView(R.id.lvbwtYazi, R.id.bwt_empty_view);
			}

			// The shared RemoteViews is pushed after each widget's own changes, so every widget
			// receives the state built up to that point.
			appWidgetManager.updateAppWidget(widgetID, remoteViews);
		}
        
    }

	/**
	 * Splits decimal hours into whole hours and rounded minutes, each padded to two digits. For
	 * example, 13.25 gives "13:15", and 5.9999 rounds to 60 minutes, which carries to "06:00".
	 * Values of 24 or more are not wrapped, so 24.5 gives "24:30".
	 */
	public String ConvertTime(double d)
	{
		int fHour =  (int)Math.floor(d);
		double fDakika = d - Math.floor(d);
		int iDakika = (int)Math.round(fDakika*60);
		if(iDakika == 60) {
			fHour += 1;
			iDakika = 0;
		}
		String Saat = String.valueOf(fHour);
		String Dakika = String.valueOf(iDakika);
		String iVakit;
		if(Saat.length() < 2) 
			Saat = "0" + Saat;
		if(Dakika.length() < 2) 
			Dakika = "0" + Dakika;
		iVakit = Saat + ":" + Dakika;
		return iVakit;
	}
	
}
