/*
 * Builds the screen's preference list from the podcast_preferences XML resource when the fragment
 * is created, adding no preferences in code.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The preference list shown by PodcastPreferences.
 */
public class PodcastPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }
}
