package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.ActivityThread;
import android.preference.PreferenceManager;

/**
 * The cache settings, kept in the app's default preferences: downloading into the cache (on
 * unless turned off), downloading the next tracks on their own, and keeping the tracks that were
 * downloaded on their own once they are played.
 */
public class CachePreferences {

    /**
     * Reads the stored value on every call, so a changed setting counts at once; the second
     * argument is used when the key was never set.
     */
    private static boolean get(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ActivityThread.currentApplication()).getBoolean(key, defaultValue);
    }

    public static boolean canDownload() {
        // Downloading is on until turned off, while auto download is off until turned on.
        return get("CACHE_DOWNLOAD", true);
    }

    public static boolean isAutoDownloadEnabled() {
        return get("CACHE_AUTO_DOWNLOAD", false);
    }

    public static boolean isCachingEnabled() {
        return get("CACHE_KEEP_FILES", true);
    }
}
