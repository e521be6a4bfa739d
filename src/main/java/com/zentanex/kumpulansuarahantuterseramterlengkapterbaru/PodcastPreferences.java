/*
 * Activity that shows PodcastPreferencesFragment under a toolbar action bar whose up button closes
 * the screen. getPlayerType reads the chosen play mode from default shared preferences. The mode
 * is kept under DEFAULT_PLAY_MODE as a PlayerType constant name, and STREAM is used when nothing
 * is stored. The ad helper is paused each time the activity stops.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The Preferences/Options menu activity
 */
public class PodcastPreferences extends AppCompatActivity {

    protected Toolbar toolbar;

    public static PlayerType getPlayerType(Context context) {

        PlayerType playType = PlayerType.STREAM;      //streaming by default...
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (mySharedPreferences != null) {
            String strMode = mySharedPreferences.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name());

            // valueOf throws IllegalArgumentException unless the stored text exactly matches a
            // PlayerType constant name, so only such names may be saved under this key.
            playType = PlayerType.valueOf(strMode);
        }

        return playType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_preferences_layout);

        getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; without it the action bar comes from the theme or
        // is null, and both cases are handled below.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.show();

            actionBar.setDisplayShowCustomEnabled(false);

            actionBar.setHomeButtonEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(R.string.options_menu_preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes this activity; the item still goes to super, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // AdHelper.pause runs after super.onStop on every stop.
        AdHelper.pause(this);
    }
}
