package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.AsyncTask;

/**
 * A track-info task: works in the background, then hands its result to the callback on the main
 * thread; a cancelled task hands on nothing.
 */
public abstract class BackgroundTask<Params> extends AsyncTask<Params, Void, TrackMetadata> {

    private final InfoCallback callback;
    private String errorUrl;
    private int errorCode;

    protected BackgroundTask(InfoCallback callback) {
        this.callback = callback;
    }

    /** Notes a bad answer from the address, told to the callback with the result. */
    protected void setError(String url, int code) {
        // Only the last error set is kept and told; calling this again replaces the one before.
        errorUrl = url;
        errorCode = code;
    }

    @Override
    protected void onPostExecute(TrackMetadata result) {
        // An error is told before the result, and the result is still handed on afterwards,
        // usually empty then.
        if (errorUrl != null) {
            callback.onError(errorUrl, errorCode);
        }
        callback.onTrackInfo(result);
    }
}
