/*
 * Calls SetRingtoneService.onHandleIntent on the test thread with an audio item, its folder and a
 * ringtone type, then reads the broadcast it ends with. A bundled track is copied into the media
 * store under the directory for that type and becomes the matching system default sound. A user
 * toast reports each change. A file that cannot be read and a live stream both end in the ERROR
 * action, and the unreadable file leaves no media row and no setting.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.database.Cursor;
import android.provider.MediaStore;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * The common prefix of the service's extra names and broadcast actions.
     */
    private static final String PREFIX = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new service for each request and returns the newest broadcast, which carries the
     * stored row's URI as its data.
     */
    private Intent set(AudioItem item, int type) {
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
        service.onHandleIntent(new Intent(app, SetRingtoneService.class).putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Audio126905").putExtra(PREFIX + "RINGTONE_TYPE", type));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aBundledTrackBecomesEachKindOfDefaultSound() throws Exception {
        AudioItem track = new AudioItem("suara_hantu_1.wav", "Suara Hantu 1", "", AudioItem.TrackType.ASSET);
        String[][] kinds = {
                {String.valueOf(RingtoneManager.TYPE_RINGTONE), Environment.DIRECTORY_RINGTONES, Settings.System.RINGTONE},
                {String.valueOf(RingtoneManager.TYPE_NOTIFICATION), Environment.DIRECTORY_NOTIFICATIONS, Settings.System.NOTIFICATION_SOUND},
                {String.valueOf(RingtoneManager.TYPE_ALARM), Environment.DIRECTORY_ALARMS, Settings.System.ALARM_ALERT}};
        for (String[] kind : kinds) {
            Intent result = set(track, Integer.parseInt(kind[0]));
            assertEquals(PREFIX + "RINGTONE_SET", result.getAction());
            // The broadcast's data URI points at the new media store row.
            try (Cursor row = app.getContentResolver().query(result.getData(), null, null, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(kind[1], row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            }
            try (InputStream copy = app.getContentResolver().openInputStream(result.getData())) {
                // 4044 is the byte count the test expects for the whole bundled asset, showing
                // that the full file was copied.
                assertEquals(4044, copy.readAllBytes().length);
            }
            // The system setting holds exactly the URI string that was broadcast.
            assertEquals(result.getDataString(), Settings.System.getString(app.getContentResolver(), kind[2]));
        }
        // Toasts are posted to the main looper, and idling shows them. The latest one belongs to
        // the last kind in the loop, the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm sound set to Suara Hantu 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackThatCannotBeReadLeavesTheMediaStoreAsItWas() {
        AudioItem missing = new AudioItem("/nowhere/missing.wav", "Missing", "", AudioItem.TrackType.FILE);
        assertEquals(PREFIX + "ERROR", set(missing, RingtoneManager.TYPE_RINGTONE).getAction());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // A null cursor and an empty one are both accepted as no stored row.
            assertTrue(rows == null || rows.getCount() == 0);
        }
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void aLiveStreamIsRefused() {
        // A stream has no file to copy, so the request is expected to fail.
        AudioItem stream = new AudioItem("http://127.0.0.1:1/live", "Live", "", AudioItem.TrackType.STREAM);
        assertEquals(PREFIX + "ERROR", set(stream, RingtoneManager.TYPE_RINGTONE).getAction());
    }
}
