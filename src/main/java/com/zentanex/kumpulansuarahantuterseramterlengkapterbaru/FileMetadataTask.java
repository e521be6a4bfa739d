/*
 * Reads a track's title, artist, album and year with MediaMetadataRetriever off the main thread,
 * giving empty metadata when the source cannot be read.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags (title, artist, album, year) of a track at a web address or a file path.
 */
public class FileMetadataTask extends BackgroundTask<String> {

    public FileMetadataTask(InfoCallback callback) {
        super(callback);
    }

    @Override
    protected TrackMetadata doInBackground(String... addresses) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An address with a scheme separator is opened as a network source with no extra
            // headers; anything else is taken as a local file path.
            if (addresses[0].contains("://")) {
                retriever.setDataSource(addresses[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(addresses[0]);
            }
            return tags(retriever);
        } catch (RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            release(retriever);
        }
    }

    static TrackMetadata tags(MediaMetadataRetriever retriever) {
        TrackMetadata metadata = new TrackMetadata();
        metadata.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        metadata.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metadata.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metadata.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        return metadata;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A tag the file lacks comes back as null and is stored as "", so none of the four fields
        // set here is null.
        return value != null ? value : "";
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing held
        }
    }
}
