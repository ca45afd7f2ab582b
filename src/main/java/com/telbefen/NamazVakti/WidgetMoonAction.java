/*
 * Fills the moon-phase home-screen widget. On each update it reads location, time zone, theme and
 * font preferences, and computes today's and tomorrow's prayer times through NamazVaktiHesaplama.
 * It then finds the nearest upcoming time and the hours left until it, and writes these, the
 * current period name, a date string from DiniTakvim and a drawn moon image into one RemoteViews
 * sent to each widget id. moonDraw depends on the fields onUpdate sets first (context, hesBugun,
 * GMTSaatFarki, enlem, boylam) and leaves its image in bitmapWidget for onUpdate to read.
 * ConvertTime turns fractional hours into HH:MM text.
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
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Holds per-update state in instance fields so moonDraw can reuse what onUpdate computed, so
 * moonDraw is only usable after onUpdate has set them.
 */
public class WidgetMoonAction extends AppWidgetProvider{
	
	/**
	 * Set at the start of onUpdate and used by moonDraw to load the moon drawable and rerun the
	 * calculation; null before the first update.
	 */
	Context context;
	SharedPreferences mPrefs;
	/**
	 * Today's calculator, reused by moonDraw for the moon fraction, age and rotation.
	 */
	NamazVaktiHesaplama hesBugun;
	/**
	 * Tomorrow's calculator, used only to measure how far each time shifts by the next day.
	 */
	NamazVaktiHesaplama hesYarin;
	/**
	 * Output slot of moonDraw, read right after each call.
	 */
	Bitmap bitmapWidget;
	
	/**
	 * Zero until onUpdate overwrites them from preferences.
	 */
	double enlem = 0;
	double boylam = 0;
	double GMTSaatFarki = 0;
	boolean YazSaatiUygulamasi = false;
	
	@Override
	public void onReceive(Context context, Intent intent){
		// Only delegates; the base class dispatches update broadcasts to onUpdate.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;
		
		this.context = context;
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as floats and widened to double; the defaults apply when the keys are absent.
		enlem = mPrefs.getFloat("enlem", 41.01319f);
		boylam = mPrefs.getFloat("boylam", 28.98323f);
		YazSaatiUygulamasi = mPrefs.getBoolean("prfYazSaatiUygulamasi", false);
		
		// Get the layout for the App Widget and attach an on-click listener to the button
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_widget_layout);
		
		// Create an Intent to launch NamazVaktiActivity
		Intent launchNamazVaktiActivity = new Intent(context, NamazVaktiActivity.class);
		// NEW_TASK is needed because the start comes from outside an activity; CLEAR_TASK makes
		// the activity start on a fresh task.
		launchNamazVaktiActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// FLAG_IMMUTABLE exists only from API 23, so older devices get the plain flag; request
		// code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
		views.setOnClickPendingIntent(R.id.lyMoonWidget, 
				(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?
						PendingIntent.getActivity(context, 0, launchNamazVaktiActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):
						PendingIntent.getActivity(context, 0, launchNamazVaktiActivity, PendingIntent.FLAG_UPDATE_CURRENT)));
		
		// Matched exactly against the theme names below; any other value takes the final default
		// branch.
		String prfITemaSecimi = mPrefs.getString("prfITemaSecimi", "Beyaz");
		
