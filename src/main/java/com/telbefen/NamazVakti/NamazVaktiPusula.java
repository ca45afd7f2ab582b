/*
 * Shows a compass dial: on each resume it runs two NamazVaktiHesaplama calculations from stored
 * preferences, paints one static dial bitmap with pusula_ciz, and fills the angle and day-length
 * texts with pusula_guncelle. When MGOzelligi is on, accelerometer and magnetic readings reach
 * onSensorChanged, which derives a heading. pusula_guncelle then turns the whole ImageView with a
 * one-second RotateAnimation instead of repainting the bitmap. The fields anim_end and
 * enableAnimation gate these updates, so a new rotation starts only after the previous one ends
 * and never in the first second after the view is built. pusula_ciz must run before
 * pusula_guncelle because it sets gece. The options menu opens showAstro, a dialog with sun and
 * moon values and a moon picture shaded by age and illuminated fraction.
 */
package com.telbefen.NamazVakti;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;

/**
 * The fragment registers itself as the SensorEventListener, so one unregisterListener(this) call
 * in onPause removes both sensors.
 */
public class NamazVaktiPusula extends Fragment  implements SensorEventListener{

	private TextView twKibleAcisi,twGunesAcisi,twKuzeyAcisi;
	private TextView twGunduzSuresi,twGeceSuresi,twGunKisalmasi;
	private TextView twKibleAcisiDeger,twGunesAcisiDeger,twKuzeyAcisiDeger;
	private TextView twGunduzSuresiSaat,twGeceSuresiSaat,twGunKisalmasiSaat;
	private ImageView imPusula;
	private SensorManager	sm;
	private Sensor			mAccelerometer,mMagnetometer;
	/**
	 * hes feeds every drawn angle and every text; hes_yarin is used only for the day-length
	 * difference in pusula_guncelle.
	 */
	private NamazVaktiHesaplama	 hes,hes_yarin;
	/**
	 * Heading in degrees. It is an int cast from the sensor azimuth, so it lies in -180..180, and
	 * is then shifted by ±90 on a sideways screen. It is reset to 0 on resume and when the
	 * magnetic mode is switched off.
	 */
	private double			kuzey_acisi;
	/**
	 * Angle the dial was last turned to; the next animation starts from it so that successive
	 * rotations join up.
	 */
	private double			eski_kuzey_acisi;

	/**
	 * Read once in onCreate and passed unchanged to both hesapla calls in onResume.
	 */
	double 	enlem,boylam,GMTSaatFarki;
	/**
	 * MGOzelligi starts from prfMGAktif and is then flipped by taps on the dial without being
	 * written back. basitPusula leaves out the prayer-time wedges, the arrows and the faded
	 * below-horizon images.
	 */
	boolean YazSaatiUygulamasi,MGOzelligi,basitPusula;
	FragmentActivity fragmentActivity;
	private SharedPreferences mPrefs;
	/**
	 * While false, neither a sensor reading nor pusula_guncelle starts a rotation.
	 */
	boolean enableAnimation;
	View view;
	/**
	 * Holds the tilt warning while it is showing, so onSensorChanged creates at most one at a time
	 * and onPause can cancel it.
	 */
	Toast toast;

    /**
     * Latest accelerometer and magnetometer vectors; each reading replaces one of them, and both
     * are needed for a rotation matrix.
     */
    float[] gData					= new float[3];
	float[] mData					= new float[3];
	/**
	 * getRotationMatrix and getOrientation both accept 16-element arrays. orientation receives
	 * azimuth, pitch and roll in radians, and only the azimuth is used.
	 */
	float[] rMat					= new float[16];
	float[] iMat					= new float[16];
	float[] orientation				= new float[3];
	
	Handler handlerAnimEnable =new Handler() ;
	
	/**
	 * Posted with a 1000 ms delay from onCreateView. It only raises enableAnimation, which nothing
	 * lowers again except the next onCreateView.
	 */
	Runnable runnableAnimEnable =new Runnable() {
		public void run() {
			enableAnimation=true;
		}
	};;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		view=inflater.inflate(R.layout.pusula, container, false);
		view.setBackgroundColor(Color.BLACK);
		// The dial therefore does not rotate during the first second after each view is created,
		// whatever the sensors report.
		enableAnimation=false;
		handlerAnimEnable.postDelayed(runnableAnimEnable, 1000);
		imPusula=view.findViewById(R.id.imPusula);
	
		twKibleAcisi       = view.findViewById(R.id.twKibleAcisi);
		twGunesAcisi       = view.findViewById(R.id.twGunesAcisi);
		twKuzeyAcisi       = view.findViewById(R.id.twKuzeyAcisi);
        twGunduzSuresi     = view.findViewById(R.id.twGunduzSuresi);
        twGeceSuresi       = view.findViewById(R.id.twGeceSuresi);
        twGunKisalmasi     = view.findViewById(R.id.twGunKisalmasi);
       

        twKibleAcisiDeger     = view.findViewById(R.id.twKibleAcisiDeger);
        twGunesAcisiDeger     = view.findViewById(R.id.twGunesAcisiDeger);
        twKuzeyAcisiDeger     = view.findViewById(R.id.twKuzeyAcisiDeger);
        twGunduzSuresiSaat    = view.findViewById(R.id.twGunduzSuresiSaat);
        twGeceSuresiSaat      = view.findViewById(R.id.twGeceSuresiSaat);
        twGunKisalmasiSaat    = view.findViewById(R.id.twGunKisalmasiSaat);

