/*
 * Builds playlists with PlaylistBuilder.addTracks and checks what build returns. Tracks typed
 * "playlist" are fetched over HTTP and replaced by the streams they list, and one whose fetch
 * fails is dropped. A shuffled playlist advanced manually reaches every index once. The first test
 * serves a PLS body from a local HttpServer so the fetch stays on the machine.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void aRemotePlaylistExpandsIntoTheStreamsItLists() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/radio.pls", exchange -> {
            // A single-entry PLS file. The test expects File1's uri but keeps the builder's title
            // "Radio" rather than Title1.
            byte[] body = "[playlist]\nFile1=http://127.0.0.1:1/live\nTitle1=Live\nNumberOfEntries=1\n"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            // No context is registered for "/missing.m3u", so the server answers 404 and that
            // entry is expected to disappear, leaving 2 of the 3 tracks.
            Playlist playlist = new Playlist.PlaylistBuilder("S/p", "P").addTracks(
                    new String[] {address + "/radio.pls", address + "/missing.m3u", "a.wav"},
                    new String[] {"Radio", "Gone", "A"}, new String[] {"", "", ""},
                    new String[] {"playlist", "playlist", "asset"}).build();
            assertEquals(2, playlist.size());
            assertEquals("http://127.0.0.1:1/live", playlist.getItem(0).uri);
            assertEquals("Radio", playlist.getItem(0).title);
            assertTrue(playlist.getItem(0).type.isLiveStream());
            assertTrue(playlist.getItem(1).isAsset());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void shuffledPlaylistVisitsEveryTrackOnce() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("S/p", "P");
        // The title, description and type arrays are empty, yet the four uris still give four
        // tracks.
        Playlist playlist = builder.addTracks(new String[] {"a", "b", "c", "d"}, new String[0], new String[0], new String[0]).build();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        boolean[] seen = new boolean[playlist.size()];
        // Makes one MANUAL advance per track. If any index came up twice, another would never be
        // flagged and the check below would fail.
        for (int i = 0; i < playlist.size(); i++) {
            seen[playlist.getCurrentIndex()] = true;
            playlist.advance(Playlist.AdvanceReason.MANUAL);
        }
        for (boolean track : seen) {
            assertTrue(track);
        }
    }
}
