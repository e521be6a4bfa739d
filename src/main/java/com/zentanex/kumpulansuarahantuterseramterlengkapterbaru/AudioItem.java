package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is, what it is called, and what kind of track it is.
 */
public class AudioItem implements Parcelable {

    /**
     * The kinds of track, named in a section's track types array: a track bundled in the app's
     * assets, a remote file, a live stream, or a remote playlist that expanding turns into its
     * entries.
     */
    public enum TrackType {
        ASSET, FILE, STREAM, PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type named in a track types array; a name it does not know is a remote file. */
        public static TrackType parse(String name) {
            for (TrackType type : values()) {
                // Matching ignores case and surrounding spaces: " stream " gives STREAM; null or
                // "" gives FILE.
                if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return type;
                }
            }
            return FILE;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    public final String uri;
    public final String title;
    public final String description;
    public final TrackType type;
    /** Tags, when known; "" otherwise. */
    public String artist = "";
    public String album = "";
    public String year = "";

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The item that stands for no track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Whether the other is the same track: the same address and kind. */
    public boolean matches(AudioItem other) {
        // Title and description are ignored; a null other is never a match.
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    public static boolean areSame(AudioItem first, AudioItem second) {
        // A null first gives false; a null second is handled by matches.
        return first != null && first.matches(second);
    }

    /** Whether the track's address is worth showing and sharing: one on the web. */
    public boolean showsUri() {
        return uri.contains("://");
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Whether the track can be downloaded into the cache: a remote file. */
    public boolean isCacheable() {
        // Both http and https addresses pass the prefix check; assets, streams and playlists never
        // do.
        return type == TrackType.FILE && uri.startsWith("http");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only uri, title, description and type are written; artist, album and year come back as
        // "" after a parcel round trip.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type travels by name and is read back with valueOf, so both sides must share the
        // enum's constant names.
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