		// Each tap toggles the magnetic mode for this fragment instance only.
		imPusula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(MGOzelligi==false){
					MGOzelligi=true;
					// onResume registers the sensors only when the setting was on, so a tap starts them here.
					sm = (SensorManager) fragmentActivity.getSystemService(Context.SENSOR_SERVICE);
					sm.registerListener(NamazVaktiPusula.this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
					sm.registerListener(NamazVaktiPusula.this, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
					Toast.makeText(fragmentActivity, "Manyetik pusula açıldı",Toast.LENGTH_SHORT).show();
				}else{
					// Switching off leaves the listeners registered; onSensorChanged then skips
					// updates because MGOzelligi is false. The zero heading makes pusula_guncelle
					// turn the dial back to its unrotated drawing.
					MGOzelligi=false;
					kuzey_acisi=0;
					Toast.makeText(fragmentActivity, "Manyetik pusula kapatıldı",Toast.LENGTH_SHORT).show();
					pusula_guncelle();
				}
			}
		});
        return view;
    }
    @Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		
  		//bu şekilde setHasOptionsMenu parametresini true ile çağırırsak onCreateOptionsMenu fonksiyonu
  		//çağrılır ve altta menu oluşturulur.
  		setHasOptionsMenu(true);
		// getActivity() is cached here, so fragmentActivity is set before onCreateView, onResume
		// and the sensor callbacks use it.
		fragmentActivity=getActivity();
		mPrefs =  PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
		enlem=mPrefs.getFloat("enlem",	41.01319f);
        boylam=mPrefs.getFloat("boylam",28.98323f);
        GMTSaatFarki=2;
        // A missing or unparsable string leaves the offset at 2, because the exception is
        // swallowed.
        try{GMTSaatFarki=Double.parseDouble(mPrefs.getString("prfGMTSaatFarki",	"2"));}catch(Exception e){}
        
        YazSaatiUygulamasi=mPrefs.getBoolean("prfYazSaatiUygulamasi",false);
        MGOzelligi=mPrefs.getBoolean("prfMGAktif",false);
		basitPusula=mPrefs.getBoolean("prfBasitPusula",false);
  	}
   @Override
  	public void onResume() {
     	
  		 super.onResume();
  		 // setFontSize needs the text views, which onCreateView binds before onResume runs.
  		 setFontSize();
	 		//hesaplamaları bu fonksiyonda bir kez yapıyoruz,böylece pusula dönerken açı hesaplamaya gerek kalmıyor

	 		hes		= new NamazVaktiHesaplama();
	 		// The second calculation differs only in its fourth argument being true;
	 		// pusula_guncelle subtracts hes's day length from its day length.
	 		hes_yarin = new NamazVaktiHesaplama();
	 		hes.hesapla(fragmentActivity,GMTSaatFarki,YazSaatiUygulamasi,false,enlem,boylam,0);
	 		hes_yarin.hesapla(fragmentActivity,GMTSaatFarki,YazSaatiUygulamasi,true,enlem,boylam,0);
	 		// The heading restarts at zero on every resume, matching the unrotated dial that
	 		// pusula_ciz paints next.
	 		kuzey_acisi		= 0;
	 		eski_kuzey_acisi	= 0;
	 		
	 		if (MGOzelligi==true) {
				sm = (SensorManager) fragmentActivity.getSystemService(Context.SENSOR_SERVICE);
				mAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// registerListener returns false when the sensor cannot be used, for example when
				// getDefaultSensor returned null. If either call fails, both are removed, so no
				// half-fed listener stays active.
				boolean haveAccelerometer = sm.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				mMagnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				boolean haveMagnetometer = sm.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);

				if ((!haveAccelerometer)	|| (!haveMagnetometer)) {
					// sensör yoksa veya hatalıysa sensör servisini sonlandır
					sm.unregisterListener(this);
				}
			}
	 		// kuzey_acisi is 0 here, so the bitmap is painted north-up; later headings turn the
	 		// ImageView instead of repainting it.
	 		pusula_ciz(hes,kuzey_acisi);
	 		// The angles and day lengths are written by pusula_guncelle, which otherwise runs only
	 		// on sensor readings or when the magnetic mode is switched off.
	 		pusula_guncelle();
  		
  	}

   @Override
   public void onPause() {

   	// Clearing the field lets a later tilt warning be created again.
   	if (toast != null) {
   		toast.cancel();
   		toast = null;}
   	// sm stays null when the magnetic mode was never switched on; the NullPointerException from
   	// this call is then caught and ignored.
   	try {
   		sm.unregisterListener(this);
   	} catch (Exception e) {}
	 	super.onPause();
	 }
    
  //----------Sensor değiştikçe bu fonksiyonlar çağrılıyor----------//

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * True while no dial rotation is running. onSensorChanged sets it false before starting one,
	 * and the animation listener sets it back at the end, so readings during the one-second turn
	 * only refresh gData and mData.
	 */
	private boolean anim_end=true;

	@Override
	public void onSensorChanged(SensorEvent event) {

	  // Skips readings while no view has been created.
	  if(view!=null)
	{

	 synchronized (this) {

	 switch (event.sensor.getType()) {
	 case Sensor.TYPE_ACCELEROMETER:
	 // Values are cloned because the framework may reuse the event object and its array for later
	 // events.
	 gData							= event.values.clone();break;
	 case Sensor.TYPE_MAGNETIC_FIELD:
	 mData							= event.values.clone();break;
	 // Other sensor types leave the stored vectors untouched.
	 default:return;
	 }

	 // getRotationMatrix returns false when the vectors cannot give a matrix, for instance while
	 // one sensor has not reported yet or in free fall; nothing is updated then.
	 if (SensorManager.getRotationMatrix(rMat, iMat, gData, mData))
	 { if(anim_end==true&&MGOzelligi==true){


	  // gData[2] is the acceleration along the screen's normal, about 9.8 m/s² when the device
	  // lies flat face up. Below 9 counts as tilted and one warning toast is shown. Any reading
	  // that does not create a toast cancels and clears an existing one, including a tilted
	  // reading that arrives while the toast is up.
	  if(gData[2]<9&&toast==null){
		      	toast = Toast.makeText(fragmentActivity, getString(R.string.str_toast_pusula_duz),Toast.LENGTH_SHORT);
			     toast.show();
			     }else{

			      if (toast != null) {
			     toast.cancel();
			      toast = null;
			     }

			      }



	 // getOrientation's first element is the azimuth in radians, from -π to π. The int cast
	 // truncates the degrees, so -1.0 rad gives -57.
	 kuzey_acisi							= (int) Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0] );

	 if(enableAnimation==true){
		// anim_end is cleared before the rotation starts, so readings that arrive before
		// onAnimationStart fires are dropped too.
		anim_end=false;
	 pusula_guncelle();
	  }

	  }
	  }
	 }
	 }

}

    private void setFontSize()
    {
    	// The preference defaults to 10, which leaves the base sizes unchanged. Each step above or
    	// below shifts every size by 1 sp, so 12 gives 17 sp labels and 22 sp values in portrait.
    	int font = mPrefs.getInt("prfAppFontSize", 10);
    	//yatay modda farklı bir yazı boyutu kullanılıyor
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

            twKibleAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);
            twGunesAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);
            twKuzeyAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);
            twGunduzSuresi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);
            twGeceSuresi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);
            twGunKisalmasi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15+font-10);

   
            twKibleAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            twGunesAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            twKuzeyAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            twGunduzSuresiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            twGeceSuresiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            twGunKisalmasiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,20+font-10);
            
    	}else{
			
            // Landscape uses 14 and 18 sp as base sizes instead of 15 and 20.
            twKibleAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            twGunesAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            twKuzeyAcisi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            twGunduzSuresi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            twGeceSuresi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            twGunKisalmasi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14+font-10);
            
            twKibleAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
            twGunesAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
            twKuzeyAcisiDeger.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
            twGunduzSuresiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
            twGeceSuresiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
            twGunKisalmasiSaat.setTextSize(TypedValue.COMPLEX_UNIT_SP,18+font-10);
		}
    }
    /**
     * Called from onResume, the tap handler and onSensorChanged. It vibrates when the plain
     * difference between kuzey_acisi and Kible_Acisi lies strictly between -10 and 10; heading 150
     * and Kible_Acisi 152 give -2, so a 50 ms pulse fires on each update in that band. It then
     * animates from eski_kuzey_acisi to the heading, writes every value text and stores the
     * heading as the next start.
     */
    public void pusula_guncelle() {

		//kuzey açısı kıble açısına +/- 10 derece yaklaşırsa titreşim ver
		if (kuzey_acisi-hes.Kible_Acisi()<10&&kuzey_acisi-hes.Kible_Acisi()>-10) {
			Vibrator v =(Vibrator) fragmentActivity.getSystemService(Context.VIBRATOR_SERVICE);
			
			// VibrationEffect exists from API 26; older devices use the vibrate call that takes a
			// duration only.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
	            }else{
	            	v.vibrate(50);
	            }
				
		}
		
		//ekran 90 veya 270 derece döndürülmüşse kuzey açısı buna göre düzeltiliyor
		if (fragmentActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90&&MGOzelligi==true) {
	           // The correction is written into kuzey_acisi itself, after the vibration check
	           // above, so the stored and displayed heading include it.
	           kuzey_acisi+=90 ;
		} else if (fragmentActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270&&MGOzelligi==true) {
			kuzey_acisi-=90 ;
		} 
		
			if(enableAnimation==true){
			// Angles are negated because the dial turns opposite to the heading: facing 30° turns
			// the image by -30°, so its north mark keeps pointing north.
			RotateAnimation animation=null;
			
			//180 dereceden büyük farklarda pusula kısa yoldan döndürülüyor
			if (Math.abs(kuzey_acisi-eski_kuzey_acisi)>180) {
				// From 170 to -170 the difference is 340, so the target becomes -(-170+360) = -190
				// and the dial turns 20° from -170 instead of 340°. From -170 to 170 the target is
				// -(170-360) = 190.
				if(kuzey_acisi<0)	{
					 animation = new RotateAnimation(
						(float) eski_kuzey_acisi * -1,
						((float) kuzey_acisi+360)* -1,
						imPusula.getMeasuredWidth() / 2.0f,
						imPusula.getMeasuredHeight() / 2.0f);
				}else {
					 animation = new RotateAnimation(
							(float) eski_kuzey_acisi * -1,
							((float) kuzey_acisi-360)* -1,
							imPusula.getMeasuredWidth() / 2.0f,
							imPusula.getMeasuredHeight() / 2.0f);					
				}
			} else {
				// The pivot is the image centre taken from its measured size, which is 0 before
				// the first layout pass.
				animation = new RotateAnimation(
						(float) eski_kuzey_acisi * -1,
						(float) kuzey_acisi * -1,
						imPusula.getMeasuredWidth() / 2.0f,
						imPusula.getMeasuredHeight() / 2.0f);
			} 
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillEnabled(true);
			// setFillAfter keeps the final angle after the one-second animation; without it the
			// dial would snap back to the bitmap's unrotated drawing.
			animation.setFillAfter(true);
			animation.setRepeatCount(0);
			animation.setDuration(1000);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					anim_end=false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					anim_end=true;}
			});
			 
			imPusula.startAnimation(animation);

			}

			// yazılar ekrandaki değerlerde değiştiriliyor
	        twKibleAcisiDeger.setText(String.valueOf(hes.Kible_Acisi()));
	        // With Civil_Gun_Dogumu 5.5 and Civil_Gun_Batimi 19.75, the day is 14.25 h, shown as
	        // 14:15, and the night is 9.75 h, shown as 09:45.
	        twGunduzSuresiSaat.setText(ConvertTime(hes.Civil_Gun_Batimi()-hes.Civil_Gun_Dogumu()));
	        twGeceSuresiSaat.setText(ConvertTime(24-hes.Civil_Gun_Batimi()+hes.Civil_Gun_Dogumu()));
	    	// The difference of the two day lengths in hours, turned into whole seconds. A day
	    	// 0.01 h longer in hes_yarin shows 36sn; a shorter one shows a negative count.
	    	twGunKisalmasiSaat.setText(String.valueOf(Math.round((hes_yarin.Civil_Gun_Batimi()-hes_yarin.Civil_Gun_Dogumu()-hes.Civil_Gun_Batimi()+hes.Civil_Gun_Dogumu())*3600))+"sn");
	    	// A negative heading is shown as its 0..360 equivalent, so -30 becomes 330.0, with a
	    	// decimal part because the value is a double.
	    	if(kuzey_acisi>=0){
	    	twKuzeyAcisiDeger.setText(String.valueOf(kuzey_acisi));
	    		}else{
	    	twKuzeyAcisiDeger.setText(String.valueOf(kuzey_acisi+360));
	    		}
	        	// gece comes from the last pusula_ciz run; with the sun at or below the horizon,
	        	// the azimuth text becomes a dash.
	        	if (gece==false){twGunesAcisiDeger.setText(String.valueOf(hes.Gunes_Azimuth()));
			}else{twGunesAcisiDeger.setText("-");}
		
			// Stored after the rotation correction, so the next animation starts from the angle
			// just shown.
			eski_kuzey_acisi = kuzey_acisi;
		
	}

    
    /**
     * Paints the whole dial into a new square bitmap on each call; the parameters shadow the
     * fields of the same names. Each layer is placed by a Matrix whose steps apply in order:
     * centre the image on the origin, scale by olcek, rotate about the origin, then move it to the
     * bitmap centre. Canvas rotation is clockwise-positive, so 0 points to the top, and every
     * angle has kuzey_acisi subtracted.
     */
    public void pusula_ciz(NamazVaktiHesaplama hes,double kuzey_acisi){
		//cihazdaki ekran çözünürlüğüne göre pusula imajını çizecez

		Bitmap KompasIm;
		DisplayMetrics dm=new DisplayMetrics();
		fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the drawables at their stored pixel size, so olcek alone sets their
		// size on screen.
		options.inScaled = false;
		Bitmap ring=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_ring,options);
		
		//yatay konumda pusula ekran genişliğinin yarısı kadar çiziliyor
		if(dm.widthPixels>dm.heightPixels){
			KompasIm = Bitmap.createBitmap(dm.widthPixels/2, dm.widthPixels/2, Bitmap.Config.ARGB_8888);
		}else{
			KompasIm = Bitmap.createBitmap(dm.widthPixels, dm.widthPixels, Bitmap.Config.ARGB_8888);
		}
     
		Canvas canvas = new Canvas(KompasIm);
    	
    	Bitmap zemin=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_zemin,options);
    	Bitmap kible=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_kible,options);
    	Bitmap gunes=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_gunes,options);
    	Bitmap ay=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_ay,options);
    	Bitmap center=BitmapFactory.decodeResource(getResources(),R.drawable.pusula_center,options);
    	Bitmap moon=BitmapFactory.decodeResource(getResources(),R.drawable.moon_icon,options);
    	Bitmap sun=BitmapFactory.decodeResource(getResources(),R.drawable.sun_icon,options);
    	Bitmap arrow=BitmapFactory.decodeResource(getResources(),R.drawable.arrow_vakitler,options);
		
		int KPX,KPY;

		KPX=KompasIm.getWidth();
		KPY=KompasIm.getHeight();
  	  	// KPX 1080 and a 600 px wide ring give olcek 1.62, so the ring is drawn 972 px wide.
  	  	double R=0.9;
		//ring imajı pusula imajının %90'ı olacak şekilde ölçekleniyor
		float olcek=(float)R*KPX/ring.getWidth();
		//vakit oklarının merkeze uzaklığı
		float ok_mesafe=ring.getHeight()*0.7f/2.0f;
		//hesaplanan namaz vakti açılarını tutan değişkenler  	  	
  	  	double	 OGLE_Acisi			= hes.Ogle_Vakti_Acisi();
  	  	double	 IKINDI_Acisi		= hes.Ikindi_Vakti_Acisi();
  	  	double	 AKSAM_Acisi		= hes.Aksam_Vakti_Acisi();
  	  	double   YATSI_Acisi		= hes.Yatsi_Vakti_Acisi();
  	  	double   IMSAK_Acisi		= hes.Imsak_Vakti_Acisi();
  	  	double   GUNES_Acisi		= hes.Gunes_Vakti_Acisi();

  		Matrix ogle_mx;
  		ogle_mx=new Matrix();
  		//ok 90 derece döndürülüyor
  		ogle_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		// After the 90° turn about its own centre, the arrow is centred on the origin and lifted
  		// by ok_mesafe, so the rotation that follows swings it round the dial like a clock hand.
  		ogle_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
		//ogle: kuzey açısına göre vakit açısına döndürülüyor
  		ogle_mx.postRotate((float)(OGLE_Acisi)-(float)kuzey_acisi);
  		ogle_mx.postScale(olcek, olcek);
  		ogle_mx.postTranslate(KPX/2.0f, KPY/2.0f);
  	
  		// The other five arrows repeat the ogle steps, each with its own time angle.
  		Matrix ikindi_mx;
  		ikindi_mx=new Matrix();
  		ikindi_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		ikindi_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
  		ikindi_mx.postRotate((float)(IKINDI_Acisi)-(float)kuzey_acisi);
  		ikindi_mx.postScale(olcek, olcek);
  	
  		ikindi_mx.postTranslate(KPX/2.0f, KPY/2.0f);

  		Matrix aksam_mx;
  		aksam_mx=new Matrix();
  		aksam_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		aksam_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
  		aksam_mx.postRotate((float)(AKSAM_Acisi)-(float)kuzey_acisi);
  		aksam_mx.postScale(olcek, olcek);
  	
  		aksam_mx.postTranslate(KPX/2.0f, KPY/2.0f);


  		Matrix yatsi_mx;
		yatsi_mx=new Matrix();
  		yatsi_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		yatsi_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
  		yatsi_mx.postRotate((float)(YATSI_Acisi)-(float)kuzey_acisi);
  		yatsi_mx.postScale(olcek, olcek);

  		yatsi_mx.postTranslate(KPX/2.0f, KPY/2.0f);

  		Matrix imsak_mx;
  		imsak_mx=new Matrix();
  		imsak_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		imsak_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
  		imsak_mx.postRotate((float)(IMSAK_Acisi)-(float)kuzey_acisi);
  		imsak_mx.postScale(olcek, olcek);

  		imsak_mx.postTranslate(KPX/2.0f, KPY/2.0f);

  		Matrix gunes_mx;
  		gunes_mx=new Matrix();
  		gunes_mx.setRotate(90,arrow.getWidth()/2.0f,arrow.getHeight()/2.0f);
  		gunes_mx.postTranslate(-arrow.getWidth()/2.0f,-arrow.getHeight()/2.0f-ok_mesafe);
  		gunes_mx.postRotate((float)(GUNES_Acisi)-(float)kuzey_acisi);
  		gunes_mx.postScale(olcek, olcek);
  		gunes_mx.postTranslate(KPX/2.0f, KPY/2.0f);

  		Matrix ring_mx;
  		//ring imajı merkeze alınıyor
  		ring_mx=new Matrix();
  		ring_mx.setTranslate(-ring.getWidth()/2.0f,-ring.getHeight()/2.0f);
  		ring_mx.postScale(olcek, olcek);
  		ring_mx.postTranslate(KPX/2.0f, KPY/2.0f);

  		//zemin kuzey açısına göre döndürülüyor
  		Matrix zemin_mx;	  		
  		zemin_mx=new Matrix();
  		// zemin is centred with the ring's dimensions, so it lines up with the ring only when both
  		// drawables share a size.
  		zemin_mx.setTranslate(-ring.getWidth()/2.0f,-ring.getHeight()/2.0f);
		zemin_mx.postScale(olcek, olcek);
  		zemin_mx.postRotate((float)-1*(float)kuzey_acisi);
  		zemin_mx.postTranslate(KPX/2.0f,KPY/2.0f);

  		Matrix gunes_resim_mx;
  		gunes_resim_mx=new Matrix();
  		gunes_resim_mx.setTranslate(-ring.getWidth()/2.0f,-ring.getHeight()/2.0f);
  		gunes_resim_mx.postScale(olcek, olcek);
  		// The ring-sized sun overlay turns to Gunes_Azimuth relative to the heading.
  		gunes_resim_mx.postRotate((float)hes.Gunes_Azimuth()-(float)kuzey_acisi);
  		gunes_resim_mx.postTranslate(KPX/2.0f,KPY/2.0f);
  
  		Matrix gunes_ikon_mx;
  		gunes_ikon_mx=new Matrix();
  		gunes_ikon_mx.setTranslate(-sun.getWidth()/2.0f,-sun.getHeight()/2.0f);	  		
  		// The icon is enlarged before it is shifted, so the 1.3 factor scales the icon but not its
  		// distance from the centre.
  		gunes_ikon_mx.postScale(1.3f, 1.3f);
  		
