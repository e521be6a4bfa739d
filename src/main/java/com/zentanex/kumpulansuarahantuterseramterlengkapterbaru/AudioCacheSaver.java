/*
 * Takes the file name and the parcelled cache map from the intent and writes the map's JSON to a
 * ".tmp" file beside the target in the files folder. Only a complete write is renamed over the
 * target, so a failed write leaves the earlier file untouched. Either way it broadcasts SAVED or
 * ERROR with the file name.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cache map in AUDIO_CACHE to the file FILENAME in the app's files folder, and
 * broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * Prefix shared with AudioCacheLoader, which reads the same FILENAME and AUDIO_CACHE extras.
     */
    static final String EXTRA = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        String result = "SAVED";
        File file = new File(getFilesDir(), fileName);
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(map.toJson().toString());
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        // The rename is tried only after a successful write, and its failure also reports ERROR.
        if (result.equals("SAVED") && !temp.renameTo(file)) {
            result = "ERROR";
        }
        sendBroadcast(new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FILENAME", fileName));
    }
}