		// Set before the try so a non-numeric preference string leaves 2 in place.
		GMTSaatFarki = 2;
		try{
			GMTSaatFarki = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));
		}catch(Exception ex){

		}
		
		// Kalan süre bu dakikadan az ise renk değiştirmesi için.
		double prfKritikSure = 45.0;
		// A non-numeric preference leaves the 45-minute default.
		try{
			prfKritikSure = Double.parseDouble(mPrefs.getString("prfKalanSure", "45"));
		}catch(Exception ex){

		}
		
        hesBugun = new NamazVaktiHesaplama();
        // The false argument selects today; the values are clock times in fractional hours.
        hesBugun.hesapla(context,GMTSaatFarki,YazSaatiUygulamasi, false, enlem, boylam,0);
        double bugunimsakVakti = hesBugun.Imsak_Vakti(); 
        double bugungunesVakti = hesBugun.Gunes_Vakti();
        double bugunogleVakti = hesBugun.Ogle_Vakti();
        double bugunikindiVakti = hesBugun.Ikindi_Vakti();
        double bugunaksamVakti = hesBugun.Aksam_Vakti();
        double bugunyatsiVakti = hesBugun.Yatsi_Vakti();
        
        // Yarınki vakitlerle bugünkü vakitler arasındaki farkı hesapla
        hesYarin = new NamazVaktiHesaplama();
        // The true argument selects tomorrow; each subtraction leaves only the small day-to-day
        // shift, added when a time has already passed today.
        hesYarin.hesapla(context,GMTSaatFarki,YazSaatiUygulamasi ,true, enlem, boylam, 0);
        double yarinimsakVakti = hesYarin.Imsak_Vakti() - bugunimsakVakti;
        double yaringunesVakti = hesYarin.Gunes_Vakti() - bugungunesVakti;
        double yarinogleVakti = hesYarin.Ogle_Vakti() - bugunogleVakti;
        double yarinikindiVakti = hesYarin.Ikindi_Vakti() - bugunikindiVakti;
        double yarinaksamVakti = hesYarin.Aksam_Vakti() - bugunaksamVakti;
        double yarinyatsiVakti = hesYarin.Yatsi_Vakti() - bugunyatsiVakti;
        
        //Geçerli saati sayısal olarak elde et.
        Calendar cal = Calendar.getInstance();
        // Fractional hours with seconds dropped, so 14:30 gives 14.5.
        double CurrentHour = cal.get(Calendar.HOUR_OF_DAY)/1.0 + cal.get(Calendar.MINUTE)/1.0/60.0;
        
        
        //Geçerli vakti bul
        double KalanVakit = 10000.0;
        // KalanVakit starts at 10000 so the first positive remaining time always replaces it.
        double sonrakivakit = 0.0;
        
        // Hours until the time today; a passed time wraps to tomorrow, so at 22.0 with imsak 5.0
        // and a shift of 0.02 this gives -17 + 24 + 0.02 = 7.02.
        double kalanSureImsak = bugunimsakVakti - CurrentHour;
        if(kalanSureImsak <= 0){kalanSureImsak = kalanSureImsak + 24 + yarinimsakVakti;}
        // Keeps the smallest strictly positive remaining time across all six times.
        if(kalanSureImsak < KalanVakit && kalanSureImsak > 0){ KalanVakit = kalanSureImsak;}

        double kalanSureGunes = bugungunesVakti - CurrentHour;
        if(kalanSureGunes <= 0){kalanSureGunes = kalanSureGunes + 24 + yaringunesVakti;}
        if(kalanSureGunes < KalanVakit && kalanSureGunes > 0){ KalanVakit = kalanSureGunes;}

        double kalanSureOgle = bugunogleVakti - CurrentHour;
        if(kalanSureOgle <= 0){kalanSureOgle = kalanSureOgle + 24 + yarinogleVakti;}
        if(kalanSureOgle < KalanVakit && kalanSureOgle > 0){ KalanVakit = kalanSureOgle;}
        
        double kalanSureIkindi = bugunikindiVakti - CurrentHour;
        if(kalanSureIkindi <= 0){kalanSureIkindi = kalanSureIkindi + 24 + yarinikindiVakti;}
        if(kalanSureIkindi < KalanVakit && kalanSureIkindi > 0){ KalanVakit = kalanSureIkindi;}

        double kalanSureAksam = bugunaksamVakti - CurrentHour;
        if(kalanSureAksam <= 0){kalanSureAksam = kalanSureAksam + 24 + yarinaksamVakti;}
        if(kalanSureAksam < KalanVakit && kalanSureAksam > 0){ KalanVakit = kalanSureAksam;}

        double kalanSureYatsi = bugunyatsiVakti - CurrentHour;
        if(kalanSureYatsi <= 0){kalanSureYatsi = kalanSureYatsi + 24 + yarinyatsiVakti;}
        if(kalanSureYatsi < KalanVakit && kalanSureYatsi > 0){ KalanVakit = kalanSureYatsi;}
        
        // Turns the remaining hours back into a clock time: 22.0 + 7.02 = 29.02 wraps to 5.02.
        sonrakivakit = KalanVakit + CurrentHour;
        if(sonrakivakit >= 24){sonrakivakit = sonrakivakit - 24;}
		
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			// Both texts are the same for every widget id; only the id passed to updateAppWidget
			// changes.
			views.setTextViewText(R.id.mwtSonrakiVakit, ConvertTime(sonrakivakit));
			views.setTextViewText(R.id.mwtKalanSure, ConvertTime(KalanVakit));
			
			views.setTextColor(R.id.mwtHicriTarih, Color.BLACK);
			views.setTextColor(R.id.mwtVakitAdi, Color.BLACK);
			views.setTextColor(R.id.mwtKalanSure, Color.BLACK);
			views.setTextColor(R.id.mwtSonrakiVakit, Color.BLACK);
			views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", Color.BLACK);
			views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", Color.BLACK);
			
			// Each theme branch sets the background and all six colours, replacing the black
			// defaults set just above.
			if(prfITemaSecimi.equals("Siyah")){
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle_black);
				views.setTextColor(R.id.mwtHicriTarih, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", 0xFFB0B0B0);
				
			}else if(prfITemaSecimi.equals("Kırmızı")){
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle_red);
				views.setTextColor(R.id.mwtHicriTarih, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", 0xFFB0B0B0);
				
			}else if(prfITemaSecimi.equals("Mavi")){
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle_blue);
				views.setTextColor(R.id.mwtHicriTarih, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", 0xFFB0B0B0);
				
			}else if(prfITemaSecimi.equals("Yeşil")){
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle_green);
				views.setTextColor(R.id.mwtHicriTarih, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtVakitAdi, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtKalanSure, 0xFFB0B0B0);
				views.setTextColor(R.id.mwtSonrakiVakit, 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", 0xFFB0B0B0);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", 0xFFB0B0B0);
				
			}else if(prfITemaSecimi.equals("Şeffaf")){
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle_seffaf);
				views.setTextColor(R.id.mwtHicriTarih, Color.WHITE);
				views.setTextColor(R.id.mwtVakitAdi, Color.WHITE);
				views.setTextColor(R.id.mwtKalanSure, Color.WHITE);
				views.setTextColor(R.id.mwtSonrakiVakit, Color.WHITE);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", Color.WHITE);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", Color.WHITE);
				
			}else{
				views.setInt(R.id.mwtLayout_main, "setBackgroundResource", R.drawable.rectangle);
				views.setTextColor(R.id.mwtHicriTarih, Color.BLACK);
				views.setTextColor(R.id.mwtVakitAdi, Color.BLACK);
				views.setTextColor(R.id.mwtKalanSure, Color.BLACK);
				views.setTextColor(R.id.mwtSonrakiVakit, Color.BLACK);
				views.setInt(R.id.lymwtLayout_ayracTop, "setBackgroundColor", Color.BLACK);
				views.setInt(R.id.lymwtLayout_ayracBottom, "setBackgroundColor", Color.BLACK);
				
			}
			
			// A preference of 10 gives 8 + 5 = 13 dip; 0 gives the 8 dip minimum.
			float textfontsize = (float)(8 + mPrefs.getInt("prfFontSize", 10)/2.0);
			views.setTextViewTextSize(R.id.mwtHicriTarih, TypedValue.COMPLEX_UNIT_DIP, textfontsize);
			views.setTextViewTextSize(R.id.mwtVakitAdi, TypedValue.COMPLEX_UNIT_DIP, textfontsize);
			views.setTextViewTextSize(R.id.mwtKalanSure, TypedValue.COMPLEX_UNIT_DIP, textfontsize);
			views.setTextViewTextSize(R.id.mwtSonrakiVakit, TypedValue.COMPLEX_UNIT_DIP, textfontsize);
			
			// Şu anki vakit hangi vaktin arasında ise onun mesajını göster.
			String gecerliMesaj = "";
			
			// The imsak label shows only in the hour before imsak and only after 01:00; between
			// gunes and ogle no branch matches, so the label stays empty.
			if(CurrentHour < bugunimsakVakti && CurrentHour >= (bugunimsakVakti - 1) && CurrentHour > 1){
					gecerliMesaj = (String) context.getText(R.string.str_Imsak);
				}else if(CurrentHour >= bugunimsakVakti && CurrentHour < bugungunesVakti){
					gecerliMesaj = (String) context.getText(R.string.str_Gunes);
				}else if(CurrentHour >= bugunogleVakti && CurrentHour < bugunikindiVakti){
					gecerliMesaj = (String) context.getText(R.string.str_Ogle);
				}else if(CurrentHour >= bugunikindiVakti && CurrentHour < bugunaksamVakti){
					gecerliMesaj = (String) context.getText(R.string.str_Ikindi);
				}else if(CurrentHour >= bugunaksamVakti && CurrentHour < bugunyatsiVakti){
					gecerliMesaj = (String) context.getText(R.string.str_Aksam);
				}else if(CurrentHour >= bugunyatsiVakti){
					gecerliMesaj = (String) context.getText(R.string.str_Yatsi);
			}
			
			// An empty message hides the label with GONE so it takes no space in the layout.
			if(!gecerliMesaj.equals("")){
				views.setViewVisibility(R.id.mwtVakitAdi, View.VISIBLE);
				views.setTextViewText(R.id.mwtVakitAdi, gecerliMesaj + " Vakti");
			}else{
				views.setViewVisibility(R.id.mwtVakitAdi, View.GONE);
			}

			// KalanVakit is in hours and the preference is in minutes, hence the division. The
			// default 45 gives 0.75 hours, and anything at or below that is shown in red.
			if(KalanVakit <= prfKritikSure / 60){
				// Runs after the theme colours, so red overrides whatever colour the theme gave
				// this text.
				views.setTextColor(R.id.mwtKalanSure, Color.rgb(255, 80, 80));
			}	
			
			DiniTakvim diniTakvim = new DiniTakvim(context,0);
			String hicriTarih = diniTakvim.diniGun();
			
			// A non-null result turns the date green, overriding the theme colour set earlier.
			if(diniTakvim.mubarekGun() != null){
				views.setTextColor(R.id.mwtHicriTarih, 0xFF70D070);
			}
	        
	        
			views.setTextViewText(R.id.mwtHicriTarih, hicriTarih);
			
			// Redraws the moon on every pass of the loop and must follow the hesBugun setup above.
			moonDraw();
			views.setImageViewBitmap(R.id.imMoonWidget, bitmapWidget);

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
	
	public void moonDraw(){
	    // Recomputes today's values with the same arguments as onUpdate before reading the moon
	    // fields.
	    hesBugun.hesapla(context, GMTSaatFarki,YazSaatiUygulamasi,false, enlem, boylam,0);
	    
	    // The percentage becomes a 0 to 1 fraction; the age is compared below against 7.5, 15 and
	    // 22.5, and the rotation is in radians.
	    double toplamAydinlik = hesBugun.Moon_Fracture() / 100.0;
	    double AyYas = hesBugun.Moon_Age();
	    double RadianAngle= hesBugun.Moon_Rotation();
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(Color.BLACK);
   
	    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // Opaque blurred paint for the mask; the blur softens the shadow edge.
	    shadowPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
	    shadowPaint.setColor(Color.BLACK);
	    
	    Paint darkShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    darkShadowPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
	    // Partly transparent dark paint drawn straight onto the moon in the first and last age
	    // ranges.
	    darkShadowPaint.setColor(0xC5000000);
	    
	    Paint faintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    faintPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
	    // Low-alpha fill for the mask, so masked-out parts of the disc stay faintly visible
	    // instead of vanishing.
	    faintPaint.setColor(0x25000000);
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Scaling to screen density makes every size below depend on the device.
	    options.inScaled = true;
	    
	    Bitmap bmpMoon = BitmapFactory.decodeResource (context.getResources(), R.drawable.moon, options);
	    // Same size as the decoded moon with alpha, which the mask compositing needs.
	    Bitmap mask = Bitmap.createBitmap(bmpMoon.getWidth(), bmpMoon.getHeight(), Bitmap.Config.ARGB_8888);
	    Bitmap moonBitmap = Bitmap.createBitmap(bmpMoon.getWidth(), bmpMoon.getHeight(), Bitmap.Config.ARGB_8888);
	    
	    Canvas maskCanvas = null;
	    Canvas moonCanvas = null;    

	    moonCanvas = new Canvas(moonBitmap);
	    // Rotation is set before drawing, so the moon and every shadow drawn later share the same
	    // tilt, converted from radians to whole degrees.
	    moonCanvas.rotate((int) (RadianAngle *180 / Math.PI),moonBitmap.getHeight()/2,moonBitmap.getWidth()/2 );
	    
	    // Büyük dairedir. Derinliklidir.
	    moonCanvas.drawBitmap(bmpMoon, 0, 0, paint);
	    maskCanvas = new Canvas(mask);
	    // Same rotation on the mask so the shadow lines up with the rotated moon.
	    maskCanvas.rotate((int) (RadianAngle *180 / Math.PI),moonBitmap.getHeight()/2,moonBitmap.getWidth()/2 );
	    
	    // Aydınlık oranı yarıdan büyükse simetriğini kullan.
	    if(toplamAydinlik >= 0.5){
	    	// Folds the fraction around one half, so 0.7 lit and 0.3 lit give the same shadow
	    	// geometry.
	    	toplamAydinlik = 1.0 - toplamAydinlik;
	    }
	    
	    // Ten percent larger than half the image width.
	    float AyRadius = (float)(bmpMoon.getWidth() * 1.1f / 2.0);
	    float aydinlikOrani = (float) toplamAydinlik;
	    // Gölge dairesinin yarıçapı ve merkezi
	    float golgeRadius = AyRadius * (1.0f - aydinlikOrani) + (float) Math.pow(toplamAydinlik, 4) * 20000.0f;
	    // With the same numbers the centre is 30 + 200.5 = 230.5, so the circle's left edge falls
	    // at x = 30.
	    float golgeMerkezX = aydinlikOrani * bmpMoon.getWidth() + golgeRadius;
	    // The vertical centre of the image; every shadow circle is placed on this line.
	    float merkezY = bmpMoon.getHeight() / 2.0f;
	    
	    //Bitmap kırpma işlemlerini yapmak için.
	    Path path = new Path();
	    
	    // The age thresholds split the cycle into four ranges of roughly a quarter each.
	    double averageAge = 7.5f;
	    // Clipping to the disc keeps the shadow inside the moon; the mirrored centre, width minus
	    // golgeMerkezX, is -130.5 in the example, so the dark circle reaches x = 70.
	    if(AyYas <= averageAge){
		    path.addCircle(bmpMoon.getWidth() / 2.0f, bmpMoon.getHeight() / 2.0f, bmpMoon.getWidth() / 2.0f , Path.Direction.CCW);
	    	moonCanvas.clipPath(path);
	    	moonCanvas.drawCircle(-1 * golgeMerkezX + bmpMoon.getWidth(), merkezY, golgeRadius, darkShadowPaint);
	    }else if(AyYas > averageAge && AyYas <= 15f){
	    	path.addCircle(bmpMoon.getWidth() / 2.0f, bmpMoon.getHeight() / 2.0f, bmpMoon.getWidth() / 2.0f , Path.Direction.CCW);
	    	maskCanvas.clipPath(path);
	    	maskCanvas.drawPaint(faintPaint);
	    	maskCanvas.drawCircle(golgeMerkezX, merkezY, golgeRadius, shadowPaint);
	    	// Replaces the drawn moon with its masked copy.
	    	moonBitmap = maskBitmap(moonBitmap, mask);
	   }else if(AyYas > 15f && AyYas <= 22.5f){
	    	path.addCircle(bmpMoon.getWidth() / 2.0f, bmpMoon.getHeight() / 2.0f, bmpMoon.getWidth() / 2.0f , Path.Direction.CCW);
	    	maskCanvas.clipPath(path);
	    	maskCanvas.drawPaint(faintPaint);
	    	maskCanvas.drawCircle(-1 * golgeMerkezX + bmpMoon.getWidth(), merkezY, golgeRadius, shadowPaint);
	    	moonBitmap = maskBitmap(moonBitmap, mask);
	   }else{
	    	path.addCircle(bmpMoon.getWidth() / 2.0f, bmpMoon.getHeight() / 2.0f, bmpMoon.getWidth() / 2.0f , Path.Direction.CCW);
	    	moonCanvas.clipPath(path);
	    	moonCanvas.drawCircle(golgeMerkezX, merkezY, golgeRadius, darkShadowPaint);
	   }
	    
		bitmapWidget = moonBitmap;
	}

	/**
	 * DST_IN keeps srcBitmap's pixels only where dstBitmap has alpha, scaled by that alpha. The result takes
	 * dstBitmap's size.
	 */
	public Bitmap maskBitmap(Bitmap srcBitmap,Bitmap dstBitmap) {   
	    // The output takes the mask's size.
	    Bitmap result = Bitmap.createBitmap(dstBitmap.getWidth(),    
	            dstBitmap.getHeight(), Bitmap.Config.ARGB_8888);    
	    Canvas mCanvas = new Canvas(result);    
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);    
	    paint.setXfermode(new PorterDuffXfermode(    
	            PorterDuff.Mode.DST_IN));    
	    // The source goes down first with no paint, then the mask is drawn over it with DST_IN.
	    mCanvas.drawBitmap(srcBitmap, 0, 0, null);  
	    mCanvas.drawBitmap(dstBitmap, 0, 0, paint);    
	    paint.setXfermode(null);    
	    return result;    
	}
	
	/**
	 * No wrapping past 24 is done here; the caller wraps the next-time value before passing it.
	 */
	public String ConvertTime(double sonrakivakit)
	{
		// (double)(20.51) = (int)20 + (double)0.51 * 60 = 30.6 ve 30 dakka 36 saniye
        int saat = (int) Math.floor(sonrakivakit);
        int dakika = (int) Math.round((sonrakivakit - Math.floor(sonrakivakit)) * 60);
        // Rounding can give 60 minutes, so 5.995 gives 59.7, which rounds to 60 and carries to
        // 06:00.
        if(dakika == 60){saat = saat + 1; dakika = 0;}
                
        String str = "";
        String As = "";
        String Bs = "";
        
        As = String.valueOf(saat);
        // Pads single digits, so 5 becomes 05 and the result stays HH:MM.
        if(As.length() < 2){As="0"+As;}        		

        Bs = String.valueOf(dakika);
        if(Bs.length() < 2){Bs="0"+Bs;}                                                                     
        
        str = As + ":" + Bs;
		
        return str;
	}
	
}