//		yükseklik tepedeyken 90 olduğu için radius boyunca oranlamayı yapıyoruz bunu da yatay düzlemi 0 derece 
//		kabul ederek yapıyoruz :-) yatay ile zenit arası açı zenit ile yatay arası uzaklıkta 90 derece oluşturuyor
  		gunes_ikon_mx.postTranslate(0,-ring.getWidth()*0.75f/2+ring.getWidth()*0.75f/2*(float)Math.abs(hes.Gunes_Elevation())/90);
  		gunes_ikon_mx.postScale(olcek, olcek);
  		gunes_ikon_mx.postRotate((float)hes.Gunes_Azimuth()-(float)kuzey_acisi);
  		gunes_ikon_mx.postTranslate(KPX/2.0f,KPY/2.0f);

  		Matrix ay_ikon_mx;
  		ay_ikon_mx=new Matrix();
  		ay_ikon_mx.setTranslate(-moon.getWidth()/2.0f,-moon.getHeight()/2.0f);	  		
  		
  		// Same radial placement as the sun icon, driven by Moon_Elevation, but without the 1.3
  		// enlargement.
  		ay_ikon_mx.postTranslate(0,-ring.getWidth()*0.75f/2+ring.getWidth()*0.75f/2*(float)Math.abs(hes.Moon_Elevation())/90);
  		ay_ikon_mx.postScale(olcek, olcek);
  		ay_ikon_mx.postRotate((float)hes.Moon_Azimuth()-(float)kuzey_acisi);
  		ay_ikon_mx.postTranslate(KPX/2.0f,KPY/2.0f);
  		
  		
  		Matrix ay_mx;
  		ay_mx=new Matrix();
  		//ay-imaj  ring standart boyutundadır
  		ay_mx.setTranslate(-ring.getWidth()/2.0f,-ring.getHeight()/2.0f);
  		ay_mx.postScale(olcek, olcek);
  		ay_mx.postRotate(((float)hes.Moon_Azimuth()-(float)kuzey_acisi));
  		ay_mx.postTranslate((float)(KPX)/2, (float)(KPY)/2);
  	
  		
  		Matrix kible_mx;
  		kible_mx=new Matrix();
  		//kible-imaj  ring standart boyutundadır
  		kible_mx.setTranslate(-ring.getWidth()/2.0f,-ring.getHeight()/2.0f);
  		kible_mx.postScale(olcek, olcek);
  		kible_mx.postRotate((float)hes.Kible_Acisi()-(float)kuzey_acisi);
  		kible_mx.postTranslate((float)(KPX)/2, (float)(KPY)/2);
  	  
  		Paint p_gunes = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Colours are ARGB; the high byte, 0x50 or 0x20, sets how translucent each wedge is.
		p_gunes.setColor(0x50000000);
		p_gunes.setStrokeWidth(4);
			Paint p_gunes_gg = new Paint(Paint.ANTI_ALIAS_FLAG);
		p_gunes_gg.setColor(0x20000000);
		p_gunes_gg.setStrokeWidth(1);
			Paint p_namaz_vakti = new Paint(Paint.ANTI_ALIAS_FLAG);
		p_namaz_vakti.setColor(0x50B00000);
		p_namaz_vakti.setStrokeWidth(4);				
		canvas.drawColor(Color.TRANSPARENT);
		
		// Layers are painted bottom-up, so later ones cover earlier ones: ground, ring, wedges,
		// faint disc, arrows, kible, sun and moon images, centre, then the moon and sun icons.
		canvas.drawBitmap(zemin, zemin_mx, null);
		canvas.drawBitmap(ring, ring_mx, null);
		
		//yayların ring kenarından içeri uzaklığı
		float kenar=olcek*0.185f*ring.getWidth();
		// drawArc puts 0° at the right and measures clockwise, so 90 is subtracted to turn a
		// compass angle into an arc angle. The sweep (batim − dogum) − 360 is negative, so the
		// wedge runs counter-clockwise: dogum 60 and batim 300 give -120°, covering 300° through
		// 0° to 60°.
		canvas.drawArc(new RectF(kenar,kenar,KPX-kenar,KPY-kenar), (float)(hes.GGunes_Dogum_Acisi()-kuzey_acisi-90), 
				(float)((hes.GGunes_Batim_Acisi()-hes.GGunes_Dogum_Acisi())-360), true, p_gunes);
		
		if(basitPusula==false){
			// A positive sweep runs clockwise from the start angle; if a Ker_Vakti angle is
			// smaller than its start, the sweep is negative and the wedge is drawn
			// counter-clockwise.
			canvas.drawArc(new RectF(kenar,kenar,KPX-kenar,KPY-kenar), (float)(hes.GGunes_Dogum_Acisi()-kuzey_acisi-90), 
					(float)((hes.Ker_Vakti_Acisi_Gunes()-hes.GGunes_Dogum_Acisi())), true, p_namaz_vakti);

			canvas.drawArc(new RectF(kenar,kenar,KPX-kenar,KPY-kenar), (float)(hes.Ogle_Vakti_Acisi()-kuzey_acisi-90), 
					(float)((hes.Ker_Vakti_Acisi_Ogle()-hes.Ogle_Vakti_Acisi())), true, p_namaz_vakti);

			canvas.drawArc(new RectF(kenar,kenar,KPX-kenar,KPY-kenar), (float)(hes.GGunes_Batim_Acisi()-kuzey_acisi-90), 
					(float)((hes.Ker_Vakti_Acisi_Aksam()-hes.GGunes_Batim_Acisi())), true, p_namaz_vakti);
		
		}
		
		// A faint full disc on the same oval is laid over the wedge area.
		canvas.drawArc(new RectF(kenar,kenar,KPX-kenar,KPY-kenar), 0 , 360, true, p_gunes_gg);
		if(basitPusula==false){
			canvas.drawBitmap(arrow,ogle_mx, null);
			canvas.drawBitmap(arrow,ikindi_mx, null);
			canvas.drawBitmap(arrow,aksam_mx, null);
			canvas.drawBitmap(arrow,yatsi_mx, null);
			canvas.drawBitmap(arrow,imsak_mx, null);
			canvas.drawBitmap(arrow,gunes_mx, null);			
		}
		canvas.drawBitmap(kible,kible_mx, null);
		
		// drawBitmap applies the paint's alpha, so images drawn with p_pasif appear at 0x50 of
		// full opacity; with basitPusula they are left out instead.
		Paint p_pasif = new Paint();
		p_pasif.setColor(0x50000000);
		p_pasif.setStrokeWidth(1);

		if(hes.Gunes_Elevation()>0){
			canvas.drawBitmap(gunes, gunes_resim_mx, null);
			// gece is written here for pusula_guncelle, which uses it to blank the sun azimuth
			// text.
			gece=false;
		}else{
			gece=true;
			if(basitPusula==false){
					canvas.drawBitmap(gunes, gunes_resim_mx, p_pasif);
			}
		}
		if(hes.Moon_Elevation()>0){

			canvas.drawBitmap(ay, ay_mx, null);			

		}else{
			if(basitPusula==false){
					canvas.drawBitmap(ay, ay_mx, p_pasif);
			}
		 }		
		// center reuses ring_mx, so it is placed as if it had the ring's size.
		canvas.drawBitmap(center, ring_mx,null);
		if(hes.Moon_Elevation()>0){
			canvas.drawBitmap(moon, ay_ikon_mx,null);
		}else{
			if(basitPusula==false){
			canvas.drawBitmap(moon, ay_ikon_mx, p_pasif);
			}
		}
		if(hes.Gunes_Elevation()>0){
			canvas.drawBitmap(sun, gunes_ikon_mx,null);
		}else{
			if(basitPusula==false){
			canvas.drawBitmap(sun, gunes_ikon_mx, p_pasif);
			}
		}
        // The new bitmap replaces the previous one, and any rotation kept by setFillAfter still
        // applies to the ImageView.
        imPusula.setImageBitmap(KompasIm);
        	
    }
    
   
    /**
     * Starts true, so the sun azimuth shows a dash until pusula_ciz has run.
     */
    private boolean gece=true;
  
    /**
     * Opens a cancelable dialog with hes's sun and moon values, plus a moon picture shaded from
     * Moon_Age and the illuminated fraction.
     */
    private void showAstro() {

	    Dialog dialog =new Dialog(fragmentActivity, R.style.blackDialog);
    	dialog.setContentView(R.layout.astronomikbilgiler_layout);
		dialog.setCancelable(true);
		dialog.show();
		// Moon_Fracture is divided by 100 to give a fraction. The percentage text is set before
		// the fraction is folded further down, so it shows the unfolded value.
		double moonFracIll=hes.Moon_Fracture()/100;
        double moonAge=hes.Moon_Age();
        double moonRotation=hes.Moon_Rotation();
	    // '###.#' prints at most one decimal, so 12.46 becomes 12.5.
	    DecimalFormat df = new DecimalFormat("###.#");
	    ((TextView) dialog.findViewById(R.id.tGunesAltValue)).setText(String.valueOf(hes.Gunes_Elevation())+"°");
		((TextView) dialog.findViewById(R.id.tGunesAzvalue)).setText(String.valueOf(hes.Gunes_Azimuth())+"°");
		((TextView) dialog.findViewById(R.id.tAyAltValue)).setText(String.valueOf(hes.Moon_Elevation())+"°");
		((TextView) dialog.findViewById(R.id.tAyAzValue)).setText(String.valueOf(hes.Moon_Azimuth())+"°");
		((TextView) dialog.findViewById(R.id.tSunRiseValue)).setText(ConvertTime(hes.Civil_Gun_Dogumu()));
		((TextView) dialog.findViewById(R.id.tSunSetValue)).setText(ConvertTime(hes.Civil_Gun_Batimi()));
		((TextView) dialog.findViewById(R.id.tMoonAgeValue)).setText(df.format(moonAge)+" gün");
		((TextView) dialog.findViewById(R.id.tMoonFracIllValue)).setText(df.format(moonFracIll*100));

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.BLACK);
		Paint circlePaintB = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintB.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
		circlePaintB.setColor(Color.BLACK);
		Paint circlePaintAy = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintAy.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
		circlePaintAy.setColor(0xc5000000);
		
		
		Paint circlePaintAyG = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintAyG.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
		circlePaintAyG.setColor(0x25000000);

		ImageView moon=dialog.findViewById(R.id.imAy);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled true lets the moon drawable follow screen density, and both working bitmaps
		// take its size.
		options.inScaled=true;
		
    	Bitmap moonImage1=BitmapFactory.decodeResource(fragmentActivity.getResources(),R.drawable.moon,options);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // içeriğin renk yoğunluğu
		Bitmap maskImage = Bitmap.createBitmap(moonImage1.getWidth(), moonImage1.getHeight(), conf); //maske imajı
		Bitmap moonImage2=Bitmap.createBitmap(moonImage1.getWidth(), moonImage1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas moonCanvas = new Canvas(moonImage2);
	
		float resizeFactor = 1.1f;
		
        // Moon_Rotation is treated as radians and truncated to whole degrees. Both canvases use
        // the same angle and pivot, so the mask lines up with the moon picture.
        int moonRotationInt=(int) (moonRotation*180/Math.PI);
        moonCanvas.rotate(moonRotationInt, moonImage2.getHeight()/2,moonImage2.getWidth()/2);
		moonCanvas.drawBitmap(moonImage1, 0, 0, circlePaint);
		
		Canvas maskCanvas = new Canvas(maskImage);
		maskCanvas.rotate(moonRotationInt, moonImage2.getHeight()/2,moonImage2.getWidth()/2);
		float resizeFactor2;
		// Folding maps the fraction into 0..0.5, so 0.8 becomes 0.2 and both phases with the same
		// lit share get the same circle size.
		if (moonFracIll >= 0.5)
		moonFracIll = 1.0-moonFracIll;
		resizeFactor2 = (float) moonFracIll;

		final float cx1 = moonImage1.getWidth() * resizeFactor / 2.0f;
		// gölge dairesinin yarıçapı
		final float r = cx1 * (1.0f-resizeFactor2) + (float)Math.pow(moonFracIll,4) * 20000;
		final float cx2 = resizeFactor2 * moonImage1.getWidth() + r;
		final float cy2 = moonImage1.getHeight() / 2.0f;
		
		Path path = new Path();
		// 112.5/15, 112.5/7.5 and 112.5/5 are 7.5, 15 and 22.5 days, splitting Moon_Age into four
		// ranges. In the first and last, a translucent blurred dark circle is painted over the
		// moon. In the middle two, a mask keeps the moon inside the disc, faint except where the
		// opaque circle lies.
		if (moonAge <= 112.5/15) 
		{
		    path.addCircle(moonImage1.getWidth() / 2.0f, moonImage1.getHeight() / 2.0f, moonImage1.getWidth() / 2.0f, Path.Direction.CCW);

		    // The clip limits the shadow to the moon's disc.
		    moonCanvas.clipPath(path);
		    // Using width − cx2 mirrors the circle's centre across the image, so this range shades
		    // from the side opposite the last range: 160 becomes 40 for a 200 px moon.
		    moonCanvas.drawCircle(cx2 * -1 + moonImage1.getWidth(), cy2, r, circlePaintAy);
		}
		else if (moonAge > 112.5/15 && moonAge <= 112.5 / 7.5)
		{
		 	    
		    path.addCircle(moonImage1.getWidth() / 2.0f, moonImage1.getHeight() / 2.0f, moonImage1.getWidth() / 2.0f, Path.Direction.CCW);
		    maskCanvas.clipPath(path);
		    // The whole disc gets alpha 0x25 first, so outside the circle the moon stays faintly
		    // visible after masking; outside the disc the mask stays transparent.
		    maskCanvas.drawPaint(circlePaintAyG);
		    maskCanvas.drawCircle( cx2, cy2, r, circlePaintB);
		     // moonImage2 now refers to the masked copy; the bitmap moonCanvas drew into is not
		     // used again.
		     moonImage2=maskBitmap(moonImage2, maskImage);
		}
		
		else if (moonAge > 112.5/7.5 && moonAge <=112.5 / 5)
		{
		 	    
		    path.addCircle(moonImage1.getWidth() / 2.0f, moonImage1.getHeight() / 2.0f, moonImage1.getWidth() / 2.0f, Path.Direction.CCW);
		    maskCanvas.clipPath(path);
		    maskCanvas.drawPaint(circlePaintAyG);
		    maskCanvas.drawCircle(cx2 * -1 + moonImage1.getWidth(), cy2, r, circlePaintB);
		     moonImage2=maskBitmap(moonImage2, maskImage);
		}
		
		
		else
		{
		 	    // Ages above 22.5 days, and any value that fails all three tests, land here.
		 	    path.addCircle(moonImage1.getWidth() / 2.0f, moonImage1.getHeight() / 2.0f, moonImage1.getWidth() / 2.0f, Path.Direction.CCW);
			    moonCanvas.clipPath(path);
		    moonCanvas.drawCircle(cx2, cy2, r, circlePaintAy);
		}
		moon.setImageBitmap(moonImage2);
	 	
	       
    }

