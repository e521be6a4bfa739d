/*
 * Starts the preferences screen and checks its action bar title, the default value of the play
 * mode list, and that Up finishes the activity. The second test shows that getPlayerType reads the
 * same DEFAULT_PLAY_MODE key from the default shared preferences and maps its string to a
 * PlayerType.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void opensWithTitleAndPlayModeAndUpCloses() {
        // setup() runs the activity through create, start and resume, so the fragment is attached
        // before it is looked up.
        ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
        PodcastPreferences screen = controller.get();
        assertEquals("Preferences", screen.getActionBar().getTitle());
        PodcastPreferencesFragment fragment = (PodcastPreferencesFragment)
                screen.getFragmentManager().findFragmentById(R.id.podcast_pref_content);
        ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
        // Nothing is stored yet, so this is the list's default value.
        assertEquals("STREAM", mode.getValue());

        // android.R.id.home is the item id the action bar sends for Up.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playerTypeIsTheStoredMode() {
        Application app = RuntimeEnvironment.getApplication();
        // With no stored value the result is STREAM; commit writes synchronously, so the next read
        // sees "CACHE".
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayerType(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "CACHE").commit();
        assertEquals(PlayerType.CACHE, PodcastPreferences.getPlayerType(app));
    }
}
