/*
 * Draws a home-screen widget showing six prayer times, the time left until the next one, a title
 * with a date line, and a list view fed with an entry from the ayetler or hadisler arrays.
 * onUpdate reads location, offset, theme and text settings from the default shared preferences. It
 * computes times in decimal hours through two NamazVaktiHesaplama passes, then fills one
 * RemoteViews object that is reused for every widget id and pushed with updateAppWidget. The
 * refresh icon and list taps start WidgetHibritUpdate, which sets change_widget_text before
 * calling onUpdate, so a new text index is drawn and stored in hwYaziTuru and hwPos. ConvertTime
 * renders decimal hours as HH:MM.
 */
package com.telbefen.NamazVakti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Random;

/**
 * Widget provider whose behaviour lives in onUpdate; it keeps no instance state, so
 * WidgetHibritUpdate can create a fresh instance and call onUpdate directly.
 */
public class WidgetHibritAction extends AppWidgetProvider {

	static final String WIDGETTYPE = "HIBRIT";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only delegates to AppWidgetProvider, which routes update broadcasts to onUpdate below.
		super.onReceive(context, intent);
	}

	/**
	 * Work shared by all widgets (pending intents, settings, prayer times, time left) is done once
	 * before the loop; each loop pass then applies theme, highlight, text and sizes in that order,
	 * because highlight colours must overwrite the theme colours set just before them.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// One generator serves both the text choice and the unique adapter id for every widget
		// handled in this call.
		Random rnd = new Random();

		float konumEnlem;
		float konumBoylam;
		String konumIl;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		// A single RemoteViews is filled and reused for all widget ids, so anything set in one
		// loop pass stays in place for the next unless it is set again.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.hibrit_widget_layout);

		// The widget text will be refreshed on clicking the refresh symbol
		// "imhwtRefresh"
		Intent serviceintent = new Intent(context, WidgetHibritUpdate.class);
		PendingIntent servicePendingIntent;
		// FLAG_IMMUTABLE exists only from API 23, hence the version check; request code 0 with
		// FLAG_UPDATE_CURRENT means every widget shares this one service PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			servicePendingIntent = PendingIntent.getService(context, 0,
					serviceintent, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
		else
			servicePendingIntent = PendingIntent.getService(context, 0,
					serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The same service intent is the click template for list items, so tapping the text also
		// fetches a new one.
		views.setPendingIntentTemplate(R.id.lvhwtYazi, servicePendingIntent);
		views.setOnClickPendingIntent(R.id.imhwtRefresh, servicePendingIntent);

		// Application will be started by clicking on the Text View (hwtView).
		Intent ActivityIntent = new Intent(context, NamazVaktiActivity.class);
		// Launched from a widget, outside any activity, so NEW_TASK is required; CLEAR_TASK starts
		// the activity on a fresh task instead of bringing back an old stack.
		ActivityIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent ActivityPendingIntent;		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			ActivityPendingIntent = PendingIntent.getActivity(context, 0,
					ActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
		else
			ActivityPendingIntent = PendingIntent.getActivity(context, 0,
					ActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.hwtView, ActivityPendingIntent);
		views.setOnClickPendingIntent(R.id.hwtHicriTarih,
				ActivityPendingIntent);

		// These defaults apply while no location has been saved.
		konumEnlem = settings.getFloat("enlem", 41.01319F);
		konumBoylam = settings.getFloat("boylam", 28.98323F);
		konumIl = settings.getString("il", "İstanbul");
		double prfKalanSure;
		try {
			// The warning time is stored as text in minutes; an unparsable value falls back to 45
			// instead of aborting the whole update.
			prfKalanSure = Double.parseDouble(settings.getString(
					"prfKalanSure", "45"));
		} catch (Exception e) {
			prfKalanSure = 45.0;
		}
		double prfGMTSaatFarki;
		try {
			// The time-zone offset is also stored as text; a parse failure falls back to 2 hours.
			prfGMTSaatFarki = Double.parseDouble(settings.getString(
					"prfGMTSaatFarki", "2"));
		} catch (Exception e) {
			prfGMTSaatFarki = 2.0;
		}
		boolean prfYazSaatiUygulamasi = settings.getBoolean(
				"prfYazSaatiUygulamasi", false);
		String prfITheme = settings.getString("prfITemaSecimi", "Beyaz");

		Resources res = context.getResources();
		String[] ayetler = res.getStringArray(R.array.ayetler);
		String[] hadisler = res.getStringArray(R.array.hadisler);
		// WidgetHibritUpdate sets change_widget_text around its own call to this method;
		// refresh_widgets defaults to true, so the list adapter is normally reattached on each
		// update.
		boolean change_widget_text = settings.getBoolean("change_widget_text",
				false);
		boolean refresh_widgets = settings.getBoolean("refresh_widgets", true);

		NamazVaktiHesaplama vakitHesapla = new NamazVaktiHesaplama();

		// The first pass, with the fourth argument false, yields the times shown today in decimal
		// hours; the second pass, with true, yields the times used once today's have passed.
		vakitHesapla.hesapla(context, prfGMTSaatFarki, prfYazSaatiUygulamasi,
				false, konumEnlem, konumBoylam, 0);
		final double imsak = vakitHesapla.Imsak_Vakti();
		final double gunes = vakitHesapla.Gunes_Vakti();
		final double ogle = vakitHesapla.Ogle_Vakti();
		final double ikindi = vakitHesapla.Ikindi_Vakti();
		final double aksam = vakitHesapla.Aksam_Vakti();
		final double yatsi = vakitHesapla.Yatsi_Vakti();

		vakitHesapla.hesapla(context, prfGMTSaatFarki, prfYazSaatiUygulamasi,
				true, konumEnlem, konumBoylam, 0);
		// Each yarin value is the shift from the first pass to the second, e.g. imsak 5.00 then
		// 4.98 gives -0.02.
		final double imyarin = -imsak + vakitHesapla.Imsak_Vakti();
		final double guyarin = -gunes + vakitHesapla.Gunes_Vakti();
		final double oyarin = -ogle + vakitHesapla.Ogle_Vakti();
		final double iyarin = -ikindi + vakitHesapla.Ikindi_Vakti();
		final double ayarin = -aksam + vakitHesapla.Aksam_Vakti();
		final double yyarin = -yatsi + vakitHesapla.Yatsi_Vakti();

		Calendar cal = Calendar.getInstance();
		// Clock time in decimal hours, seconds ignored: 14:30 gives 14.5.
		double saat = (1.0) * cal.get(Calendar.HOUR_OF_DAY) + cal.get(
				Calendar.MINUTE) / 60.0;
		// 10000 means nothing found yet; each positive gap smaller than the current value replaces
		// it, so the result is the smallest positive gap, and if every gap is exactly zero it
		// stays 10000.
		double kalanSure = 10000.0;

		// Time left until the nearest upcoming prayer time (tomorrow's
		// time is used once today's has passed)
		double fark;
		if (imsak - saat > 0) {
			fark = imsak - saat;
		} else {
			// Once passed, the next one is on the following day: imsak 5.00, imyarin -0.02 and
			// saat 22.5 give 5 - 22.5 + 24 - 0.02 = 6.48 hours.
			fark = imsak - saat + 24 + imyarin;
		}
		// A gap of exactly zero is skipped, so a time equal to the current minute does not count
		// as upcoming; the same test repeats for each of the six times.
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}
		if (gunes - saat > 0) {
			fark = gunes - saat;
		} else {
			fark = gunes - saat + 24 + guyarin;
		}
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}
		if (ogle - saat > 0) {
			fark = ogle - saat;
		} else {
			fark = ogle - saat + 24 + oyarin;
		}
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}
		if (ikindi - saat > 0) {
			fark = ikindi - saat;
		} else {
			fark = ikindi - saat + 24 + iyarin;
		}
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}
		if (aksam - saat > 0) {
			fark = aksam - saat;
		} else {
			fark = aksam - saat + 24 + ayarin;
		}
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}
		if (yatsi - saat > 0) {
			fark = yatsi - saat;
		} else {
			fark = yatsi - saat + 24 + yyarin;
		}
		if (fark < kalanSure && fark > 0.0) {
			kalanSure = fark;
		}

		// Each widget gets the theme, times and text applied
		for (int appWidgetId : appWidgetIds) {

			// Theme names are compared exactly; any value matching none of them, including the
			// default Beyaz, falls to the last branch.
			if (prfITheme.equals("Siyah")) {
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle_black);
				views.setTextColor(R.id.hwtView, 0xffb0b0b0);
				views.setTextColor(R.id.hwtHicriTarih, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsak, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsakSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunes, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunesSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgle, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgleSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksam, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksamSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarm, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarmSaat, 0xffb0b0b0);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						0xffb0b0b0);
			} else if (prfITheme.equals("Kırmızı")) {
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle_red);
				views.setTextColor(R.id.hwtView, 0xffb0b0b0);
				views.setTextColor(R.id.hwtHicriTarih, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsak, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsakSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunes, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunesSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgle, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgleSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksam, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksamSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarm, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarmSaat, 0xffb0b0b0);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						0xffb0b0b0);
			} else if (prfITheme.equals("Yeşil")) {
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle_green);
				views.setTextColor(R.id.hwtView, 0xffb0b0b0);
				views.setTextColor(R.id.hwtHicriTarih, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsak, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsakSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunes, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunesSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgle, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgleSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksam, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksamSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarm, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarmSaat, 0xffb0b0b0);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						0xffb0b0b0);
			} else if (prfITheme.equals("Mavi")) {
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle_blue);
				views.setTextColor(R.id.hwtView, 0xffb0b0b0);
				views.setTextColor(R.id.hwtHicriTarih, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsak, 0xffb0b0b0);
				views.setTextColor(R.id.hwtImsakSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunes, 0xffb0b0b0);
				views.setTextColor(R.id.hwtGunesSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgle, 0xffb0b0b0);
				views.setTextColor(R.id.hwtOgleSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtIkindiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksam, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAksamSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsi, 0xffb0b0b0);
				views.setTextColor(R.id.hwtYatsiSaat, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarm, 0xffb0b0b0);
				views.setTextColor(R.id.hwtAlarmSaat, 0xffb0b0b0);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						0xffb0b0b0);
			} else if (prfITheme.equals("Şeffaf")) {
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle_seffaf);
				// The see-through background gets white text and divider, while the final branch
				// uses black on the plain rectangle.
				views.setTextColor(R.id.hwtView, Color.WHITE);
				views.setTextColor(R.id.hwtHicriTarih, Color.WHITE);
				views.setTextColor(R.id.hwtImsak, Color.WHITE);
				views.setTextColor(R.id.hwtImsakSaat, Color.WHITE);
				views.setTextColor(R.id.hwtGunes, Color.WHITE);
				views.setTextColor(R.id.hwtGunesSaat, Color.WHITE);
				views.setTextColor(R.id.hwtOgle, Color.WHITE);
				views.setTextColor(R.id.hwtOgleSaat, Color.WHITE);
				views.setTextColor(R.id.hwtIkindi, Color.WHITE);
				views.setTextColor(R.id.hwtIkindiSaat, Color.WHITE);
				views.setTextColor(R.id.hwtAksam, Color.WHITE);
				views.setTextColor(R.id.hwtAksamSaat, Color.WHITE);
				views.setTextColor(R.id.hwtYatsi, Color.WHITE);
				views.setTextColor(R.id.hwtYatsiSaat, Color.WHITE);
				views.setTextColor(R.id.hwtAlarm, Color.WHITE);
				views.setTextColor(R.id.hwtAlarmSaat, Color.WHITE);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						Color.WHITE);
			} else { // Beyaz
				views.setInt(R.id.hwtLayout_main, "setBackgroundResource",
						R.drawable.rectangle);
				views.setTextColor(R.id.hwtView, Color.BLACK);
				views.setTextColor(R.id.hwtHicriTarih, Color.BLACK);
				views.setTextColor(R.id.hwtImsak, Color.BLACK);
				views.setTextColor(R.id.hwtImsakSaat, Color.BLACK);
				views.setTextColor(R.id.hwtGunes, Color.BLACK);
				views.setTextColor(R.id.hwtGunesSaat, Color.BLACK);
				views.setTextColor(R.id.hwtOgle, Color.BLACK);
				views.setTextColor(R.id.hwtOgleSaat, Color.BLACK);
				views.setTextColor(R.id.hwtIkindi, Color.BLACK);
				views.setTextColor(R.id.hwtIkindiSaat, Color.BLACK);
				views.setTextColor(R.id.hwtAksam, Color.BLACK);
				views.setTextColor(R.id.hwtAksamSaat, Color.BLACK);
				views.setTextColor(R.id.hwtYatsi, Color.BLACK);
				views.setTextColor(R.id.hwtYatsiSaat, Color.BLACK);
				views.setTextColor(R.id.hwtAlarm, Color.BLACK);
				views.setTextColor(R.id.hwtAlarmSaat, Color.BLACK);
				views.setInt(R.id.lyhwtLayout_ayrac, "setBackgroundColor",
						Color.BLACK);

			}

			// Highlight the correspondent prayer time
			String PtNow = "0";
			// The imsak label applies only within the hour before imsak and after 01:00, e.g. with
			// imsak 5.00 the time 4.2 matches but 3.5 does not; between gunes and ogle no branch
			// matches, PtNow stays "0" and nothing is highlighted.
			if (saat < imsak && saat >= imsak - 1 && saat > 1) {
				PtNow = (String) context.getText(R.string.str_Imsak);
			} else if (saat >= imsak && saat < gunes) {
				PtNow = (String) context.getText(R.string.str_Gunes);
			} else if (saat >= ogle && saat < ikindi) {
				PtNow = (String) context.getText(R.string.str_Ogle);
			} else if (saat >= ikindi && saat < aksam) {
				PtNow = (String) context.getText(R.string.str_Ikindi);
			} else if (saat >= aksam && saat < yatsi) {
				PtNow = (String) context.getText(R.string.str_Aksam);
			} else if (saat >= yatsi) {
				PtNow = (String) context.getText(R.string.str_Yatsi);
			}

			// Labels are compared as strings rather than by index; the yatsi branch additionally
			// needs an hour past 12.
			if (PtNow.equals(context.getText(R.string.str_Ogle))) {
				views.setTextColor(R.id.hwtOgle, 0xff70d070);
				views.setTextColor(R.id.hwtOgleSaat, 0xff70d070);
			} else if (PtNow.equals(context.getText(R.string.str_Gunes))) {
				views.setTextColor(R.id.hwtGunes, 0xff70d070);
				views.setTextColor(R.id.hwtGunesSaat, 0xff70d070);
			} else if (PtNow.equals(context.getText(R.string.str_Ikindi))) {
				views.setTextColor(R.id.hwtIkindi, 0xff70d070);
				views.setTextColor(R.id.hwtIkindiSaat, 0xff70d070);
			} else if (PtNow.equals(context.getText(R.string.str_Aksam))) {
				views.setTextColor(R.id.hwtAksam, 0xff70d070);
				views.setTextColor(R.id.hwtAksamSaat, 0xff70d070);
			} else if (PtNow.equals(context.getText(R.string.str_Yatsi))
					&& cal.get(Calendar.HOUR_OF_DAY) > 12) {
				views.setTextColor(R.id.hwtYatsi, 0xff70d070);
				views.setTextColor(R.id.hwtYatsiSaat, 0xff70d070);
			} else if (PtNow.equals(context.getText(R.string.str_Imsak))) {
				views.setTextColor(R.id.hwtImsak, 0xff70d070);
				views.setTextColor(R.id.hwtImsakSaat, 0xff70d070);
			}

			double t1 = rnd.nextDouble();

			// Text is redrawn only when change_widget_text is set: about 60% of draws pick from
			// ayetler and the rest from hadisler, and (int)(t * length) stays in 0..length-1
			// because t is below 1; with several widgets each pass draws again and the last choice
			// is what remains stored.
			if (change_widget_text) {
				if (t1 < 0.6) {
					rnd.setSeed(rnd.nextLong());
					double t = rnd.nextDouble();
					editor.putString("hwYaziTuru", "Ayet");
					editor.putInt("hwPos", (int) (t * ayetler.length));
					// commit writes synchronously, so the reads of hwYaziTuru and hwPos further
					// down already see this choice.
					editor.commit();
				} else {
					double t = rnd.nextDouble();
					editor.putString("hwYaziTuru", "Hadis");
					editor.putInt("hwPos", (int) (t * hadisler.length));
					editor.commit();
				}
			}

			// Dini günleri alıyor. Widget'ı güncelliyor
			DiniTakvim dt = new DiniTakvim(context, 0);
			String hicriTarih = dt.diniGun();
			String baslik = dt.mubarekGun();

			// A non-null mubarekGun result becomes the title and turns title and date green;
			// otherwise the title is the stored city, or Otm. when the city equals the str_Network
			// label.
			if (baslik != null) {
				views.setTextColor(R.id.hwtHicriTarih, 0xff70d070);
				views.setTextColor(R.id.hwtView, 0xff70d070);
			} else if (konumIl.equals(context.getText(R.string.str_Network))) {
				baslik = "Otm.";
			} else {
				baslik = konumIl;
			}

			// preparing description for the app widget component
			views.setTextViewText(R.id.hwtView, baslik);
			views.setTextViewText(R.id.hwtHicriTarih, hicriTarih);
			views.setTextViewText(R.id.hwtImsakSaat, ConvertTime(imsak));
			views.setTextViewText(R.id.hwtGunesSaat, ConvertTime(gunes));
			views.setTextViewText(R.id.hwtOgleSaat, ConvertTime(ogle));
			views.setTextViewText(R.id.hwtIkindiSaat, ConvertTime(ikindi));
			views.setTextViewText(R.id.hwtAksamSaat, ConvertTime(aksam));
			views.setTextViewText(R.id.hwtYatsiSaat, ConvertTime(yatsi));
			views.setTextViewText(R.id.hwtAlarm, context.getText(R.string.str_KSure));
			// The time left uses the same HH:MM format, so with the 10000 placeholder it reads
			// 10000:00.
			views.setTextViewText(R.id.hwtAlarmSaat, ConvertTime(kalanSure));

			float prfFontSize = settings.getInt("prfFontSize", 10);
			// Stored value s maps to 10 + s/2 dip: the default 10 gives 15, 0 gives 10 and 20
			// gives 20.
			prfFontSize = 10 + prfFontSize / 2.0f;

			views.setTextViewTextSize(R.id.hwtHicriTarih,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtView,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtImsak,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtGunes,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtOgle, TypedValue.COMPLEX_UNIT_DIP,
					prfFontSize);
			views.setTextViewTextSize(R.id.hwtIkindi,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtAksam,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtYatsi,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtImsakSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtGunesSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtOgleSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtIkindiSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtAksamSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtYatsiSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);
			views.setTextViewTextSize(R.id.hwtAlarm, TypedValue.COMPLEX_UNIT_DIP,
					prfFontSize);
			views.setTextViewTextSize(R.id.hwtAlarmSaat,
					TypedValue.COMPLEX_UNIT_DIP, prfFontSize);

			// kalanSure is in hours and prfKalanSure in minutes: with 45 the threshold is 0.75 h,
			// so 30 minutes left (0.5) turns the countdown red.
			if ((kalanSure <= prfKalanSure / 60.0)) { // Kaç dakika kala alarm
				views.setTextColor(R.id.hwtAlarm, 0xffff5050);
				views.setTextColor(R.id.hwtAlarmSaat, 0xffff5050);
			}

			// Get the Text that should be shown at the Widget
			String widgetText = "";
			String widgetHeading = "";
			// Reads back the stored choice; a hwYaziTuru matching neither value leaves text and
			// heading empty.
			int pos = settings.getInt("hwPos", 0);
			if (settings.getString("hwYaziTuru", "Ayet").equals("Ayet")) {
				widgetText = ayetler[pos];
				widgetHeading = "Bir Ayet";
			} else if (settings.getString("hwYaziTuru", "Ayet").equals("Hadis")) {
				widgetText = hadisler[pos];
				widgetHeading = "Bir Hadis";
			}

			// Sends the text to another application (SMS, eMail, Facebook
			// etc.)
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, widgetText);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, widgetHeading);
			// The widget's id as request code gives each widget its own share intent;
			// FLAG_CANCEL_CURRENT makes each update carry the current text.
			PendingIntent sharePendingIntent = PendingIntent.getActivity(
					context, appWidgetId,
					Intent.createChooser(sharingIntent, "Paylaş..."),
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.imHibritWidgetGonder,
					sharePendingIntent);

			if (change_widget_text || refresh_widgets) {
				// Only attached when text changed or refresh_widgets is set; otherwise the list
				// keeps its previous adapter.
				Intent intent = new Intent(context, WidgetListViewUpdate.class);

				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);

				// Add the Widget String
				intent.putExtra("message", widgetText);

				intent.putExtra("id", rnd.nextLong());
				// The random id plus the intent's own URI as data make each intent distinct under
				// Intent.filterEquals, which ignores extras, so the launcher builds a fresh
				// adapter with the new message instead of reusing a cached one.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(R.id.lvhwtYazi, intent);

				views.setEmptyView(R.id.lvhwtYazi, R.id.empty_view);
			}

			appWidgetManager.updateAppWidget(appWidgetId, views);

			// The title carries over as the city for the next widget in the array, so later passes
			// compare against this title rather than the stored il value.
			konumIl = baslik;
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}


	/**
	 * Splits decimal hours into whole hours and rounded minutes, each padded to two digits: 13.25
	 * gives 13:15, and 5.9999 rounds to 60 minutes, which carries to 06:00; hours are not wrapped
	 * at 24.
	 */
	public String ConvertTime(double value) {
		
		int floor = (int) Math.floor(value);
		int mod = (int) Math.round((value - Math.floor(value))*60.0);
		
		if (mod == 60) {
			floor += 1;
			mod = 0;
		}
		String s = String.valueOf(floor);
		String ss = String.valueOf(mod);
		if (s.length() < 2) s = "0" + s;
		if (ss.length() < 2) ss = "0" + ss;
		
		
		return s + ":" + ss;
	}	
	
}
