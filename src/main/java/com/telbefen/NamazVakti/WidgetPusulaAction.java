/*
 * Runs a home-screen compass widget that shows the next prayer time, the time left until it, a
 * religious-calendar date and a drawn compass image. onUpdate reads location, time-offset and
 * theme settings from the default shared preferences and computes today's and tomorrow's times
 * with NamazVaktiHesaplama. It picks the nearest upcoming time and fills one shared RemoteViews
 * for every widget id. pusula_ciz needs the context field set and hesBugun computed; it leaves its
 * image in the bitmapWidget field, which onUpdate then puts into the view. ConvertTime turns
 * decimal hours into the "HH:MM" text used for both time fields.
 */
package com.telbefen.NamazVakti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetPusulaAction extends AppWidgetProvider {


	/**
	 * Today's and tomorrow's calculators; they are rebuilt on every update, and pusula_ciz reads
	 * its angles and positions from the today instance it is passed.
	 */
	NamazVaktiHesaplama hesBugun;
	NamazVaktiHesaplama hesYarin;
	SharedPreferences mPrefs;
	double enlem;
	double boylam;
	double GMTSaatFarki;
	boolean basitPusula;
	/**
	 * Stored by onUpdate so that pusula_ciz can decode drawable resources; pusula_ciz must not run
	 * before onUpdate has set it.
	 */
	Context context;
	/**
	 * Output of pusula_ciz, replaced on every call and read right afterwards by onUpdate.
	 */
	Bitmap bitmapWidget;
	boolean YazSaatiUygulamasi;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only defers to the base class, which routes widget-update broadcasts into onUpdate.
		super.onReceive(context, intent);		
	}

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		this.context=context;
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Saved coordinates are floats, with fixed defaults used until a location has been stored.
		enlem = mPrefs.getFloat("enlem",41.01319f);
		boylam = mPrefs.getFloat("boylam",28.98323f);


		YazSaatiUygulamasi = mPrefs.getBoolean("prfYazSaatiUygulamasi",false);

		final int N = appWidgetIds.length;

		// One RemoteViews is reused for every widget id; each loop pass sets all colors again, so
		// every widget gets the same look.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.pusula_widget_layout);

		Intent intent = new Intent(context, NamazVaktiActivity.class);
		// The flags start the activity in a fresh task; the action and the boolean extra mark the
		// launch as coming from this widget.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("pusula", true);
		intent.setAction("pusula");

		int flag;

		// FLAG_IMMUTABLE exists only from API 23 on, so older devices get FLAG_UPDATE_CURRENT
		// alone; with request code 0 a matching pending intent has its extras replaced rather than
		// duplicated.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
		} else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
		views.setOnClickPendingIntent(R.id.lyPusulaWidget, pendingIntent);
		
		String temaSecimi = mPrefs.getString("prfITemaSecimi", "Beyaz");
		basitPusula = mPrefs.getBoolean("prfBasitPusula", false);

		// The offset is stored as a string; if parsing fails the assignment is skipped and the
		// value 2 set here stays.
		GMTSaatFarki = 2;

		try {	
			GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));		
		} catch (Exception e) {

		}
		// Warning threshold in minutes (default 45), kept if the stored text is not a number; it
		// is compared in hours further down.
		double KalanSure=45;

		try {			
			KalanSure=Double.parseDouble(mPrefs.getString("prfKalanSure", "45"));		
		} catch (Exception e) {
		}  

		hesBugun = new NamazVaktiHesaplama();
		// Times come back as decimal hours of the day, since they are compared directly with
		// simdiki_zaman; the second calculator below differs only by the fourth flag being true.
		hesBugun.hesapla(context, GMTSaatFarki, YazSaatiUygulamasi, false, enlem, boylam,0);

		double ImsakVakti = hesBugun.Imsak_Vakti();
		double GunesVakti = hesBugun.Gunes_Vakti();
		double OgleVakti  = hesBugun.Ogle_Vakti();
		double IkindiVakti= hesBugun.Ikindi_Vakti();
		double AksamVakti = hesBugun.Aksam_Vakti();
		double YatsiVakti = hesBugun.Yatsi_Vakti();
		
		hesYarin = new NamazVaktiHesaplama();
		hesYarin.hesapla(context, GMTSaatFarki, YazSaatiUygulamasi, true, enlem, boylam,0);

		// Each value is the shift of one time from today to tomorrow, usually a few minutes; it
		// lets a time that has already passed be moved to tomorrow's actual value instead of
		// today's plus 24 hours.
		double ImsakVaktiYarin = hesYarin.Imsak_Vakti() - ImsakVakti;
		double GunesVaktiYarin = hesYarin.Gunes_Vakti() - GunesVakti;
		double OgleVaktiYarin= hesYarin.Ogle_Vakti() - OgleVakti;
		double IkindiVaktiYarin= hesYarin.Ikindi_Vakti() - IkindiVakti;
		double AksamVaktiYarin = hesYarin.Aksam_Vakti() - AksamVakti;
		double YatsiVaktiYarin= hesYarin.Yatsi_Vakti() - YatsiVakti;		
		
		Calendar now = Calendar.getInstance();		
        // Current time as decimal hours with seconds ignored; for example 14:30 gives 14.5.
        double simdiki_zaman = now.get(Calendar.HOUR_OF_DAY)/1. + now.get(Calendar.MINUTE)/60.;	

        // Starting value larger than any possible wait, so the first positive difference always
        // replaces it.
        double KalanVaktin=10000;

		double fark1 = ImsakVakti - simdiki_zaman;

		// Worked case: imsak 5.0, now 22.0 and tomorrow's imsak 0.02 hours earlier give -17, so
		// the wait becomes 24 - 17 - 0.02 = 6.98 hours.
		if (fark1<=0) fark1 = 24+fark1+ImsakVaktiYarin;

		// The same step is repeated for all six times, which keeps the smallest positive wait in
		// KalanVaktin.
		if(fark1<KalanVaktin && fark1>0) KalanVaktin=fark1;

		double fark2 = GunesVakti - simdiki_zaman;

		if (fark2<=0) fark2 = 24+fark2+GunesVaktiYarin;

		if(fark2<KalanVaktin && fark2>0) KalanVaktin=fark2;

		double fark3 = OgleVakti - simdiki_zaman;

		if (fark3<=0) fark3 = 24+fark3+OgleVaktiYarin;

		if(fark3<KalanVaktin && fark3>0) KalanVaktin=fark3;

		double fark4 = IkindiVakti - simdiki_zaman;

		if (fark4<=0) fark4 = 24+fark4+IkindiVaktiYarin;

		if(fark4<KalanVaktin && fark4>0) KalanVaktin=fark4;

		double fark5 = AksamVakti - simdiki_zaman;

		if (fark5<=0) fark5 = 24+fark5+AksamVaktiYarin;

		if(fark5<KalanVaktin && fark5>0) KalanVaktin=fark5;

		double fark6 = YatsiVakti - simdiki_zaman;

		if (fark6<=0) fark6 = 24+fark6+YatsiVaktiYarin;

		if(fark6<KalanVaktin && fark6>0) KalanVaktin=fark6;

		// Turns the wait back into a clock value and wraps past midnight; for example 22.0 + 6.98
		// = 28.98 becomes 4.98.
		double SonrakiVakit=KalanVaktin+simdiki_zaman;

		if(SonrakiVakit>=24) SonrakiVakit=SonrakiVakit-24;
		
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];				

			// Both fields use the same formatter, so the wait is shown like a clock value, e.g.
			// 6.98 hours as "06:59".
			views.setTextViewText(R.id.pwtSonrakiVakit, ConvertTime(SonrakiVakit));
			views.setTextViewText(R.id.pwtKalanSure, ConvertTime(KalanVaktin));

			// Black is set here as a default; the theme branch below sets each of these colors
			// again.
			views.setTextColor(R.id.pwtHicriTarih, Color.BLACK);			
			views.setTextColor(R.id.pwtVakitAdi, Color.BLACK);
			views.setTextColor(R.id.pwtSonrakiVakit, Color.BLACK);
			views.setTextColor(R.id.pwtKalanSure, Color.BLACK);			

			views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", Color.BLACK);
			views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", Color.BLACK);			

			// The four colored themes share grey text and dividers, the transparent theme uses
			// white, and "Beyaz" or any unknown value falls to the plain black-on-default branch.
			if(temaSecimi.equals("Siyah")){
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle_black);				
				views.setTextColor(R.id.pwtHicriTarih, 0xFFB0B0B0);			
				views.setTextColor(R.id.pwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtSonrakiVakit, 0xFFB0B0B0);	
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", 0xFFB0B0B0);

			} else if(temaSecimi.equals("Kırmızı")) {
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle_red);
				views.setTextColor(R.id.pwtHicriTarih, 0xFFB0B0B0);			
				views.setTextColor(R.id.pwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtSonrakiVakit, 0xFFB0B0B0);	
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", 0xFFB0B0B0);

			} else if(temaSecimi.equals("Mavi")) {
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle_blue);
				views.setTextColor(R.id.pwtHicriTarih, 0xFFB0B0B0);			
				views.setTextColor(R.id.pwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", 0xFFB0B0B0);


			} else if(temaSecimi.equals("Yeşil")) {
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle_green);
				views.setTextColor(R.id.pwtHicriTarih, 0xFFB0B0B0);			
				views.setTextColor(R.id.pwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.pwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", 0xFFB0B0B0); 
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", 0xFFB0B0B0);					

			} else if(temaSecimi.equals("Şeffaf")) {
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle_seffaf);
				views.setTextColor(R.id.pwtHicriTarih, Color.WHITE);
				views.setTextColor(R.id.pwtVakitAdi, Color.WHITE);
				views.setTextColor(R.id.pwtKalanSure, Color.WHITE);
				views.setTextColor(R.id.pwtSonrakiVakit, Color.WHITE);
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", Color.WHITE);
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", Color.WHITE);

			}else {
				views.setInt(R.id.pwtLayout_main,"setBackgroundResource", R.drawable.rectangle);
				views.setTextColor(R.id.pwtHicriTarih, Color.BLACK);
				views.setTextColor(R.id.pwtVakitAdi, Color.BLACK);
				views.setTextColor(R.id.pwtKalanSure, Color.BLACK);
				views.setTextColor(R.id.pwtSonrakiVakit, Color.BLACK);
				views.setInt(R.id.lypwtLayout_ayracTop,"setBackgroundColor", Color.BLACK);
				views.setInt(R.id.lypwtLayout_ayracBottom,"setBackgroundColor", Color.BLACK);

			}

			// Size in dip is 8 plus half the stored setting; the default 10 gives 13.
			float textSize=8;
			textSize=textSize+mPrefs.getInt("prfFontSize", 10)/2.0f;

			views.setTextViewTextSize(R.id.pwtHicriTarih, TypedValue.COMPLEX_UNIT_DIP, textSize);
			views.setTextViewTextSize(R.id.pwtVakitAdi, TypedValue.COMPLEX_UNIT_DIP, textSize);
			views.setTextViewTextSize(R.id.pwtKalanSure, TypedValue.COMPLEX_UNIT_DIP, textSize);
			views.setTextViewTextSize(R.id.pwtSonrakiVakit, TypedValue.COMPLEX_UNIT_DIP, textSize);

			String VakitAdi = "";

			// Imsak is named only during the hour before it and only after 01:00; between sunrise
			// and noon, and before that last hour, no branch matches and the name stays empty.
			if(simdiki_zaman<ImsakVakti && simdiki_zaman>=(ImsakVakti-1) && simdiki_zaman>1) {

				VakitAdi = (String) context.getText(R.string.str_Imsak);

			}else if(simdiki_zaman>=ImsakVakti && simdiki_zaman<GunesVakti) {

				VakitAdi = (String) context.getText(R.string.str_Gunes);	

			}else if(simdiki_zaman>=OgleVakti && simdiki_zaman<IkindiVakti) {  		

				VakitAdi = (String) context.getText(R.string.str_Ogle);	

			}else if(simdiki_zaman>=IkindiVakti && simdiki_zaman<AksamVakti) {

				VakitAdi = (String) context.getText(R.string.str_Ikindi);

			}else if(simdiki_zaman>=AksamVakti && simdiki_zaman<YatsiVakti) {   		

				VakitAdi = (String) context.getText(R.string.str_Aksam);	

			}else if(simdiki_zaman>=YatsiVakti){   		

				// This branch covers everything from yatsi until midnight.
				VakitAdi = (String) context.getText(R.string.str_Yatsi);	

			} 

			// The remaining time turns red once it is within the threshold; with 45 minutes that
			// is 0.75 hours or less.
			if(KalanVaktin<=(KalanSure/60)) views.setTextColor(R.id.pwtKalanSure, 0xFFFF5050);

			// An empty name hides the field so that no bare " Vakti" text is shown.
			if(!VakitAdi.equals("")) {
				views.setViewVisibility(R.id.pwtVakitAdi, View.VISIBLE);
				views.setTextViewText(R.id.pwtVakitAdi, VakitAdi+" Vakti");
			}else views.setViewVisibility(R.id.pwtVakitAdi, View.GONE);

			DiniTakvim takvim = new DiniTakvim(context,0);									    

			String dinigun=takvim.diniGun();	

			// A non-null result from mubarekGun switches the date text to green, overriding the
			// theme color.
			if(takvim.mubarekGun()!=null) views.setTextColor(R.id.pwtHicriTarih, 0xFF70D070);
			
			views.setTextViewText(R.id.pwtHicriTarih, dinigun);

			double kibleAcisi=hesBugun.Kible_Acisi();

			// Every direction in the image is drawn relative to this qibla angle.
			pusula_ciz(hesBugun, kibleAcisi);

			views.setImageViewBitmap(R.id.imPusulaWidget, bitmapWidget);


			// Pushes the finished views for this id; the same views object is then reused for the
			// next id.
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
		
	} 


	/**
	 * Draws onto a transparent bitmap the size of the ring image, in layers where later draws
	 * cover earlier ones: ground, ring, day wedges, shading disk, time arrows and qibla mark, sun,
	 * moon, center, then the moon and sun icons. The simple-compass setting leaves out the arrows,
	 * the extra wedges and every body that is below the horizon.
	 */
	public void pusula_ciz(NamazVaktiHesaplama hesBugun, double kible_acisi ) { 

		BitmapFactory.Options opt=new BitmapFactory.Options();
		// Lets decoding scale the drawables to the screen density, so every size below is in
		// density-scaled pixels.
		opt.inScaled=true;

		Bitmap bitmap_ring, bitmap_bg, bitmap_kible, bitmap_zemin, bitmap_gunes, bitmap_ay, bitmap_center, bitmap_ayicon, bitmap_gunesicon, bitmap_arrow;

		bitmap_ring=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_ring, opt);
		bitmap_bg=Bitmap.createBitmap(bitmap_ring.getWidth(), bitmap_ring.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap_bg);  

		bitmap_zemin=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_zemin, opt);
		bitmap_kible=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_kible, opt);
		bitmap_gunes=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_gunes, opt);
		bitmap_ay=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_ay, opt);
		bitmap_center=BitmapFactory.decodeResource(context.getResources(), R.drawable.pusula_center, opt);

		bitmap_ayicon=BitmapFactory.decodeResource(context.getResources(), R.drawable.moon_icon, opt);
		bitmap_gunesicon=BitmapFactory.decodeResource(context.getResources(), R.drawable.sun_icon, opt);

		bitmap_arrow=BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_vakitler, opt);

		// The sun icon and arrow are enlarged by 1.3, with the int cast truncating; a 40 px icon
		// becomes 52 px.
		double scale=1.3;

		bitmap_gunesicon = Bitmap.createScaledBitmap(bitmap_gunesicon , (int)(bitmap_gunesicon .getWidth()*scale),(int)(bitmap_gunesicon .getHeight()*scale), false);
		bitmap_arrow = Bitmap.createScaledBitmap(bitmap_arrow , (int)(bitmap_arrow .getWidth()*scale),(int)(bitmap_arrow .getHeight()*scale), false);

		int h=bitmap_ring.getHeight();
		int w=bitmap_ring.getWidth();

		double ogle_acisi=hesBugun.Ogle_Vakti_Acisi();
		double ikindi_acisi=hesBugun.Ikindi_Vakti_Acisi();
		double aksam_acisi=hesBugun.Aksam_Vakti_Acisi();
		double yatsi_acisi=hesBugun.Yatsi_Vakti_Acisi();
		double imsak_acisi=hesBugun.Imsak_Vakti_Acisi();
		double gunes_acisi=hesBugun.Gunes_Vakti_Acisi();

		// Each arrow is turned 90 degrees about its own center, centered on the origin and moved
		// up by 0.35h so that it sits on a radius. It is then rotated by its time angle minus the
		// qibla angle, scaled by 0.9 and moved to the canvas center. With h = 200 the arrow ends
		// up 63 px from the center; the five matrices below repeat this with other angles.
		Matrix mOgle = new Matrix();
		mOgle.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mOgle.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mOgle.postRotate((float)ogle_acisi-(float)kible_acisi);
		mOgle.postScale(0.9f, 0.9f);
	    mOgle.postTranslate(w/2f, h/2f);

	    Matrix mIkindi = new Matrix();
		mIkindi.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mIkindi.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mIkindi.postRotate((float)ikindi_acisi-(float)kible_acisi);
	    mIkindi.postScale(0.9f, 0.9f);
	    mIkindi.postTranslate(w/2f, h/2f);

	    Matrix mAksam = new Matrix();
		mAksam.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mAksam.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mAksam.postRotate((float)aksam_acisi-(float)kible_acisi);
	    mAksam.postScale(0.9f, 0.9f);
	    mAksam.postTranslate(w/2f, h/2f);

	    Matrix mYatsi = new Matrix();
		mYatsi.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mYatsi.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mYatsi.postRotate((float)yatsi_acisi-(float)kible_acisi);
	    mYatsi.postScale(0.9f, 0.9f);
	    mYatsi.postTranslate(w/2f, h/2f);

	    Matrix mImsak = new Matrix();
		mImsak.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mImsak.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mImsak.postRotate((float)imsak_acisi-(float)kible_acisi);
	    mImsak.postScale(0.9f, 0.9f);
	    mImsak.postTranslate(w/2f, h/2f);

	    Matrix mGunes = new Matrix();
		mGunes.setRotate(90, bitmap_arrow.getWidth()/2f, bitmap_arrow.getHeight()/2f);
	    mGunes.postTranslate(-bitmap_arrow.getWidth()/2f, -bitmap_arrow.getHeight()/2f-(float)h*0.7f/2);
	    mGunes.postRotate((float)gunes_acisi-(float)kible_acisi);
	    mGunes.postScale(0.9f, 0.9f);
	    mGunes.postTranslate(w/2f, h/2f);

	    // Scales about the canvas center by 0.9 without rotating; it is used for both the ring and
	    // the center image.
	    Matrix mrm= new Matrix();
	    mrm.setTranslate((float)-w/2, (float)-h/2);
	    mrm.postScale(0.9f, 0.9f);
		mrm.postTranslate(w/2f, h/2f);

		// Rotates the ground image by minus the qibla angle so that it turns together with the
		// arrows and bodies.
		Matrix mzemin= new Matrix();
		mzemin.setTranslate((float)-w/2, (float)-h/2);
	    mzemin.postScale(0.9f, 0.9f);
		mzemin.postRotate((float)-kible_acisi);
		mzemin.postTranslate(w/2f, h/2f);

		Matrix mgunes= new Matrix();
		mgunes.setTranslate((float)-w/2, (float)-h/2);
		mgunes.postScale(0.9f, 0.9f);
		mgunes.postRotate((float)hesBugun.Gunes_Azimuth()-(float)kible_acisi);
		mgunes.postTranslate(w/2f, h/2f);

		// Icon distance from the center shrinks as the elevation grows
		Matrix mgunesicon= new Matrix();
		mgunesicon.setTranslate((float)-bitmap_gunesicon.getWidth()/2, (float)-bitmap_gunesicon.getHeight()/2);
		mgunesicon.postTranslate(0, (float)(-((float)w*0.75f)/2)+(float)Math.abs(hesBugun.Gunes_Elevation())*((float)w*0.75f/2)/90);
		mgunesicon.postScale(0.9f, 0.9f);
		mgunesicon.postRotate((float)hesBugun.Gunes_Azimuth()-(float)kible_acisi);
		mgunesicon.postTranslate(w/2f, h/2f);

		Matrix mayicon= new Matrix();
		mayicon.setTranslate((float)-bitmap_ayicon.getWidth()/2, (float)-bitmap_ayicon.getHeight()/2);
		mayicon.postTranslate(0, (float)(-((float)w*0.75f)/2)+(float)Math.abs(hesBugun.Moon_Elevation())*((float)w*0.75f/2)/90);
		mayicon.postScale(0.9f, 0.9f);
		mayicon.postRotate((float)hesBugun.Moon_Azimuth()-(float)kible_acisi);
		mayicon.postTranslate(w/2f, h/2f);
		
		Matrix may= new Matrix();
		may.setTranslate((float)-w/2, (float)-h/2);
		may.postScale(0.9f, 0.9f);
		may.postRotate((float)hesBugun.Moon_Azimuth()-(float)kible_acisi);
		may.postTranslate(w/2f, h/2f);

		// With the angle onUpdate passes in, this rotation is zero whenever Kible_Acisi returns
		// the same value again, so the qibla image keeps its drawn orientation.
		Matrix mKible= new Matrix();
		mKible.setTranslate((float)-w/2, (float)-h/2);
		mKible.postScale(0.9f, 0.9f);
		mKible.postRotate((float)hesBugun.Kible_Acisi()-(float)kible_acisi);
		mKible.postTranslate(w/2f, h/2f);

		// Translucent paints: dark for the wedge from sunrise to sunset, very faint for the full
		// disk, and reddish for the three shorter wedges.
		int gunes_dogum_y=0x50000000;
		Paint paintGunes1 = new Paint(Paint.ANTI_ALIAS_FLAG);		
			paintGunes1.setColor(gunes_dogum_y);
		paintGunes1.setStrokeWidth(4);

		int gunes_dogum_day=0x20000000;
		Paint paintGunes2 = new Paint(Paint.ANTI_ALIAS_FLAG);		
			paintGunes2.setColor(gunes_dogum_day);
		paintGunes2.setStrokeWidth(1);

		int gunes_dogum_p=0x50B00000;
		Paint paintGunes3 = new Paint(Paint.ANTI_ALIAS_FLAG);		
			paintGunes3.setColor(gunes_dogum_p);
		paintGunes3.setStrokeWidth(4);

		c.drawColor(Color.TRANSPARENT);

		c.drawBitmap(bitmap_zemin, mzemin,null);
		c.drawBitmap(bitmap_ring, mrm,null);
		// Insets the arc oval by about a sixth of the width on each side; w = 200 gives a 133.4 px
		// square.
		float kenar=(float)w*0.1665f;
		// Canvas arcs start at 3 o'clock, so subtracting 90 puts angle 0 at the top, matching the
		// bitmap rotations. The sweep is sunset minus sunrise minus 360, for example 260 - 100 -
		// 360 = -200, and useCenter draws a filled wedge.
		c.drawArc(new RectF(kenar,kenar,w-kenar,h-kenar), (float)(hesBugun.GGunes_Dogum_Acisi()-kible_acisi-90), (float)(hesBugun.GGunes_Batim_Acisi()-hesBugun.GGunes_Dogum_Acisi()-360), true, paintGunes1);		

		if(basitPusula==false) {
			// Each reddish wedge runs from sunrise, noon or sunset to the matching Ker angle from
			// the calculator.
			c.drawArc(new RectF(kenar,kenar,w-kenar,h-kenar), (float)(hesBugun.GGunes_Dogum_Acisi()-kible_acisi-90), (float)(hesBugun.Ker_Vakti_Acisi_Gunes()-hesBugun.GGunes_Dogum_Acisi()), true, paintGunes3);
			c.drawArc(new RectF(kenar,kenar,w-kenar,h-kenar), (float)(hesBugun.Ogle_Vakti_Acisi()-kible_acisi-90), (float)(hesBugun.Ker_Vakti_Acisi_Ogle()-hesBugun.Ogle_Vakti_Acisi()), true, paintGunes3);
			c.drawArc(new RectF(kenar,kenar,w-kenar,h-kenar), (float)(hesBugun.GGunes_Batim_Acisi()-kible_acisi-90), (float)(hesBugun.Ker_Vakti_Acisi_Aksam()-hesBugun.GGunes_Batim_Acisi()), true, paintGunes3);
		}		

		// A faint full disk over the wedges shades the whole dial.
		c.drawArc(new RectF(kenar,kenar,w-kenar,h-kenar), 0, 360, true, paintGunes2);

		if(basitPusula==false) {
			c.drawBitmap(bitmap_arrow, mOgle, null);
			c.drawBitmap(bitmap_arrow, mIkindi, null);
			c.drawBitmap(bitmap_arrow, mAksam, null);
			c.drawBitmap(bitmap_arrow, mYatsi, null);
			c.drawBitmap(bitmap_arrow, mImsak, null);
			c.drawBitmap(bitmap_arrow, mGunes, null);
			c.drawBitmap(bitmap_kible, mKible, null);

		}

		int dusuk=0x50000000;
		Paint paintDusuk = new Paint();		
			paintDusuk.setColor(dusuk);
		paintDusuk.setStrokeWidth(1);

		// A sun above the horizon is drawn unchanged; below it, it is dimmed by the alpha of
		// paintDusuk in detailed mode and left out in simple mode.
		if(hesBugun.Gunes_Elevation()>0) { 
			c.drawBitmap(bitmap_gunes, mgunes, null);			
		} else if(basitPusula==false){
			c.drawBitmap(bitmap_gunes, mgunes, paintDusuk); 	
		}

		if(hesBugun.Moon_Elevation()>0) { 
			c.drawBitmap(bitmap_ay, may, null);			
		} else if(basitPusula==false){
			c.drawBitmap(bitmap_ay, may, paintDusuk); 	
		}		

		// Drawn after the sun and moon but before their icons, so the icons stay on top of the
		// center.
		c.drawBitmap(bitmap_center, mrm, null);

		if(hesBugun.Moon_Elevation()>0) { 
			c.drawBitmap(bitmap_ayicon, mayicon, null);			
		} else if(basitPusula==false){
			c.drawBitmap(bitmap_ayicon, mayicon, paintDusuk); 	
		}

		if(hesBugun.Gunes_Elevation()>0) { 
			c.drawBitmap(bitmap_gunesicon, mgunesicon, null);			
		} else if(basitPusula==false){
			c.drawBitmap(bitmap_gunesicon, mgunesicon, paintDusuk); 	
		}	

		// The result is handed over through the field rather than returned.
		bitmapWidget=bitmap_bg;


	} 

	/**
	 * Worked case: 4.9833 gives 4 hours, 59.0 minutes and "04:59". Minutes that round up to 60
	 * carry into the hour, so 4.999 gives "05:00". Hours are never wrapped, so 23.999 gives
	 * "24:00".
	 */
	public String ConvertTime(double vakit) {

		String ozet;

		int saat = (int) Math.floor(vakit);
		double kesir = vakit - Math.floor(vakit); 

		double dakikaKesirli = 60 * kesir;
		int dakika = (int)Math.round(dakikaKesirli);

		if(dakika==60) {
			dakika=0;
			saat=saat+1;
		}

		String saatStr = String.valueOf(saat);
		String dakikaStr = String.valueOf(dakika);

		if(saatStr.length()<2) saatStr="0"+saatStr;
		if(dakikaStr.length()<2) dakikaStr="0"+dakikaStr;

		ozet=saatStr+":"+dakikaStr;

		return ozet;

	}

}
