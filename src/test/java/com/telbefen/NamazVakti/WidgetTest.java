/*
 * Robolectric tests that place each home-screen widget provider at a fixed hour on 18 December
 * 2026, read back the rendered text, colours and bitmap sizes, and simulate taps to see which
 * activity or service starts. Every test assigns saat, either through yerlestir or directly,
 * because saatiBirak closes it after each test and would throw on null otherwise. Default
 * preferences are loaded before each test, and tests write theme or verse-list keys before the
 * widget reads them.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
    /**
     * The fixed clock for the current test, created before any widget is built so providers see
     * the chosen time.
     */
    private Saat saat;

    @Before
    public void ayarlar() {
        PreferenceManager.setDefaultValues(app, R.xml.ayarlar, false);
        // readAgain is true here because the first call has already marked defaults as applied;
        // neither call overwrites values already stored.
        PreferenceManager.setDefaultValues(app, R.xml.vakit_ayarlar, true);
    }

    @After
    public void saatiBirak() {
        saat.close();
    }

    /** Places the widget at that hour of Friday 18.12.2026 and returns its view. */
    private View yerlestir(double saatKac, Class<? extends AppWidgetProvider> saglayici, int yerlesim) {
        // The clock must exist before createWidget, which runs the provider's update and so reads
        // the time at that moment.
        saat = new Saat(2026, 12, 18, saatKac);
        // getViewFor inflates the RemoteViews the provider pushed for the new widget id.
        return shadowOf(awm).getViewFor(shadowOf(awm).createWidget(saglayici, yerlesim));
    }

    private static TextView yazi(View kok, int id) {
        return kok.findViewById(id);
    }

    /** The component of the activity that a tap on the view starts. */
    private Intent dokun(View kok, int id) {
        kok.findViewById(id).performClick();
        // Pops the next queued activity start, so each tap is checked against only the intent it
        // produced; null if nothing started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void standartWidgetVakitleriVeGecerliVaktiTemaRengiyleGosterir() {
        // Committed before placement so the provider picks up the theme when it first draws.
        prefs.edit().putString("prfITemaSecimi", "Siyah").commit();
        View v = yerlestir(14, WidgetAction.class, R.layout.widget_layout);
        assertEquals("06:44", yazi(v, R.id.wtImsakSaat).getText().toString());
        assertEquals("19:11", yazi(v, R.id.wtYatsiSaat).getText().toString());
        assertEquals("9 Recep 1448", yazi(v, R.id.wtView).getText().toString());
        // At 14:00 the next time is 15:20, so 15:20 minus 14:00 gives the 01:20 remaining.
        assertEquals("01:20", yazi(v, R.id.wtAlarmSaat).getText().toString());
        // Öğle is current at 14:00, between 13:01 and 15:20, so it alone gets the highlight colour
        // while the others stay grey.
        assertEquals(0xff70d070, yazi(v, R.id.wtOgleSaat).getCurrentTextColor());
        assertEquals(0xffb0b0b0, yazi(v, R.id.wtImsakSaat).getCurrentTextColor());
        assertEquals(NamazVaktiActivity.class.getName(), dokun(v, R.id.linearLayout8).getComponent().getClassName());
    }

    @Test
    public void kucukWidgetSiradakiVakitVeKalanSure() {
        View v = yerlestir(12.5, WidgetKucukAction.class, R.layout.kucuk_widget_layout);
        assertEquals("13:01", yazi(v, R.id.kwtSaat).getText().toString());
        // 12.5 places the clock at 12:30, and 13:01 minus 12:30 gives 00:31.
        assertEquals("00:31", yazi(v, R.id.kwtVakit).getText().toString());
        assertEquals(0xFFFF5050, yazi(v, R.id.kwtVakit).getCurrentTextColor());
        assertEquals(NamazVaktiActivity.class.getName(), dokun(v, R.id.lyIconWidget).getComponent().getClassName());
    }

    /** Refreshes a widget with a verse or hadith list and checks that its share button carries the new text. */
    private void yaziYenilenirPaylasilir(View v, int yenile, int paylas, String tur, String sira, Class<?> yenileyici) {
        // Seeds the list type and index; after the refresh both are read back rather than assumed,
        // so the check holds whatever entry the service picks.
        prefs.edit().putString(tur, "Hadis").putInt(sira, 99).commit();
        v.findViewById(yenile).performClick();
        Intent yenilemeServisi = shadowOf(app).getNextStartedService();
        assertEquals(yenileyici.getName(), yenilemeServisi.getComponent().getClassName());
        // The raw Class cast satisfies buildService's Service bound; startCommand runs the refresh
        // with flags 0 and start id 1.
        Robolectric.buildService((Class) yenileyici, yenilemeServisi).create().startCommand(0, 1);
        // The type is read after the service ran, since it may have switched between Ayet and the
        // hadith list.
        String[] yazilar = app.getResources().getStringArray(prefs.getString(tur, "").equals("Ayet") ? R.array.ayetler : R.array.hadisler);
        String secilen = yazilar[prefs.getInt(sira, 99)];
        // Default true makes a missing key fail, so the service must have written false.
        assertFalse(prefs.getBoolean("change_widget_text", true));

        Intent secici = dokun(v, paylas);
        // The share tap starts a chooser, and the actual send intent rides inside it as
        // EXTRA_INTENT.
        Intent gonder = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, gonder.getAction());
        assertEquals(secilen, gonder.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buyukWidgetVakitlerYazisiVeYenileme() {
        View v = yerlestir(12, WidgetBuyukAction.class, R.layout.buyuk_widget_layout);
        // At 12:00 the next time is 13:01, so the last token shows 01:01 remaining.
        assertEquals("06:44 08:24 13:01 15:20 17:37 19:11 K01:01", yazi(v, R.id.bwtVakitler).getText().toString());
        assertEquals("9 Recep 1448", yazi(v, R.id.bwtHicriTarih).getText().toString());
        // Before any refresh the title line shows the city name.
        assertEquals("İstanbul", yazi(v, R.id.bwtAyetBaslik).getText().toString());
        yaziYenilenirPaylasilir(v, R.id.imbwtRefresh, R.id.imBuyukWidgetGonder, "bwtYaziTuru", "bwtPos", WidgetBuyukUpdate.class);
    }

    @Test
    public void hibritWidgetVakitlerVeYenileme() {
        View v = yerlestir(12, WidgetHibritAction.class, R.layout.hibrit_widget_layout);
        assertEquals("13:01", yazi(v, R.id.hwtOgleSaat).getText().toString());
        assertEquals("01:01", yazi(v, R.id.hwtAlarmSaat).getText().toString());
        assertEquals("9 Recep 1448", yazi(v, R.id.hwtHicriTarih).getText().toString());
        yaziYenilenirPaylasilir(v, R.id.imhwtRefresh, R.id.imHibritWidgetGonder, "hwYaziTuru", "hwPos", WidgetHibritUpdate.class);
    }

    @Test
    public void tamSayfaWidgetVakitlerVeYenileme() {
        View v = yerlestir(12, WidgetTamSayfaAction.class, R.layout.tam_sayfa_widget_layout);
        // Only containment is checked, so the rest of this text may change freely.
        assertTrue(yazi(v, R.id.tswtVakitler).getText().toString().contains("13:01"));
        assertEquals("9 Recep 1448", yazi(v, R.id.tswtHicriTakvim).getText().toString());
        yaziYenilenirPaylasilir(v, R.id.imtswtRefresh, R.id.imTamSayfaGonder, "tswYaziTuru", "tswPos", WidgetTamSayfaUpdate.class);
    }

    @Test
    public void birlikteYenilenenWidgetlarinPaylasDugmeleriCalisir() {
        saat = new Saat(2026, 12, 18, 12);
        // Two widgets of one provider share one update pass; only the first one's share button is
        // tapped.
        int[] ids = shadowOf(awm).createWidgets(WidgetHibritAction.class, R.layout.hibrit_widget_layout, 2);
        assertNotNull(dokun(shadowOf(awm).getViewFor(ids[0]), R.id.imHibritWidgetGonder));
        ids = shadowOf(awm).createWidgets(WidgetTamSayfaAction.class, R.layout.tam_sayfa_widget_layout, 2);
        assertNotNull(dokun(shadowOf(awm).getViewFor(ids[0]), R.id.imTamSayfaGonder));
    }

    @Test
    public void listeSatiriGelenYaziyiGosterir() {
        saat = new Saat(2026, 12, 18, 12);
        WidgetListViewUpdate servis = Robolectric.setupService(WidgetListViewUpdate.class);
        // The message extra becomes the factory's only row, hence a count of 1.
        RemoteViewsService.RemoteViewsFactory satirlar = servis.onGetViewFactory(new Intent().putExtra("message", "Temizlik imanın yarısıdır."));
        assertEquals(1, satirlar.getCount());
        // apply inflates the row's RemoteViews into a real view, with the FrameLayout as parent.
        View satir = satirlar.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Temizlik imanın yarısıdır.", yazi(satir, R.id.widgetListItem).getText().toString());
    }

    @Test
    public void ayWidgetiSiradakiVaktiVeAyResminiGosterir() {
        View v = yerlestir(14, WidgetMoonAction.class, R.layout.moon_widget_layout);
        assertEquals("15:20", yazi(v, R.id.mwtSonrakiVakit).getText().toString());
        assertEquals("01:20", yazi(v, R.id.mwtKalanSure).getText().toString());
        assertEquals("Öğle Vakti", yazi(v, R.id.mwtVakitAdi).getText().toString());
        // The moon image is checked only by its bitmap width, proving it was drawn rather than
        // left empty.
        assertEquals(200, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imMoonWidget)).getDrawable()).getBitmap().getWidth());
        assertEquals(NamazVaktiActivity.class.getName(), dokun(v, R.id.lyMoonWidget).getComponent().getClassName());
    }

    @Test
    public void pusulaWidgetiResimCizerDokununcaYalnizPusulayiAcar() {
        View v = yerlestir(12, WidgetPusulaAction.class, R.layout.pusula_widget_layout);
        assertEquals("13:01", yazi(v, R.id.pwtSonrakiVakit).getText().toString());
        assertEquals(400, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imPusulaWidget)).getDrawable()).getBitmap().getWidth());
        Intent acilan = dokun(v, R.id.lyPusulaWidget);
        // The compass tap must carry the "pusula" action and a true "pusula" extra so the activity
        // opens only the compass.
        assertEquals("pusula", acilan.getAction());
        assertTrue(acilan.getBooleanExtra("pusula", false));
    }
}
