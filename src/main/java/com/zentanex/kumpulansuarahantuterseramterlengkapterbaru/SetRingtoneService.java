/*
 * Works through one intent at a time on the IntentService worker thread. It reads the track, its
 * asset folder and the sound type from extras prefixed with PREFIX, fills a media store row,
 * copies the track's bytes and points the system default for that type at the row. Before Android
 * Q the file is written first and its path stored in the row. From Q on, the row is inserted first
 * and the copy goes through the row's output stream. Every intent ends with one toast posted to
 * the main thread and one broadcast.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: registers it with the media
 * store in the public folder of that kind and copies it there, sets it as the default, then toasts and
 * broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Every extra key and both result actions start with this string, so senders and receivers
     * must build their names from the same prefix.
     */
    private static final String PREFIX = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to a ringtone, and any value other than alarm or notification is
        // named and filed as a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String typeName = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
        // Starts as the failure result, and only a completed set switches its action to
        // RINGTONE_SET, so every other path broadcasts ERROR with the type.
        Intent result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "RINGTONE_TYPE", type);
        String message = getString(R.string.unable_to_set_sound, typeName);
        // A null item or a live stream is never set; it gets only the error toast and the ERROR
        // broadcast.
        if (item != null && !item.type.isLiveStream()) {
            File file = null;
            Uri uri = null;
            try {
                // The display name is the last path segment, so "sounds/bell.mp3" gives
                // "bell.mp3"; with no slash, lastIndexOf gives -1 and the whole string is used.
                String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
                String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The media store owns the public folders: it makes the file for the copy.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                } else {
                    // Before Q the track is copied before the insert, so the DATA path stored in
                    // the row already holds the sound.
                    file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                    file.getParentFile().mkdirs();
                    copy(item, folder, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                }
                // file is null only on Q and later, so this chooses the general external audio
                // table there and the table for the file's path before.
                uri = getContentResolver().insert(file == null ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                // A null insert becomes an IOException so the catch below reports the failure and
                // removes the written file.
                if (uri == null) {
                    throw new IOException("Not registered: " + name);
                }
                if (file == null) {
                    // On Q the media store has made the file, and the copy reaches it through the
                    // row's URI.
                    copy(item, folder, getContentResolver().openOutputStream(uri));
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result.setAction(PREFIX + "RINGTONE_SET").setData(uri);
                message = getString(R.string.sound_set, typeName, item.title);
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught as well, so a failure thrown from the resolver or the
                // ringtone call also ends in cleanup and ERROR.
                Log.w("SetRingtoneService", "Cannot set " + item.uri, e);
                // A set that fails leaves no row and no file behind.
                if (uri != null) {
                    getContentResolver().delete(uri, null, null);
                }
                if (file != null) {
                    file.delete();
                }
            }
        }
        final String toast = message;
        // The handler runs off the main thread, so the toast is posted to the main looper; message
        // is copied into a final local for the lambda.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show());
        sendBroadcast(result.addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Copies the track to the stream. */
    private void copy(AudioItem item, String folder, OutputStream target) throws IOException {
        // The try-with-resources closes both the target and the source on every path. Assets are
        // opened under the folder when one is given, addresses containing "://" are read over the
        // network, and anything else is read as a local file path.
        try (OutputStream out = target;
             InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                : item.uri.contains("://") ? new URL(item.uri).openStream() : new FileInputStream(item.uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
