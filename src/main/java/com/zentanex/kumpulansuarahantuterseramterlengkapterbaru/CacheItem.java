package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * The cache's record of one track: its state, download progress, file path, and whether the
 * file has been downloaded.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    /**
     * A track the cache has not seen starts as NONE.
     */
    public CacheState state = CacheState.NONE;
    public int progress;
    public String path = "";
    /** Set once the file is downloaded, cleared when it is deleted. */
    public boolean flagged;

    /**
     * Each call gives a new item, so changing it touches no other record.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
