/*
 * Drives each section's playlist manager service by calling onHandleIntent directly, then checks
 * the broadcast that the action ends with. Actions and broadcasts are named from the package, the
 * section and a verb, and all extras share one prefix, so a single helper can build requests for
 * any section. Each manager class holds the current playlist and status as static state. Tests set
 * that state before an action and read it back afterwards, which is why it is cleared before a
 * LOAD. The sections without their own test are reached by reflection in roundTrip.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Ends in a dot so that section and class names can be appended directly.
     */
    private static final String PACKAGE = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.";
    /**
     * Extra keys are this plus a name; for example, EXTRA + "FILENAME" gives
     * "...PlaylistManager.extra.FILENAME".
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * For example, section "Audio126905" and action "LOAD" give
     * "...Audio126905.PlaylistManager.action.LOAD". The filename extra is attached even when it is
     * null, as in the CANCEL intents.
     */
    private static Intent intent(String section, String action, String filename) {
        return new Intent(PACKAGE + section + ".PlaylistManager.action." + action)
                .putExtra(EXTRA + "FILENAME", filename);
    }

    /** The section's own empty playlist, as its screen builds it before expanding. */
    private Playlist skeleton(String section) {
        // The builder that takes the application starts with no tracks, and the id follows the
        // "section/playlist" form that the other tests use.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.id = section + "/playlist";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        return builder.build();
    }

    private Intent expandIntent(String filename) {
        // EXPAND carries the section's four parallel resource arrays. With SAVE_AFTER_EXPANDING
        // set, the test expects PLAYLIST_SAVED rather than an expansion broadcast, and it later
        // loads the same file.
        return intent("Audio126905", "EXPAND", filename)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio126905_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio126905_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio126905_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio126905_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * Only the newest broadcast counts, and earlier ones from the same test stay in the list. If
     * nothing was sent, get(-1) throws.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * A null status skips the STATUS extra check; the success broadcasts are checked this way.
     */
    private void assertBroadcast(String section, String action, String status) {
        Intent broadcast = lastBroadcast();
        assertEquals(PACKAGE + section + ".PlaylistManager.broadcast." + action, broadcast.getAction());
        if (status != null) {
            assertEquals(status, broadcast.getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void expandSavesAndLoadReadsTheSameTracks() {
        Audio126905_PlaylistManager.setCurrentPlaylist(skeleton("Audio126905"));
        Audio126905_PlaylistManager manager = Robolectric.buildService(Audio126905_PlaylistManager.class).create().get();
        // Called on the test thread, so the action has finished and broadcast before the next line
        // runs, with no worker thread involved.
        manager.onHandleIntent(expandIntent("Audio126905_playlist.json"));
        assertBroadcast("Audio126905", "PLAYLIST_SAVED", null);
        Playlist expanded = Audio126905_PlaylistManager.getCurrentPlaylist();
        // The section's resource arrays hold two tracks, and the first of them is typed as a
        // bundled asset.
        assertEquals(2, expanded.size());
        assertEquals("Suara Hantu 2", expanded.getItem(1).title);
        assertTrue(expanded.getItem(0).isAsset());
        assertEquals("Audio126905", expanded.folder);

        // Clearing the static playlist first proves that everything checked after LOAD was read
        // back from the saved file.
        Audio126905_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(intent("Audio126905", "LOAD", "Audio126905_playlist.json"));
        assertBroadcast("Audio126905", "PLAYLIST_LOADED", null);
        Playlist loaded = Audio126905_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.id, loaded.id);
        assertEquals("suara_hantu_2.wav", loaded.getItem(1).uri);
        // After a successful load, the status is FRESH and the manager reports no load or
        // expansion in progress.
        assertEquals(PlaylistStatus.FRESH, Audio126905_PlaylistManager.getStatus(app));
        assertFalse(Audio126905_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void loadReportsStaleMissingAndUnnamedFiles() throws Exception {
        Audio126905_PlaylistManager manager = Robolectric.buildService(Audio126905_PlaylistManager.class).create().get();
        Audio126905_PlaylistManager.setCurrentPlaylist(skeleton("Audio126905"));
        manager.onHandleIntent(intent("Audio126905", "SAVE", "old.json"));
        // Moves the file's modification time back two days (2 × 86,400,000 ms), old enough for
        // LOAD to report STALE. assertTrue fails the test if the file system refuses the change.
        assertTrue(new File(app.getFilesDir(), "old.json").setLastModified(System.currentTimeMillis() - 2 * 86400000L));

        manager.onHandleIntent(intent("Audio126905", "LOAD", "old.json"));
        assertBroadcast("Audio126905", "PLAYLIST_NOT_LOADED", "STALE");
        // A name with no file gives NOT_FOUND on PLAYLIST_NOT_LOADED, while an empty name is
        // reported on the ERROR action instead.
        manager.onHandleIntent(intent("Audio126905", "LOAD", "none.json"));
        assertBroadcast("Audio126905", "PLAYLIST_NOT_LOADED", "NOT_FOUND");
        manager.onHandleIntent(intent("Audio126905", "LOAD", ""));
        assertBroadcast("Audio126905", "ERROR", "ERROR_LOADING");

        // A fresh file that exists but does not parse gives ERROR_LOADING on PLAYLIST_NOT_LOADED,
        // not on ERROR as the empty name does.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "bad.json"))) {
            writer.write("not a playlist");
        }
        manager.onHandleIntent(intent("Audio126905", "LOAD", "bad.json"));
        assertBroadcast("Audio126905", "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
    }

    @Test
    public void expandWithoutPlaylistAndSaveWithoutNameAreErrors() {
        Audio126905_PlaylistManager manager = Robolectric.buildService(Audio126905_PlaylistManager.class).create().get();
        // With no current playlist, EXPAND has nothing to expand and ends in ERROR_EXPANDING.
        Audio126905_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(expandIntent("x.json"));
        assertBroadcast("Audio126905", "ERROR", "ERROR_EXPANDING");
        // Saving with an empty filename is an ERROR with ERROR_SAVING, like loading with an empty
        // name.
        manager.onHandleIntent(intent("Audio126905", "SAVE", ""));
        assertBroadcast("Audio126905", "ERROR", "ERROR_SAVING");
    }

    @Test
    public void cancelStopsLoadingAndExpanding() {
        Audio126905_PlaylistManager manager = Robolectric.buildService(Audio126905_PlaylistManager.class).create().get();
        Audio126905_PlaylistManager.setCurrentPlaylist(skeleton("Audio126905"));
        // CANCEL goes through onStartCommand, not onHandleIntent. The test expects it to cancel
        // both the EXPAND and the LOAD handled afterwards.
        manager.onStartCommand(intent("Audio126905", "CANCEL", null), 0, 1);

        manager.onHandleIntent(expandIntent("x.json"));
        assertBroadcast("Audio126905", "ERROR", "CANCELLED_EXPANDING");
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio126905_PlaylistManager.getStatus(app));
        manager.onHandleIntent(intent("Audio126905", "LOAD", "x.json"));
        assertBroadcast("Audio126905", "ERROR", "CANCELLED_LOADING");
        assertNull(Audio126905_PlaylistManager.getCurrentPlaylist().getItem(0));
    }

    /**
     * SAVE then LOAD through the named section's manager gives back its playlist; an EXPAND after a
     * CANCEL then ends in one CANCELLED_EXPANDING broadcast and status.
     */
    private void roundTrip(String section) throws Exception {
        // For example, "Audio126892" gives "...Audio126892_PlaylistManager". setAccessible lets
        // the non-public members be called from here.
        Class<?> type = Class.forName(PACKAGE + section + "_PlaylistManager");
        Method set = type.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        Method get = type.getDeclaredMethod("getCurrentPlaylist");
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        set.setAccessible(true);
        get.setAccessible(true);
        handle.setAccessible(true);
        // asSubclass throws ClassCastException if the class is not an IntentService.
        IntentService manager = Robolectric.buildService(type.asSubclass(IntentService.class)).create().get();
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(section + "/playlist", "Tracks");
        builder.author = "Author";
        builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Playlist saved = builder.addTracks(new String[] {"a.wav", "http://127.0.0.1/b.mp3"},
                new String[] {"A", "B"}, new String[] {"Satu", "Dua"}, new String[] {"asset", "file"}).build();
        set.invoke(null, saved);

        handle.invoke(manager, intent(section, "SAVE", section + ".json"));
        assertBroadcast(section, "PLAYLIST_SAVED", null);
        // Cast to Object so that null is passed as the single argument rather than as a null
        // varargs array.
        set.invoke(null, (Object) null);
        handle.invoke(manager, intent(section, "LOAD", section + ".json"));
        assertBroadcast(section, "PLAYLIST_LOADED", null);
        Playlist loaded = (Playlist) get.invoke(null);
        assertEquals("Author", loaded.author);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertTrue(loaded.getItem(1).isCacheable());
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            AudioItem expected = saved.getItem(i);
            AudioItem actual = loaded.getItem(i);
            assertEquals(expected.uri, actual.uri);
            assertEquals(expected.title, actual.title);
            assertEquals(expected.description, actual.description);
            assertEquals(expected.type, actual.type);
        }

        manager.onStartCommand(intent(section, "CANCEL", null), 0, 1);
        int sent = shadowOf(app).getBroadcastIntents().size();
        handle.invoke(manager, intent(section, "EXPAND", null));
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertBroadcast(section, "ERROR", "CANCELLED_EXPANDING");
        // getStatus is declared with a ContextWrapper parameter, which the Application satisfies.
        Method status = type.getDeclaredMethod("getStatus", ContextWrapper.class);
        status.setAccessible(true);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status.invoke(null, app));
    }

    @Test
    public void manager126892LoadsWhatItSaved() throws Exception {
        roundTrip("Audio126892");
    }

    @Test
    public void manager126903LoadsWhatItSaved() throws Exception {
        roundTrip("Audio126903");
    }

    @Test
    public void manager126910LoadsWhatItSaved() throws Exception {
        roundTrip("Audio126910");
    }

    @Test
    public void manager126916LoadsWhatItSaved() throws Exception {
        roundTrip("Audio126916");
    }

    @Test
    public void manager126917LoadsWhatItSaved() throws Exception {
        roundTrip("Audio126917");
    }

    @Test
    public void manager153416LoadsWhatItSaved() throws Exception {
        roundTrip("Audio153416");
    }

    @Test
    public void manager153420LoadsWhatItSaved() throws Exception {
        roundTrip("Audio153420");
    }
}
