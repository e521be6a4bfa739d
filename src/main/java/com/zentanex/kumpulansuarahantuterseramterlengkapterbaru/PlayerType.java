package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * How a track is played by default: streamed from its address, or downloaded into the cache first.
 */
public enum PlayerType {
    /**
     * STREAM plays from the address without waiting for a download.
     */
    STREAM,
    CACHE
}
