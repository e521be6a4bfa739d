/*
 * Drives AudioService directly, without a screen. setUp reaches the service through its
 * LocalBinder and gives it a playlist built from the Audio126905 arrays. Each step sends an intent
 * to onStartCommand and idles the main looper. The tests then read the service's state, the
 * playlist's current index and the broadcasts sent so far.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Prefix of the extras the service reads and broadcasts, such as TRACK_INDEX and STATE.
     */
    private static final String EXTRA = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Robolectric's player stands in for the decoder: every track lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The binder's serviceRef yields the created instance, so the tests call its methods
        // directly.
        service = (AudioService) ((LocalBinder<?>) Robolectric.buildService(AudioService.class).create().get()
                .onBind(new Intent())).serviceRef.get();
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.id = "Audio126905/playlist";
        playlist = builder.addTracks(app, R.array.Audio126905_track_files, R.array.Audio126905_track_titles,
                R.array.Audio126905_track_descriptions, R.array.Audio126905_track_types).build();
        service.setPlaylist(playlist);
    }

    /**
     * Index -1 is sent when an action names no track.
     */
    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(EXTRA + "TRACK_INDEX", index), 0, 1);
        // Idling lets posted player callbacks and broadcasts run before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast sent so far and keeps the state of the last STATE_CHANGED one, or
     * returns null if none was sent.
     */
    private String lastState() {
        String state = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().endsWith("broadcast.STATE_CHANGED")) {
                state = sent.getStringExtra(EXTRA + "STATE");
            }
        }
        return state;
    }

    @Test
    public void playsPausesMovesAndStops() {
        send(service.getPlayAction(), 1);
        assertEquals("Playing", lastState());
        assertEquals("Suara Hantu 2", service.getNowPlayingText());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The TRACK_CHANGED broadcast must carry index 1.
        assertTrue(sent.stream().anyMatch(i -> i.getAction().endsWith("broadcast.TRACK_CHANGED")
                && i.getIntExtra(EXTRA + "TRACK_INDEX", -1) == 1));

        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), -1);
        assertTrue(service.isPlaying());
        assertEquals(1, playlist.getCurrentIndex());

        // Next from index 1 wraps to 0, and previous returns to 1 while still playing.
        send(service.getNextAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getPreviousAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // Stopping clears the now-playing text.
        assertEquals("", service.getNowPlayingText());
    }

    @Test
    public void aTrackThatCannotBeOpenedReportsUnableToPlay() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.id = "Audio126905/playlist";
        // An asset that cannot be opened must leave the service stopped and make ERROR the last
        // broadcast, carrying the title in the unable_to_play message.
        service.setPlaylist(builder.addTracks(new String[] {"missing.wav"}, new String[] {"Hilang"},
                new String[] {""}, new String[] {"asset"}).build());
        send(service.getPlayAction(), 0);
        assertTrue(service.isStopped());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent error = sent.get(sent.size() - 1);
        assertTrue(error.getAction().endsWith("broadcast.ERROR"));
        assertEquals(app.getString(R.string.unable_to_play, "Hilang"), error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    private void endOfTrack() {
        // 1100 ms passes the 1000 ms every track lasts, so one track end is reached per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        // ONE_TRACK replays index 1; ALL_TRACKS then wraps from 1 to 0; OFF moves from 0 to 1 and
        // stops at the end of that last track.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        endOfTrack();
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        endOfTrack();
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        endOfTrack();
        assertEquals(1, playlist.getCurrentIndex());
        endOfTrack();
        assertTrue(service.isStopped());
    }
}
