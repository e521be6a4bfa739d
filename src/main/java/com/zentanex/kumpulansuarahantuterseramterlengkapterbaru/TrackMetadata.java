package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * What a track-info task found: a stream server's listener statistics, or a file's tags.
 * The shared empty() instance stands for nothing found and is compared by identity.
 */
public class TrackMetadata {

    /**
     * Shared by every caller and compared by identity, so its fields must never be written.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata();

    /** 1 when the stream's source is on line, 0 when not. */
    public int online;
    /**
     * The counts stay 0 unless a task sets them.
     */
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    /**
     * Package-private; outside the package it is read through getStreamTitle.
     */
    String streamTitle = "";
    /**
     * The string fields start as "", never null.
     */
    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";

    public static TrackMetadata empty() {
        return EMPTY;
    }

    /** The title the stream server gives, or "". */
    public String getStreamTitle() {
        return streamTitle;
    }
}
