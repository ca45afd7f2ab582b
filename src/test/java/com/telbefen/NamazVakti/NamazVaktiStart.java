package com.telbefen.NamazVakti;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.TimeZone;

/**
 * The start (README): Robolectric stands in for Android and takes NamazVaktiActivity through
 * create, start and resume with the app's own manifest and resources, as the launcher does. It
 * prints what the main screen shows and writes the screen's picture to target/namaz-vakti.png.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class NamazVaktiStart {

    @Test
    public void baslat() throws Exception {
        // The device stands in İstanbul, the app's default city.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        NamazVaktiActivity a = Robolectric.buildActivity(NamazVaktiActivity.class).create().start().resume().visible().get();

        System.out.println(satir(a, R.id.tIl) + "\n" + satir(a, R.id.tSaat) + "\n" + satir(a, R.id.tAciklama));
        int[][] satirlar = {{R.id.tImsak, R.id.tImsakSaat}, {R.id.tGunes, R.id.tGunesSaat}, {R.id.tOgle, R.id.tOgleSaat},
                {R.id.tIkindi, R.id.tIkindiSaat}, {R.id.tAksam, R.id.tAksamSaat}, {R.id.tYatsi, R.id.tYatsiSaat},
                {R.id.tKible, R.id.tKibleSaat}, {R.id.tKalanSure, R.id.tKalanSureSaat}};
        for (int[] s : satirlar) System.out.println(String.format("%-12s %s", satir(a, s[0]), satir(a, s[1])));

        View ekran = a.getWindow().getDecorView();
        Bitmap resim = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        ekran.draw(new Canvas(resim));
        try (FileOutputStream dosya = new FileOutputStream("target/namaz-vakti.png")) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, dosya);
        }
        System.out.println("Ekran resmi: target/namaz-vakti.png");
    }

    private static String satir(NamazVaktiActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
