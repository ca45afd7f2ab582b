/*
 * Renders every instance of the full-page prayer-time widget. onUpdate reads location, time-zone
 * offset, theme and text settings from the default SharedPreferences, runs NamazVaktiHesaplama
 * twice, and works out the hours until the next of the six times and which interval the clock is
 * in. For each widget id it then fills one shared RemoteViews with the religious-calendar header,
 * an HTML-coloured times line, a share button and a list adapter backed by WidgetListViewUpdate.
 * When change_widget_text is true it first picks a random ayet or hadis index and stores it in
 * preferences; WidgetTamSayfaUpdate sets that flag and calls onUpdate directly.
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

public class WidgetTamSayfaAction extends AppWidgetProvider {

	static final String WIDGETTYPE = "TAMSAYFA";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.tam_sayfa_widget_layout);

		Random rand = new Random();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		Resources res = context.getResources();
		String[] ayetler = res.getStringArray(R.array.ayetler);
		String[] hadisler = res.getStringArray(R.array.hadisler);

		// Both the refresh button and every list item start WidgetTamSayfaUpdate, which turns on
		// change_widget_text and re-runs onUpdate, so tapping either shows a newly chosen text.
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras.
		Intent serviceIntent = new Intent(context, WidgetTamSayfaUpdate.class);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getService(context, 0, serviceIntent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent
					.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// aşağıdaki buton click olayını programsal olarak ekliyor
		remoteViews
				.setPendingIntentTemplate(R.id.lvtswtYazi, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imtswtRefresh, pendingIntent);

		// Tapping the times line, the header or the calendar line opens NamazVaktiActivity in a
		// new task; CLEAR_TASK clears any existing task for that activity first.
		Intent intent = new Intent(context, NamazVaktiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent activityPendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activityPendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			activityPendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// aşağıdaki buton click olayını programsal olarak ekliyor
		remoteViews.setOnClickPendingIntent(R.id.tswtVakitler, activityPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.tswtAyetBaslik, activityPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.tswtHicriTakvim, activityPendingIntent);

		// Coordinates are stored as floats, so they pass through float precision even though the
		// calculation uses double.
		double enlem = prefs.getFloat("enlem", (float) 41.013190d);
		double boylam = prefs.getFloat("boylam", (float) 28.983230d);
		double farkGMT = 2.0d;
		// The offset is stored as text; any value that Double.parseDouble rejects falls back to 2
		// hours.
		try {
			farkGMT = Double.parseDouble(prefs.getString("prfGMTSaatFarki", "2"));
		} catch (Exception e) {
			farkGMT = 2.0d;
		}
		double kalanKerahatSuresi;
		// Minutes before the next time at which the countdown turns red; it is divided by 60 later
		// so it can be compared with hour fractions.
		try {
			kalanKerahatSuresi = Double.parseDouble(prefs.getString("prfKalanSure", "45"));
		} catch (Exception e) {
			kalanKerahatSuresi = 45;
		}
		boolean yazSaati = prefs.getBoolean("prfYazSaatiUygulamasi", false);

		// degistir asks for a new random text on this run; yenile, which defaults to true, is
		// enough on its own to re-attach the list adapter below.
		boolean degistir = prefs.getBoolean("change_widget_text", false);
		boolean yenile = prefs.getBoolean("refresh_widgets", true);

		double Imsak, Gunes, Ogle, Ikindi, Aksam, Yatsi, Imsak2, Gunes2, Ogle2, Ikindi2, Aksam2, Yatsi2;

		// Only these exact names select a theme; any other stored value, including the default,
		// gets the white layout with black text.
		String tema = prefs.getString("prfITemaSecimi", "Beyaz");
		if (tema.equals("Siyah")) {
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle_black);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xffb0b0b0);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xffb0b0b0);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xffb0b0b0);

		} else if (tema.equals("Kırmızı")) {
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle_red);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xffb0b0b0);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xffb0b0b0);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xffb0b0b0);

		} else if (tema.equals("Yeşil")) {
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle_green);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xffb0b0b0);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xffb0b0b0);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xffb0b0b0);

		} else if (tema.equals("Mavi")) {
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle_blue);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xffb0b0b0);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xffb0b0b0);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xffb0b0b0);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xffb0b0b0);

		} else if (tema.equals("Şeffaf")) {
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle_seffaf);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xffffffff);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xffffffff);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xffffffff);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xffffffff);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xffffffff);

		} else
		// varsayılan (beyaz)
		{
			remoteViews.setInt(R.id.lyTamSayfaWidget_main,
					"setBackgroundResource", R.drawable.rectangle);
			remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xff000000);
			remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xff000000);
			remoteViews.setTextColor(R.id.tswtVakitler, 0xff000000);
			remoteViews.setInt(R.id.lyTamSayfaAyrac, "setBackgroundColor",
					0xff000000);
			remoteViews.setInt(R.id.lytswtLayout_ayrac, "setBackgroundColor",
					0xff000000);

		}

		// vakitler hesaplanıyor
		NamazVaktiHesaplama hesaplama = new NamazVaktiHesaplama();
		// The same instance is reused and its getters report the latest hesapla call, so the first
		// six times must be copied out before the second call with the fourth argument true.
		hesaplama.hesapla(context, farkGMT, yazSaati, false, enlem, boylam, 0);
		Imsak = hesaplama.Imsak_Vakti();
		Gunes = hesaplama.Gunes_Vakti();
		Ogle = hesaplama.Ogle_Vakti();
		Ikindi = hesaplama.Ikindi_Vakti();
		Aksam = hesaplama.Aksam_Vakti();
		Yatsi = hesaplama.Yatsi_Vakti();

		hesaplama.hesapla(context, farkGMT, yazSaati, true, enlem, boylam, 0);
		Imsak2 = hesaplama.Imsak_Vakti();
		Gunes2 = hesaplama.Gunes_Vakti();
		Ogle2 = hesaplama.Ogle_Vakti();
		Ikindi2 = hesaplama.Ikindi_Vakti();
		Aksam2 = hesaplama.Aksam_Vakti();
		Yatsi2 = hesaplama.Yatsi_Vakti();

		// From here the *2 variables hold only the difference between the two runs, in hours,
		// which is added when a time that has already passed today is pushed forward by 24 hours.
		Imsak2 -= Imsak;
		Gunes2 -= Gunes;
		Ogle2 -= Ogle;
		Ikindi2 -= Ikindi;
		Aksam2 -= Aksam;
		Yatsi2 -= Yatsi;

		Calendar current = Calendar.getInstance();
		// Current clock time as decimal hours: 14:30 gives 14 + 30/60 = 14.5, the same unit the
		// calculator returns.
		double dsaat = current.get(Calendar.HOUR_OF_DAY);
		double dmin = current.get(Calendar.MINUTE) / 60.0;
		// fark_min starts at a large sentinel so the first positive difference always replaces it;
		// it ends as the hours until the nearest upcoming time.
		double fark = 10000.0d;
		double fark_min = fark;

		// Example: Imsak 5.25 at 14.5 gives -9.25, which is not positive, so 24 plus the run
		// difference is added, giving 14.75 plus that difference.
		fark = Imsak - (dsaat + dmin);
		// A time exactly equal to now is wrapped too, so it counts as about 24 hours away, not
		// zero.
		if (fark <= 0) {
			fark += 24 + Imsak2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		fark = Gunes - (dsaat + dmin);
		if (fark <= 0) {
			fark += 24 + Gunes2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		fark = Ogle - (dsaat + dmin);
		if (fark <= 0) {
			fark += 24 + Ogle2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		fark = Ikindi - (dsaat + dmin);
		if (fark <= 0) {
			fark += 24 + Ikindi2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		fark = Aksam - (dsaat + dmin);
		if (fark <= 0) {
			fark += 24 + Aksam2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		fark = Yatsi - (dsaat + dmin);
		if (fark <= 0) {
			fark += 24 + Yatsi2;

		}
		if (fark < fark_min && fark > 0) {
			fark_min = fark;
		}

		// remoteViews is built once and shared by every widget id, so settings made inside this
		// loop, such as the header colour on a special day, carry over to later ids.
		for (int appWidgetId : appWidgetIds) {

			// A value in [0,100); below 60 chooses an ayet, otherwise a hadis, giving roughly a
			// 60/40 split.
			double tempsec = rand.nextDouble() * 100;
			if (degistir) {
				if (tempsec < 60) // %60 ihtimal ayet gosterilecek
				{
					rand.setSeed(rand.nextLong());
					tempsec = rand.nextDouble();
					int arrayLength = ayetler.length;
					// nextDouble is below 1, so the index stays within 0..length-1: with 200
					// entries, 0.537 gives 107.
					int index = (int) (tempsec * arrayLength);
					editor.putString("tswYaziTuru", "Ayet");
					editor.putInt("tswPos", index);
					// commit writes synchronously, so the prefs reads further down in this
					// iteration see this choice; with several widgets each gets its own pick and
					// only the last one stays stored.
					editor.commit();
				} else // %40 ihtimal hadis gosterilecek
				{
					tempsec = rand.nextDouble();
					int arrayLength = hadisler.length;
					int index = (int) (tempsec * arrayLength);
					editor.putString("tswYaziTuru", "Hadis");
					editor.putInt("tswPos", index);
					editor.commit();
				}
			}

			// "0" marks that the clock is in none of the intervals below, for example between
			// Gunes and Ogle or more than an hour before Imsak; it suppresses the header suffix
			// and every highlight.
			String SiradakiVakit = "0";

			// The Imsak case covers only the last hour before Imsak and never times up to 1:00;
			// each other case runs from one time to the next, and Yatsi runs until midnight.
			if (dsaat + dmin < Imsak && dsaat + dmin >= Imsak - 1
					&& dsaat + dmin > 1)
				SiradakiVakit = (String) context.getText(R.string.str_Imsak);
			else if (dsaat + dmin >= Imsak && dsaat + dmin < Gunes)
				SiradakiVakit = (String) context.getText(R.string.str_Gunes);
			else if (dsaat + dmin >= Ogle && dsaat + dmin < Ikindi)
				SiradakiVakit = (String) context.getText(R.string.str_Ogle);
			else if (dsaat + dmin >= Ikindi && dsaat + dmin < Aksam)
				SiradakiVakit = (String) context.getText(R.string.str_Ikindi);
			else if (dsaat + dmin >= Aksam && dsaat + dmin < Yatsi)
				SiradakiVakit = (String) context.getText(R.string.str_Aksam);
			else if (dsaat + dmin >= Yatsi)
				SiradakiVakit = (String) context.getText(R.string.str_Yatsi);

			// When mubarekGun returns a special-day name, it replaces the header text and both
			// header lines take the highlight colour; otherwise the stored province name is used.
			DiniTakvim diniTakvim = new DiniTakvim(context, 0);
			String dinigunstr = diniTakvim.diniGun();
			String mubarekgunstr;
			String ayetkonumstr = prefs.getString("il", "İstanbul");
			if ((mubarekgunstr = diniTakvim.mubarekGun()) != null) {
				remoteViews.setTextColor(R.id.tswtHicriTakvim, 0xff70d070);
				remoteViews.setTextColor(R.id.tswtAyetBaslik, 0xff70d070);
				remoteViews.setTextViewText(R.id.tswtAyetBaslik,
						mubarekgunstr);
				ayetkonumstr = mubarekgunstr;
			} else {
				// A province equal to the str_Network text is shown as "Otm.", followed by the
				// current interval name unless that is Gunes or none.
				if ((ayetkonumstr.equals(context
						.getText(R.string.str_Network)))) {
					ayetkonumstr = "Otm.";
					if (!SiradakiVakit.equals(context
							.getText(R.string.str_Gunes))
							&& !SiradakiVakit.equals("0"))
						ayetkonumstr += ("-" + SiradakiVakit
								+ " vakti");
				}

			}
			// These run after the branch above, so the header always ends as ayetkonumstr, which
			// equals the special-day name when there is one.
			remoteViews.setTextViewText(R.id.tswtHicriTakvim,
					dinigunstr);
			remoteViews.setTextViewText(R.id.tswtAyetBaslik,
					ayetkonumstr);

			String tswFontString;

			String ims, gun, ogl, iki, aks, yat, txt;
			ims = ConvertTime(Imsak);
			gun = ConvertTime(Gunes);
			ogl = ConvertTime(Ogle);
			iki = ConvertTime(Ikindi);
			aks = ConvertTime(Aksam);
			yat = ConvertTime(Yatsi);
			txt = ConvertTime(fark_min);

			int ix = 0;
			tswFontString = "";
			// The six times and the K-prefixed countdown are joined by two spaces and split again
			// to give exactly seven pieces, with index 6 being the countdown; this relies on
			// ConvertTime output never containing two spaces.
			txt = ims + "  " + gun + "  " + ogl + "  " + iki + "  " + aks + "  "
					+ yat + "  " + "K" + txt;
			String subStrings[] = txt.split("  ");
			for (String str : subStrings) {
				// 6. index kalan süre

				if (ix == 6)
					if (fark_min <= kalanKerahatSuresi / 60) {
						tswFontString += ("<font color=#ff5050>" + str + "</font>");
					} else {
						tswFontString += str;
					}

				else if (ix == 0) {
					// The time whose interval the clock is in gets a font tag; the comparison uses
					// the same string resources that set SiradakiVakit.
					if (SiradakiVakit.equals(context
							.getText(R.string.str_Imsak))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				else if (ix == 1) {
					if (SiradakiVakit.equals(context
							.getText(R.string.str_Gunes))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				else if (ix == 2) {
					if (SiradakiVakit.equals(context
							.getText(R.string.str_Ogle))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				else if (ix == 3) {
					if (SiradakiVakit
							.equals(context
									.getText(R.string.str_Ikindi))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				else if (ix == 4) {
					if (SiradakiVakit.equals(context
							.getText(R.string.str_Aksam))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				else if (ix == 5) {
					if (SiradakiVakit.equals(context
							.getText(R.string.str_Yatsi))) {
						tswFontString += ("<font color=#70d070>" + str + "</font>");
					} else {
						tswFontString += str;
					}
				}

				// Two spaces separate the first six pieces; none follows the countdown.
				if (ix < 6)
					tswFontString += "  ";
				ix++;
			}

			// Html.fromHtml turns the font tags into coloured spans for the TextView.
			remoteViews.setTextViewText(R.id.tswtVakitler,
					Html.fromHtml(tswFontString));

			String paylasilacakYazi, mailBaslik;
			paylasilacakYazi = "";
			mailBaslik = "";
			// The type and index read back here belong to the same pick, so the index matches its
			// array; an unknown type leaves the share text and subject empty.
			int tswPos = prefs.getInt("tswPos", 0);
			if ((prefs.getString("tswYaziTuru", "Ayet")).equals("Ayet")) {
				paylasilacakYazi = ayetler[tswPos];
				mailBaslik = "Bir Ayet";
			} else if ((prefs.getString("tswYaziTuru", "Ayet"))
					.equals("Hadis")) {
				paylasilacakYazi = hadisler[tswPos];
				mailBaslik = "Bir Hadis";
			}

			// Maps the stored size step to sp: the default 10 gives 15, and 20 gives 20.
			float fontUygulamasi = prefs.getInt("prfFontSize", 10) / 2.0f + 10.0f;

			remoteViews.setTextViewTextSize(R.id.tswtHicriTakvim,
					TypedValue.COMPLEX_UNIT_SP, fontUygulamasi);
			remoteViews.setTextViewTextSize(R.id.tswtAyetBaslik,
					TypedValue.COMPLEX_UNIT_SP, fontUygulamasi);
			remoteViews.setTextViewTextSize(R.id.tswtVakitler,
					TypedValue.COMPLEX_UNIT_SP, fontUygulamasi);

			// bu kisimda paylaş butonu işlevsel hale getiriliyor
			Intent paylas = new Intent(Intent.ACTION_SEND);
			paylas.setType("text/plain");
			paylas.putExtra(Intent.EXTRA_TEXT, paylasilacakYazi);
			paylas.putExtra(Intent.EXTRA_SUBJECT, mailBaslik);
			// aşağıdaki buton click olayını programsal olarak ekliyor
			remoteViews.setOnClickPendingIntent(
					R.id.imTamSayfaGonder,
					PendingIntent.getActivity(context, appWidgetId,
							Intent.createChooser(paylas, "Paylaş..."),
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));

			// The list adapter is set only when a new text was chosen or refresh_widgets is on;
			// otherwise this update leaves the list's adapter untouched.
			if (degistir || yenile) {
				Intent svcIntent = new Intent(context,
						WidgetListViewUpdate.class);
				svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				svcIntent.putExtra("message", paylasilacakYazi);
				// The random id changes the URI set just below, and Intent.filterEquals compares
				// data but not extras, so the system treats this as a new adapter intent instead
				// of reusing a cached one.
				svcIntent.putExtra("id", rand.nextLong());
				svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
				remoteViews.setRemoteAdapter(R.id.lvtswtYazi, svcIntent);

				remoteViews.setEmptyView(R.id.lvtswtYazi,
						R.id.tswt_empty_view);

			}
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	/**
	 * Formats decimal hours as HH:MM, taking the floor as hours and rounding the remainder to
	 * minutes; 13.999 rounds to 60 minutes, which is carried over to 14:00. Hours are not wrapped
	 * at 24, so a countdown over a day prints as 24 or more.
	 */
	public String ConvertTime(double tmp) {
		int saat, dakika;
		String SaatStr, DakikaStr;

		saat = (int) Math.floor(tmp);
		dakika = (int) Math.round((tmp - Math.floor(tmp)) * 60);
		if (dakika == 60) {
			saat++;
			dakika = 0;
		}
		SaatStr = String.valueOf(saat);
		DakikaStr = String.valueOf(dakika);
		if (SaatStr.length() < 2)
			SaatStr = "0" + SaatStr;

		if (DakikaStr.length() < 2)
			DakikaStr = "0" + DakikaStr;

		return SaatStr + ":" + DakikaStr;
	}

}
