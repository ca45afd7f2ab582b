package com.telbefen.NamazVakti;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.util.Calendar;
import java.util.TimeZone;

import org.mockito.MockedStatic;

/**
 * Test helper: sets the device clock. The device stands in İstanbul, and Calendar.getInstance(),
 * through which the app reads the time, answers the given moment until close().
 */
final class Saat implements AutoCloseable {
    private final MockedStatic<Calendar> takvim;

    /** saat is the hour of the day, decimal: 13.5 is 13:30. */
    Saat(int yil, int ay, int gun, double saat) {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        Calendar an = Calendar.getInstance();
        an.clear();
        an.set(yil, ay - 1, gun);
        an.add(Calendar.SECOND, (int) Math.round(saat * 3600));
        takvim = mockStatic(Calendar.class, CALLS_REAL_METHODS);
        takvim.when(Calendar::getInstance).thenAnswer(i -> an.clone());
    }

    @Override
    public void close() {
        if (!takvim.isClosed()) takvim.close();
    }
}
