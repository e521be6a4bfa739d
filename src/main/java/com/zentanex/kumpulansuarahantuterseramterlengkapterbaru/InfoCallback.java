package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * Hears from a track-info task: what it found, and a stream address whose status page could not
 * be read, with its code (-1 not read, -3 not a status page).
 */
public interface InfoCallback {

    void onTrackInfo(TrackMetadata info);

    /**
     * Does nothing by default, so a callback that only wants the result need not override it.
     */
    default void onError(String url, int errorCode) {
    }
}
