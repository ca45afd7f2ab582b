package com.telbefen.NamazVakti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * A home-screen widget that shows today's prayer times, the time left until the next one, and the
 * current prayer time highlighted, styled by the chosen theme.
 */
public class WidgetAction extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is built and shared by every widget instance, because all instances show
        // the same data.
        final int N = appWidgetIds.length;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        final Intent i = new Intent(context, NamazVaktiActivity.class);                  // İşlem içeriği tanımlanıyor
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);      // Android sürüm uyumluluğu için şart
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);      // Android sürüm uyumluluğu için şart
        }

        remoteViews.setOnClickPendingIntent(R.id.linearLayout8, pendingIntent);          // Widget e tıklanınca uygulamanın açılması için eklendi

        NamazVaktiHesaplama hesaplama = new NamazVaktiHesaplama();

        // These coordinates and the GMT offset are fallbacks used only when no location or offset
        // has been saved.
        float flatitude = 41.01319f;
        float flongitude = 28.98323f;

        double flocationGMT = 2.0;
        double prfKalanSure = 45.0;
        boolean prfSummerTimeGMT = false;
        String temaSecimi = "Beyaz";

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        flatitude = mPrefs.getFloat("enlem", flatitude);
        flongitude = mPrefs.getFloat("boylam", flongitude);

        try {
		/* GMT Saat farkı */
            flocationGMT = Double.parseDouble(mPrefs.getString("prfGMTSaatFarki", "2"));
        }catch(Exception ex) {}

        try {
		/* Kalan süre */
            prfKalanSure = Double.parseDouble(mPrefs.getString("prfKalanSure", "45"));
        }catch(Exception ex) {}

		/* Yaz saati GMT hesaplansın mı */
        prfSummerTimeGMT = mPrefs.getBoolean("prfYazSaatiUygulamasi", false);

		/* Tema rengi */
        temaSecimi = mPrefs.getString("prfITemaSecimi", "Beyaz");

        /* Vakitler hesaplanıyor  */
        hesaplama.hesapla(context, flocationGMT, prfSummerTimeGMT, false, flatitude, flongitude, 0);
        // All times are fractional hours of the day. For example, 13.5 means 13:30.
        double flImsak = hesaplama.Imsak_Vakti();
        double flGunes = hesaplama.Gunes_Vakti();
        double flOgle = hesaplama.Ogle_Vakti();
        double flIkindi = hesaplama.Ikindi_Vakti();
        double flAksam = hesaplama.Aksam_Vakti();
        double flYatsi = hesaplama.Yatsi_Vakti();

        /* Vakit farkları hesaplanıyor  */
        hesaplama.hesapla(context, flocationGMT, prfSummerTimeGMT, true, flatitude, flongitude, 0);
        double flImsakTime = hesaplama.Imsak_Vakti()  - flImsak;
        double flGunesTime = hesaplama.Gunes_Vakti()  - flGunes;
        double flOgleTime = hesaplama.Ogle_Vakti()    - flOgle;
        double flIkindiTime = hesaplama.Ikindi_Vakti() - flIkindi;
        double flAksamTime = hesaplama.Aksam_Vakti()  - flAksam;
        double flYatsiTime = hesaplama.Yatsi_Vakti()  - flYatsi;

        /* Şu anki saat alınıyor */
        Calendar cc = Calendar.getInstance();
        // The current time is in fractional hours and ignores seconds. For example, 14:45 gives
        // 14.75.
        double ccDoubleNow = cc.get(Calendar.HOUR_OF_DAY) + cc.get(Calendar.MINUTE) / 60.0;

        // 10000 hours acts as a sentinel larger than any real wait, so the first positive
        // candidate always replaces it.
        double kalanZamanWidget = 10000;
        double kalanZaman;                                                                      // Hesaplanan değer için sanal değişken

        /* İmsakin ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flImsak - ccDoubleNow;                                                 // İmsak geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer imsak vakti geçmişse
            // For a passed prayer time, the wait is the time until tomorrow's occurrence. For
            // example, with imsak at 5.0, now at 22.0 and tomorrow 1 minute earlier: 5 - 22 + 24 -
            // 0.0167 ≈ 6.98 hours.
            kalanZaman = kalanZaman + 24 + flImsakTime;                                         // Ertesi günün tahmin imsak vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                                  // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        /* Güneşin ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flGunes - ccDoubleNow;                                                 // Güneş geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer gune vakti geçmişse
            kalanZaman = kalanZaman + 24 + flGunesTime;                                         // Ertesi günün tahmin güneş vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                                  // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        /* Öğlenin ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flOgle - ccDoubleNow;                                                 // Öğle geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer öğle vakti geçmişse
            kalanZaman = kalanZaman + 24 + flOgleTime;                                         // Ertesi günün tahmin öğle vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                                  // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        /* İkindinin ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flIkindi - ccDoubleNow;                                                 // İkindi geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer ikindi vakti geçmişse
            kalanZaman = kalanZaman + 24 + flIkindiTime;                                         // Ertesi günün tahmin ikindi vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                                  // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        /* Akşamın ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flAksam - ccDoubleNow;                                                 // Akşam geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer  akşam vakti geçmişse
            kalanZaman = kalanZaman + 24 + flAksamTime;                                         // Ertesi günün tahmin akşam vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                                  // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        /* Yatsının ne kadar süre sonra olacağı hesaplanıyor */
        kalanZaman = flYatsi - ccDoubleNow;                                                 // Yatsı geçmiş ise ertesi gün için hesaplama yapılıyor
        if (kalanZaman <= 0) {                                                                  // Eğer yatsı vakti geçmişse
            kalanZaman = kalanZaman + 24 + flYatsiTime;                                         // Ertesi günün tahmin yatsı vakti geleceği gün için hesaplanıyor.
        }
        // İkinci olarak hesaplanan tahmin süre namaz vaktine kalan süreden küçük ise bu en üstte yazılacak süredir. Bu şartı kaydediyoruz.
        if (kalanZaman < kalanZamanWidget && kalanZaman > 0) {                               // Eğer yukarıda hesaplanan süre ertesi güne kadar süre olan 10000 dan küçük ise widget e yazılacak değer.
            kalanZamanWidget = kalanZaman;
        }

        // Theme colours are reset for every instance before the current prayer time is
        // highlighted, because the shared RemoteViews keeps values set in the previous pass.
        for (int i2 = 0; i2 < N; i2++) {
            int appWidgetId = appWidgetIds[i2];

            // Theme names are compared with these exact Turkish strings, including their non-ASCII
            // letters. Any other value, including the "Beyaz" default, falls through to the
            // default look.
            if(temaSecimi.equals("Siyah")) {                                              // Widget temalar doğru ayarlanıyor
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle_black);        // Widget zemin rengi siyah yapılıyor

                remoteViews.setTextColor(R.id.wtView, 0xffb0b0b0);                         // Tüm  widgetlerdeki text renkleri açık gri yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunes, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgle, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksam, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarm, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffb0b0b0);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);

            }else if(temaSecimi.equals("Kırmızı")) {                                    // Kırmızı seçilmiş ise
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle_red);        // Widget zemin rengi kırmızı yapılıyor

                remoteViews.setTextColor(R.id.wtView, 0xffb0b0b0);                         // Tüm  widgetlerdeki text renkleri açık gri yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunes, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgle, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksam, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarm, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffb0b0b0);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);

            }else if(temaSecimi.equals("Yeşil")) {                                    // Yeşil seçilmiş ise
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle_green);        // Widget zemin rengi yeşil yapılıyor

                remoteViews.setTextColor(R.id.wtView, 0xffb0b0b0);                         // Tüm  widgetlerdeki text renkleri açık gri yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunes, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgle, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksam, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarm, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffb0b0b0);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);

            }else if(temaSecimi.equals("Mavi")) {                                    // Mavi seçilmiş ise
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle_blue);        // Widget zemin rengi mavi yapılıyor

                remoteViews.setTextColor(R.id.wtView, 0xffb0b0b0);                         // Tüm  widgetlerdeki text renkleri açık gri yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunes, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgle, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksam, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsi, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarm, 0xffb0b0b0);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffb0b0b0);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xffb0b0b0);

            }else if(temaSecimi.equals("Şeffaf")) {                                    // Şeffaf seçilmiş ise
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle_seffaf);        // Widget zemini şeffaf yapılıyor

                remoteViews.setTextColor(R.id.wtView, 0xffffffff);                         // Tüm  widgetlerdeki text renkleri beyaz yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xffffffff);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtGunes, 0xffffffff);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtOgle, 0xffffffff);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtIkindi, 0xffffffff);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtAksam, 0xffffffff);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtYatsi, 0xffffffff);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xffffffff);
                remoteViews.setTextColor(R.id.wtAlarm, 0xffffffff);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffffffff);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xffffffff);

            }else{                                                                              // Bunların yanında hiç birisi seçilmemiş ise
                remoteViews.setInt(R.id.lyWidgetLayout_main, "setBackgroundResource", R.drawable.rectangle);        // Varsayılan widget zemini kullanılıyor

                remoteViews.setTextColor(R.id.wtView, 0xff000000);                          // Tüm  widgetlerdeki text renkleri Siyah yapılıyor.
                remoteViews.setTextColor(R.id.wtImsak, 0xff000000);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtGunes, 0xff000000);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtOgle, 0xff000000);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtIkindi, 0xff000000);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtAksam, 0xff000000);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtYatsi, 0xff000000);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xff000000);
                remoteViews.setTextColor(R.id.wtAlarm, 0xff000000);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xff000000);

                remoteViews.setInt(R.id.lyWidgetLayout_ayrac, "setBackgroundColor", 0xff000000);
            }

            // "0" means no current prayer time, so nothing gets highlighted. This applies between
            // sunrise and noon, and before imsak unless it is within the last hour and after
            // 01:00.
            String durumNamaz = "0";

            // Burada şu an hangi vakitte olunduğuna bakılıyor.

            if (ccDoubleNow < flImsak) {                                                    // Şuan ki vakit imsaktan önce ise
                // Imsak is highlighted only in the hour before it, and only after 01:00, so that
                // the period just after midnight still counts as yatsi rather than imsak.
                if ((ccDoubleNow < flImsak && ccDoubleNow >= flImsak - 1.0) && ccDoubleNow > 1.0) {       // İmsaktan önceki son bir saat içinde ve saat 01:00 sonrasında ise
                    durumNamaz = (String) (context.getText(R.string.str_Imsak));             // İmsak vakti durumNamaz değişkenine aktarılıyor.
                }
            } else if (ccDoubleNow >= flImsak && ccDoubleNow < flGunes) {                      // Şuan ki vakit imsak ile güneş arasında ise
                durumNamaz = (String) (context.getText(R.string.str_Gunes));                // Güneş vakti durumNamaz değişkenine aktarılıyor.
            } else if (ccDoubleNow >= flOgle && ccDoubleNow < flIkindi) {                    // Şuan ki vakit öğlen ile ikindi arasında ise
                durumNamaz = (String) (context.getText(R.string.str_Ogle));                 // Şimdiki vakit durumNamaz değişkenine aktarılıyor.
            } else if (ccDoubleNow >= flIkindi && ccDoubleNow < flAksam) {                  // Şuan ki vakit ikindi ile akşam arasında ise
                durumNamaz = (String) (context.getText(R.string.str_Ikindi));               // Şimdiki vakit durumNamaz değişkenine aktarılıyor.
            } else if (ccDoubleNow >= flAksam && ccDoubleNow < flYatsi) {                   // Şuan ki vakit akşam ile yatsı arasında ise
                durumNamaz = (String) (context.getText(R.string.str_Aksam));                // Şimdiki vakit durumNamaz değişkenine aktarılıyor.
            } else if (ccDoubleNow >= flYatsi) {                                             // Şuan ki vakit yatsıdan sonra ise
                durumNamaz = (String) (context.getText(R.string.str_Yatsi));                // Şimdiki vakit durumNamaz değişkenine aktarılıyor.
            }

            // Şimdiki vakit bulunduktan sonra şimdiki vakte ait texview yeşil yapılıyor.

            if (durumNamaz.equals(context.getText(R.string.str_Ogle))) {
                remoteViews.setTextColor(R.id.wtOgle, 0xff70d070);
                remoteViews.setTextColor(R.id.wtOgleSaat, 0xff70d070);

            } else if (durumNamaz.equals(context.getText(R.string.str_Gunes))) {
                remoteViews.setTextColor(R.id.wtGunes, 0xff70d070);
                remoteViews.setTextColor(R.id.wtGunesSaat, 0xff70d070);

            } else if (durumNamaz.equals(context.getText(R.string.str_Ikindi))) {
                remoteViews.setTextColor(R.id.wtIkindi, 0xff70d070);
                remoteViews.setTextColor(R.id.wtIkindiSaat, 0xff70d070);

            } else if (durumNamaz.equals(context.getText(R.string.str_Aksam))) {
                remoteViews.setTextColor(R.id.wtAksam, 0xff70d070);
                remoteViews.setTextColor(R.id.wtAksamSaat, 0xff70d070);

            } else if (durumNamaz.equals(context.getText(R.string.str_Yatsi)) && cc.get(Calendar.HOUR_OF_DAY) > 12) {
                remoteViews.setTextColor(R.id.wtYatsi, 0xff70d070);
                remoteViews.setTextColor(R.id.wtYatsiSaat, 0xff70d070);

            } else if (durumNamaz.equals(context.getText(R.string.str_Imsak))) {
                remoteViews.setTextColor(R.id.wtImsak, 0xff70d070);
                remoteViews.setTextColor(R.id.wtImsakSaat, 0xff70d070);

            }

            /* Dini Takvim Oluşturuluyor */
            DiniTakvim diniTakvim = new DiniTakvim(context, 0);

            String tmpMevcutZaman = diniTakvim.diniGun();

            String tmpMubarekGunu = diniTakvim.mubarekGun();

            // The religious-day line turns green only when mubarekGun returns a non-null name for
            // today.
            if (tmpMubarekGunu != null) {
                remoteViews.setTextColor(R.id.wtView, 0xff70d070);
            }

            remoteViews.setTextViewText(R.id.wtView, tmpMevcutZaman);
            remoteViews.setTextViewText(R.id.wtImsakSaat, ConvertTime(flImsak));
            remoteViews.setTextViewText(R.id.wtGunesSaat, ConvertTime(flGunes));
            remoteViews.setTextViewText(R.id.wtOgleSaat, ConvertTime(flOgle));
            remoteViews.setTextViewText(R.id.wtIkindiSaat, ConvertTime(flIkindi));
            remoteViews.setTextViewText(R.id.wtAksamSaat, ConvertTime(flAksam));
            remoteViews.setTextViewText(R.id.wtYatsiSaat, ConvertTime(flYatsi));
            remoteViews.setTextViewText(R.id.wtAlarm, context.getText(R.string.str_KSure));
            remoteViews.setTextViewText(R.id.wtAlarmSaat, ConvertTime(kalanZamanWidget));
            // prfKalanSure is in minutes while kalanZamanWidget is in hours. With the default of
            // 45, the countdown turns red when 0.75 hours or less remain.
            if (kalanZamanWidget <= prfKalanSure / 60) {

                remoteViews.setTextColor(R.id.wtAlarm, 0xffff5050);
                remoteViews.setTextColor(R.id.wtAlarmSaat, 0xffff5050);
            }

            // The font size is 10 dip plus half the stored setting. The default of 10 gives 15
            // dip.
            float wFontSize = 10 + (float) mPrefs.getInt("prfFontSize",10)/2;

            /* Tüm widgetlerdeki text boyutları ayarlanıyor */
            remoteViews.setTextViewTextSize(R.id.wtImsakSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtGunesSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtOgleSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtIkindiSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtAksamSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtYatsiSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtAlarmSaat, TypedValue.COMPLEX_UNIT_DIP, wFontSize);

            remoteViews.setTextViewTextSize(R.id.wtImsak, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtGunes, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtOgle, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtIkindi, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtAksam, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtYatsi, TypedValue.COMPLEX_UNIT_DIP, wFontSize);
            remoteViews.setTextViewTextSize(R.id.wtAlarm, TypedValue.COMPLEX_UNIT_DIP, wFontSize);

            remoteViews.setTextViewTextSize(R.id.wtView, TypedValue.COMPLEX_UNIT_DIP, wFontSize);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /* Saati ayrıştıran yardımcı fonksiyon */
    public String ConvertTime(double pTime) {
        int vHour, vMinute;
        String vCTime;

        vHour = (int) Math.floor(pTime);
        vMinute = (int) Math.round((pTime - Math.floor(pTime)) * 60.0);
        // Rounding can produce 60 minutes, so it is carried into the hour. For example, 7.999
        // gives 08:00. A value near 24 can give "24:00".
        if (vMinute == 60) {
            vMinute = 0;
            vHour = vHour + 1;
        }
        String vH = String.valueOf(vHour);
        String vM = String.valueOf(vMinute);
        if (vH.length() < 2) {
            vH = '0' + vH;
        }
        if (vM.length() < 2) {
            vM = '0' + vM;
        }
        vCTime = vH + ":" + vM;
        return vCTime;
    }
}