@Override
public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
{
    // Clearing first drops items already added to the same menu, so it holds only pusula_menu's
    // items.
    menu.clear();
    inflater.inflate(R.menu.pusula_menu, menu);
    super.onCreateOptionsMenu(menu,inflater);
}

@Override
public boolean onOptionsItemSelected (MenuItem item)
{
    int id = item.getItemId();

	   switch (id)
       {
          // astroBilgi opens the astronomy dialog; other items go to the superclass.
          case R.id.astroBilgi:
			showAstro();
              return true;
	   }

    return super.onOptionsItemSelected(item);
}

	/**
	 * Returns a new bitmap with srcBitmap's colours and each pixel's alpha multiplied by
	 * dstBitmap's alpha. DST_IN keeps what is already on the canvas only where the bitmap drawn on
	 * top is opaque. The result takes dstBitmap's size; in showAstro both inputs share the moon
	 * picture's size.
	 */
	public Bitmap maskBitmap(Bitmap srcBitmap, Bitmap dstBitmap) {

		Bitmap result = Bitmap.createBitmap(dstBitmap.getWidth(), dstBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// 创建画布
		Canvas mCanvas = new Canvas(result);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// 绘制源位图
		mCanvas.drawBitmap(srcBitmap, 0, 0, null);
		// 绘制目标位图
		mCanvas.drawBitmap(dstBitmap, 0, 0, mPaint);

		mPaint.setXfermode(null);
		return result;
}
    
    /**
     * Formats fractional hours as HH:MM; the sign goes in front of the absolute value, so -0.5
     * gives "-00:30". Minutes are rounded, and 5.25 gives "05:15", 5.995 gives "06:00".
     */
    public String ConvertTime(double Saat){
    	//negatif saat değerinin mutlak değeri alınıp işaret sonda ekleniyor
    	double SaatAbs=Math.abs(Saat);
    	// Math.round returns a long, so the total minutes are rounded once and then split by
    	// integer division and remainder; this keeps 5.995 from showing 05:60.
    	String SaatStr=String.valueOf(Math.round(SaatAbs*60)/60);
    	
    	// Only one-digit parts get a leading zero; 100 hours or more print all their digits, so
    	// 125.5 gives 125:30.
    	if (SaatStr.length()<2) SaatStr="0"+SaatStr;
    	
    	String DakikaStr=String.valueOf(Math.round(SaatAbs*60)%60);
    	
    	if (DakikaStr.length()<2) DakikaStr="0"+DakikaStr;
    	String saatayrac=SaatStr+":"+DakikaStr;
		if(Saat<0)
    	return "-"+saatayrac;
		else
			return saatayrac;
    }
    
}
