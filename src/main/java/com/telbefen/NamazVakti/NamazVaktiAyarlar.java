/*
 * Settings screen, shown by NamazVaktiActivity in its lyAyarlar container. It lists both preference
 * files and writes to the default SharedPreferences that the rest of the app reads; the city list
 * takes its names from R.array.iller.
 */
package com.telbefen.NamazVakti;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

public class NamazVaktiAyarlar extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.ayarlar);
        addPreferencesFromResource(R.xml.vakit_ayarlar);

        // Entries are "name,lat,lon"; the stored value is the name, as NamazVaktiActivity matches it.
        String[] iller = getResources().getStringArray(R.array.iller);
        String[] adlar = new String[iller.length];
        for (int i = 0; i < iller.length; i++) adlar[i] = iller[i].split(",")[0];
        ListPreference ilSecimi = findPreference("prfIlSecimi");
        ilSecimi.setEntries(adlar);
        ilSecimi.setEntryValues(adlar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container lies over the main screen, which must not show through.
        view.setBackgroundColor(Color.BLACK);
    }
}
