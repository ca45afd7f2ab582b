/*
 * About screen, put over the whole content by NamazVaktiActivity: the app's name and version.
 */
package com.telbefen.NamazVakti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NamazVaktiHakkinda extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.hakkinda, container, false);
        view.setText(getString(R.string.app_name) + "\nSürüm " + BuildConfig.VERSION_NAME);
        return view;
    }
}
