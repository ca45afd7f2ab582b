/*
 * Drives the compass screen NamazVaktiPusula through the main activity. pusulaAc fixes the clock
 * at a chosen hour of 18.12.2026, opens the activity, clicks the compass menu item, drains the
 * looper and returns the fragment's view from android.R.id.content. The tests read its labels and
 * rotate the dial with fake accelerometer and magnetic sensors. They also open the compass from a
 * launch intent and show the astronomy dialog. Every test sets saat, either through pusulaAc or
 * directly, because @After closes it without a null check.
 */
package com.telbefen.NamazVakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NamazVaktiPusulaTest {
    private Saat saat;
    private NamazVaktiActivity a;

    @After
    public void saatiBirak() {
        saat.close();
    }

    /** Opens the compass from the main screen's menu at that hour of 18.12.2026. */
    private View pusulaAc(double saatKac) {
        saat = new Saat(2026, 12, 18, saatKac);
        a = Robolectric.buildActivity(NamazVaktiActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.pusula);
        shadowOf(Looper.getMainLooper()).idle();
        // The compass fragment sits in the window's content root, not in a layout of its own.
        return ((NamazVaktiPusula) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).getView();
    }

    private static String yazi(View kok, int id) {
        return ((TextView) kok.findViewById(id)).getText().toString();
    }

    @Test
    public void pusulaAcilarVeGunSureleriniGosterir() {
        View v = pusulaAc(12);
        // The same qibla angle that the calculation test expects for İstanbul, formatted to one
        // decimal.
        assertEquals("151.6", yazi(v, R.id.twKibleAcisiDeger));
        double gunesAcisi = Double.parseDouble(yazi(v, R.id.twGunesAcisiDeger));
        // At noon the sun's angle must fall between 150 and 180 degrees.
        assertTrue(gunesAcisi > 150 && gunesAcisi < 180);
        // Day and night lengths add up to a full day: 09:14 + 14:46 = 24:00.
        assertEquals("09:14", yazi(v, R.id.twGunduzSuresiSaat));
        assertEquals("14:46", yazi(v, R.id.twGeceSuresiSaat));
        // The change in day length is shown as a minus sign, digits and "sn".
        assertTrue(yazi(v, R.id.twGunKisalmasiSaat).matches("-\\d+sn"));
        // The dial bitmap is drawn as wide as the screen in pixels.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imPusula)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void gecePusulasiGunesAcisiniGizler() {
        View v = pusulaAc(22);
        // At 22:00 the sun angle is shown as "-".
        assertEquals("-", yazi(v, R.id.twGunesAcisiDeger));
    }

    @Test
    public void dokunmaManyetikPusulayiAcarSensorlerKadraniDondurur() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before the screen opens, so getDefaultSensor finds them for
        // the compass and for olay.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        View v = pusulaAc(12);
        ImageView pusula = v.findViewById(R.id.imPusula);
        pusula.performClick();
        assertEquals("Manyetik pusula açıldı", ShadowToast.getTextOfLatestToast());
        // Lets the work posted by the click run for a second before any sensor events are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Lying flat, the top edge toward magnetic east.
        shadowOf(sm).sendSensorEventToListeners(olay(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        // Flat on its back, with gravity along +z and the field's horizontal part along -x,
        // magnetic north is to the device's left, so its +y top edge points to azimuth 90.
        shadowOf(sm).sendSensorEventToListeners(olay(sm, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40));
        assertEquals("90.0", yazi(v, R.id.twKuzeyAcisiDeger));
        // A reading starts a RotateAnimation on the dial.
        assertTrue(pusula.getAnimation() instanceof RotateAnimation);

        pusula.performClick();
        assertEquals("Manyetik pusula kapatıldı", ShadowToast.getTextOfLatestToast());
        // Closing the magnetic compass resets the north angle to "0.0".
        assertEquals("0.0", yazi(v, R.id.twKuzeyAcisiDeger));
    }

    private static SensorEvent olay(SensorManager sm, int tur, float x, float y, float z) {
        // Builds an event for the default sensor of that type with the values x, y and z.
        return SensorEventBuilder.newBuilder(sm.getDefaultSensor(tur), new float[]{x, y, z}).build();
    }

    @Test
    public void yalnizPusulaBaslangiciGeriTusundaGoreviKapatir() {
        // This test sets the clock itself because it does not go through pusulaAc.
        saat = new Saat(2026, 12, 18, 12);
        // An intent with action "pusula" and a true "pusula" extra, which opens the compass
        // directly instead of the main screen.
        Intent widgettenGelen = new Intent(RuntimeEnvironment.getApplication(), NamazVaktiActivity.class)
                .setAction("pusula").putExtra("pusula", true);
        a = Robolectric.buildActivity(NamazVaktiActivity.class, widgettenGelen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof NamazVaktiPusula);
        a.onBackPressed();
        // When the compass was the starting screen, back finishes the activity instead of
        // returning to the main screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void astronomiDiyalogunuVeAyResminiGosterir() {
        pusulaAc(12);
        // The astronomy item is clicked on the activity's menu while the compass is shown.
        shadowOf(a).clickMenuItem(R.id.astroBilgi);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView();
        // Sunrise and sunset for İstanbul at 12:00 on 18 December.
        assertEquals("08:24", yazi(v, R.id.tSunRiseValue));
        assertEquals("17:37", yazi(v, R.id.tSunSetValue));
        assertEquals("8.5 gün", yazi(v, R.id.tMoonAgeValue));
        double aydinlik = Double.parseDouble(yazi(v, R.id.tMoonFracIllValue));
        // The lit fraction is a percentage, expected between 50 and 70.
        assertTrue(aydinlik > 50 && aydinlik < 70);
        assertTrue(yazi(v, R.id.tGunesAltValue).endsWith("°"));
        // The moon picture is drawn as a 200-pixel-wide bitmap.
        assertEquals(200, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imAy)).getDrawable()).getBitmap().getWidth());
    }
}
