/*
 * Deletes one file off the main thread and passes File.delete's result to the callback on the main
 * thread.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file in the background and tells its callback whether that worked.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; false covers both a missing file and one that could not be
        // removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onResult(success);
    }
}
