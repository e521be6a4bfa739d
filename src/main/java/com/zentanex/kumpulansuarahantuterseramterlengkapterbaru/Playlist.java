package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section's tracks with its header and play modes. Built by PlaylistBuilder, kept in a file
 * by PlaylistFile.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** Where the playlist came from: AUTOMATIC is built from the section's own data. */
    public enum PlaylistSource { AUTOMATIC }

    /** Why the playlist moves on: a tap on next, or the end of a track. */
    public enum AdvanceReason { MANUAL, TRACK_ENDED }

    public final String id;
    public final String name;
    public final String author;
    public final String description;
    public final String image;
    public final String link;
    public final PlaylistSource source;
    public ShuffleMode shuffleMode;
    public RepeatMode repeatMode;
    /** The state of the player that last played this playlist. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public final String ownerClass;
    /** The assets folder of the bundled tracks: the part of the id before its first '/'. */
    public final String folder;
    private final List<AudioItem> tracks;
    /** The play order: track indexes, shuffled in SHUFFLE mode. */
    private final List<Integer> order = new ArrayList<>();
    private int currentIndex;

    private Playlist(PlaylistBuilder builder) {
        id = builder.id;
        name = builder.name;
        author = builder.author;
        description = builder.description;
        image = builder.image;
        link = builder.link;
        source = builder.source;
        shuffleMode = builder.shuffleMode;
        repeatMode = builder.repeatMode;
        ownerClass = builder.ownerClass;
        // "a/b/c" gives "a". An id with no '/', or one that starts with '/', gives "".
        folder = id != null && id.indexOf('/') > 0 ? id.substring(0, id.indexOf('/')) : "";
        // Copied and made read-only, so later changes to the builder leave the built playlist and
        // its indexes fixed.
        tracks = Collections.unmodifiableList(new ArrayList<>(builder.tracks));
        for (int i = 0; i < tracks.size(); i++) {
            // Starts as the order 0..n-1; it is only consulted in SHUFFLE mode.
            order.add(i);
        }
        // -1 marks an empty playlist, and every index check rejects it.
        currentIndex = tracks.isEmpty() ? -1 : 0;
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            // Shuffled once here. The current index stays 0, which is track 0 wherever that track
            // lands in the order.
            shuffle();
        }
    }

    /** The index of the current track, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An index out of range is ignored and the current track stays.
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Puts the tracks in a new random play order. */
    public void shuffle() {
        // Only the order changes; currentIndex keeps the same track. Setting shuffleMode to
        // SHUFFLE alone leaves the order as it was until this is called.
        Collections.shuffle(order);
    }

    /** Where a track stands in the play order. */
    private int positionOf(int index) {
        // In SEQUENTIAL mode the position and the index are the same; in SHUFFLE mode this is a
        // linear search.
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(index) : index;
    }

    /** The track at a place in the play order. */
    private int trackAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }

    /**
     * Moves to the next track in play order. At the end of a track, repeat one stays on it,
     * repeat all wraps around and off stops after the last track; next always wraps.
     * @return false when there is no track to play next
     */
    public boolean advance(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return false;
        }
        // Repeat one holds only at the end of a track; a tap on next still moves on.
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= tracks.size()) {
            // Example with 3 tracks, at position 2: at the end of a track with repeat off this
            // gives false and stays on the last track. With repeat all, or for next, it goes to
            // position 0.
            if (reason == AdvanceReason.TRACK_ENDED && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /** Moves to the previous track in play order, wrapping to the last. */
    public void previous() {
        if (!tracks.isEmpty()) {
            int position = positionOf(currentIndex) - 1;
            // Wraps whatever the repeat mode is: position 0 goes to position size-1.
            currentIndex = trackAt(position < 0 ? tracks.size() - 1 : position);
        }
    }

    /** Whether the two are the same playlist: the same id. */
    public boolean isSameAs(Playlist other) {
        // A playlist with a null id is never the same as any other, not even itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** Whether the other is this very object. */
    public boolean isEqualTo(Object other) {
        return this == other;
    }

    /** Whether the other plays in this one's order, so shuffling one shuffles both. */
    public boolean sharesOrderWith(Playlist other) {
        // Each playlist makes its own order list, so this holds only for the very same object.
        return other != null && other.order == order;
    }

    /** Nothing is kept between comparisons, so there are no flags to clear. */
    public static void clearFlags() {
    }

    /** Whether the section's data has a remote playlist, which expanding turns into its tracks. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        // Only entries present in both arrays are checked; types beyond the last file are ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.parse(types[i]) == AudioItem.TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /** The address of the track at the index, or "". */
    public String getUri(int index) {
        return isValidIndex(index) ? tracks.get(index).uri : "";
    }

    /** The index of the track, -1 when it is not in the playlist. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first track at the address, -1 when there is none. */
    public int indexOf(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return tracks.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id).put("name", name).put("author", author).put("description", description)
                .put("image", image).put("link", link).put("ownerClass", ownerClass);
        // org.json drops a key whose value is null, and fromJson's isNull and optString(key, null)
        // read a missing key back as null. This lets null fields round-trip.
        json.put("source", source == null ? null : source.name());
        json.put("shuffleMode", shuffleMode.name()).put("repeatMode", repeatMode.name());
        JSONArray items = new JSONArray();
        for (AudioItem item : tracks) {
            items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                    .put("description", item.description).put("type", item.type.name()));
        }
        return json.put("tracks", items);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        PlaylistBuilder builder = new PlaylistBuilder(json.optString("id", null), json.optString("name", null));
        builder.author = json.optString("author", null);
        builder.description = json.optString("description", null);
        builder.image = json.optString("image", null);
        builder.link = json.optString("link", null);
        builder.ownerClass = json.optString("ownerClass", null);
        // An unknown enum name throws IllegalArgumentException, which read() turns into an
        // IOException.
        builder.source = json.isNull("source") ? null : PlaylistSource.valueOf(json.getString("source"));
        builder.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        builder.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        JSONArray items = json.getJSONArray("tracks");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // A missing title or description reads back as "".
            builder.tracks.add(new AudioItem(item.getString("uri"), item.optString("title"),
                    item.optString("description"), AudioItem.TrackType.valueOf(item.getString("type"))));
        }
        // Tracks are added to the list directly, so reading never expands or fetches anything.
        return builder.build();
    }

    /**
     * A playlist file in the app's files folder: opened and read, or written. Another thread may
     * cancel it by setting its state to CANCELLED.
     */
    public static class PlaylistFile {

        /** The steps of a file task; the playlist builder goes through the same ones. */
        public enum PlaylistFileMode { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so a cancel set on another thread is seen by the reading loop.
         */
        public volatile PlaylistFileMode state = PlaylistFileMode.PENDING;
        /** When the opened file was last written, in milliseconds. */
        public long timestamp;
        private final Playlist playlist;
        private String content;

        public PlaylistFile() {
            this(null);
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == PlaylistFileMode.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistFileMode.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistFileMode.CANCELLED;
        }

        public boolean hasFailed() {
            return state == PlaylistFileMode.FAILED;
        }

        /** Opens the named file and takes in its text; FileNotFoundException when there is none. */
        public void open(Context context, String filename) throws IOException {
            // A cancelled file does nothing and throws nothing; callers tell by isCancelled().
            if (!start()) {
                return;
            }
            File file = new File(context.getFilesDir(), filename);
            if (!file.isFile()) {
                state = PlaylistFileMode.FAILED;
                throw new FileNotFoundException(file.getPath());
            }
            timestamp = file.lastModified();
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                char[] buffer = new char[4096];
                // A cancel stops the reading; finish() then leaves the state CANCELLED, and
                // content holds only the part read.
                for (int n; (n = reader.read(buffer)) > 0 && !isCancelled(); ) {
                    text.append(buffer, 0, n);
                }
            } catch (IOException e) {
                state = PlaylistFileMode.FAILED;
                throw e;
            }
            content = text.toString();
            finish();
        }

        /** The playlist in the opened file. */
        public Playlist read(Context context) throws IOException {
            try {
                // Malformed text, an unknown enum name or missing content all end as FAILED with
                // an IOException.
                return fromJson(new JSONObject(content));
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                state = PlaylistFileMode.FAILED;
                throw new IOException("Not a playlist file", e);
            }
        }

        /** Writes the playlist to the named file, replacing it whole. */
        public void write(Context context, String filename) throws IOException {
            if (!start()) {
                return;
            }
            File file = new File(context.getFilesDir(), filename);
            // Written to a ".tmp" file beside it and renamed over the file, so the named file is
            // never left with part of the new text.
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                writer.write(playlist.toJson().toString());
            } catch (JSONException e) {
                state = PlaylistFileMode.FAILED;
                throw new IOException(e);
            }
            if (!temp.renameTo(file)) {
                state = PlaylistFileMode.FAILED;
                throw new IOException("Cannot write " + file);
            }
            finish();
        }

        private boolean start() {
            // Only a cancel refuses; a file that is DONE or FAILED can run again.
            if (isCancelled()) {
                return false;
            }
            state = PlaylistFileMode.RUNNING;
            return true;
        }

        private void finish() {
            // Only RUNNING moves to DONE, so a cancel or failure during the task is not
            // overwritten.
            if (state == PlaylistFileMode.RUNNING) {
                state = PlaylistFileMode.DONE;
            }
        }
    }

    /**
     * Builds a playlist from a section's arrays. Adding tracks expands each remote playlist entry
     * into the addresses it lists; cancel() stops that from another thread.
     */
    public static class PlaylistBuilder {

        public String id;
        public String name;
        public String author;
        public String description;
        public String image;
        public String link;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClass;
        private final List<AudioItem> tracks = new ArrayList<>();
        /**
         * Volatile so cancel() from another thread is seen by the loops in addTracks and expand.
         */
        private volatile PlaylistFile.PlaylistFileMode state = PlaylistFile.PlaylistFileMode.PENDING;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isPending() {
            return state == PlaylistFile.PlaylistFileMode.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistFile.PlaylistFileMode.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistFile.PlaylistFileMode.CANCELLED;
        }

        public void cancel() {
            state = PlaylistFile.PlaylistFileMode.CANCELLED;
        }

        /** Adds the tracks of the string arrays with the given resource ids. */
        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        /** Adds one track per file; a missing title, description or type is left empty. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // A cancel is final: a cancelled builder adds nothing more.
            if (isCancelled()) {
                return this;
            }
            state = PlaylistFile.PlaylistFileMode.RUNNING;
            // The cancel is checked per entry, and per line inside an expanded playlist; tracks
            // added before it stay.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                String title = i < titles.length ? titles[i] : "";
                String description = i < descriptions.length ? descriptions[i] : "";
                AudioItem.TrackType type = AudioItem.TrackType.parse(i < types.length ? types[i] : null);
                if (type == AudioItem.TrackType.PLAYLIST) {
                    // Expanding fetches over the network on the calling thread, so a playlist
                    // entry must not be added on the main thread.
                    expand(files[i], title, description);
                } else {
                    tracks.add(new AudioItem(files[i], title, description, type));
                }
            }
            // DONE only when no cancel came, so a cancel during the loop stays visible.
            if (!isCancelled()) {
                state = PlaylistFile.PlaylistFileMode.DONE;
            }
            return this;
        }

        /**
         * Adds the live streams that an M3U or PLS playlist at the address lists, titled as the
         * playlist entry; a playlist that cannot be fetched adds nothing.
         */
        private void expand(String address, String title, String description) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                        line = line.trim();
                        if (line.matches("(?i)file\\d+=.*")) {
                            line = line.substring(line.indexOf('=') + 1).trim();
                        }
                        // Only http and https lines become tracks, so M3U comments, PLS headers,
                        // other keys and relative paths are skipped.
                        if (line.startsWith("http://") || line.startsWith("https://")) {
                            tracks.add(new AudioItem(line, title, description, AudioItem.TrackType.STREAM));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // A failure partway keeps the streams added from earlier lines; only an
                // IOException is caught.
                Log.w("Playlist", "Cannot expand " + address, e);
            }
        }

        public Playlist build() {
            // Can be called more than once; each playlist copies the tracks as they are at that
            // time.
            return new Playlist(this);
        }
    }
}
