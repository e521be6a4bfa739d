package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.CacheItem.CacheState;

/**
 * The downloaded-track cache, keyed by each track's source address.
 */
public interface CacheStore {

    /**
     * Told of every status change, with the source address that keys the track.
     */
    interface CacheListener {
        void onStatusChanged(String src, CacheState status);
    }

    CacheItem getCacheItem(String src);

    /** The folder of the downloaded files (a Context already has a getCacheDir). */
    String getCacheDirPath();

    void setListener(CacheListener listener);

    void setProgress(String src, int progress);

    /**
     * Sets progress and status in one call, for when both change together.
     */
    void setStatusWithProgress(String src, int progress, CacheState status);

    void setStatus(String src, CacheState status);

    void setPath(String src, String path);

    void setFlag(String src, boolean flag);

    /**
     * hasItem tells whether the cache knows the track at all; isCached tells whether its file is
     * downloaded.
     */
    boolean hasItem(String src);

    /** Whether the track's file has been downloaded into the cache. */
    boolean isCached(String src);

    CacheState getStatus(String src);

    String getFilePath(String src);

    /** Where a download of the track is written until it is complete. */
    String getDownloadPath(String src);

    /** A new file path in the cache folder for the track. */
    String makeFilePath(String src);
}
