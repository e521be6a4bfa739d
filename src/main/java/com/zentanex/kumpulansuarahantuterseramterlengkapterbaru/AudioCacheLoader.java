package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the cache map from the file FILENAME in the app's files folder and broadcasts LOADED with
 * it in AUDIO_CACHE; a file not written yet gives an empty map, an unreadable one ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The key uses AudioCacheSaver's extra prefix, so a name saved there loads here.
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA + "FILENAME");
        File file = new File(getFilesDir(), fileName);
        // The file name goes back in the result on success and error alike, so a receiver can tell
        // which file the broadcast is for.
        Intent result = new Intent().addCategory(Intent.CATEGORY_DEFAULT).putExtra(AudioCacheSaver.EXTRA + "FILENAME", fileName);
        try {
            AudioCacheMap map = file.exists()
                    ? AudioCacheMap.fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))
                    : new AudioCacheMap();
            result.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED")
                    .putExtra(AudioCacheSaver.EXTRA + "AUDIO_CACHE", map);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            result.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
