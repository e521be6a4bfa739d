package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, asking for ACCEPT_HEADER and refusing an answer whose
 * type is among UNACCEPTABLE_MIME_TYPES. Broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or
 * ERROR (with ERROR_MESSAGE), each with FROM_URI, TO_PATH and AUTOPLAY. The CANCEL action stops
 * the downloads of its FROM_URI that came before it; later ones download.
 */
public class FileDownloader extends IntentService {

    private static final String PREFIX = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.";
    private static final String EXTRA = AudioCacheSaver.EXTRA;
    /** Ends the name of a file while it is being downloaded. */
    static final String PARTIAL = ".download";

    /** For each address a CANCEL asked to stop, the last request it stops: later ones download. */
    private final Map<String, Integer> cancelled = new ConcurrentHashMap<>();
    /** How many download requests came, counted on the main thread. */
    private int received;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL is taken here on the main thread, as the worker is busy with the download.
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            String src = intent.getStringExtra(EXTRA + "FROM_URI");
            if (src != null) {
                // Marks the count of requests received so far, so every request already queued for
                // this address stops and later ones run. Example: requests 1 and 2 are queued,
                // CANCEL stores 2, then request 3 downloads because 3 > 2.
                cancelled.put(src, received);
            }
            // Not passed to super, so the CANCEL itself is never queued behind the download it
            // stops.
            return START_NOT_STICKY;
        }
        if (intent != null) {
            // Numbers each request before it is queued; isCancelled compares this number with the
            // cancel mark.
            intent.putExtra(PREFIX + "REQUEST", ++received);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(Intent request) {
        Integer last = cancelled.get(request.getStringExtra(EXTRA + "FROM_URI"));
        // A request with no number reads as 0, so it counts as cancelled whenever its address has
        // any mark.
        return last != null && request.getIntExtra(PREFIX + "REQUEST", 0) <= last;
    }

    private void broadcast(String result, Intent request, String message) {
        Intent intent = new Intent(PREFIX + "broadcast." + result).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"))
                .putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"))
                .putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        if (message != null) {
            intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        }
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String src = intent.getStringExtra(EXTRA + "FROM_URI");
        File target = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        if (isCancelled(intent)) {
            broadcast("CANCELLED", intent, null);
            return;
        }
        // A file already at the target is reported as downloaded without fetching, unless
        // OVERWRITE is set.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcast("DOWNLOADED", intent, null);
            return;
        }
        broadcast("DOWNLOADING", intent, null);
        // Bytes go to the PARTIAL name and are renamed at the end, so the target path only ever
        // holds a complete file.
        File partial = new File(target.getPath() + PARTIAL);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            try {
                String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                // Any code outside 200–299 is an error: 404 / 100 = 4, and -1 (no valid HTTP
                // answer) / 100 = 0.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                String type = connection.getContentType();
                ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                // Only the media type before any ';' is compared, trimmed and lowercased, so
                // "Audio/MPEG; charset=x" matches "audio/mpeg". The refused list must therefore be
                // lowercase.
                if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                    throw new IOException("Unacceptable content type " + type);
                }
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // Checked before each buffer is written, so a CANCEL takes hold within
                        // about 8 KB of data.
                        if (isCancelled(intent)) {
                            break;
                        }
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // A cancel that came during the download drops the partial file instead of renaming
            // it.
            if (isCancelled(intent)) {
                partial.delete();
                broadcast("CANCELLED", intent, null);
            } else if (partial.renameTo(target)) {
                broadcast("DOWNLOADED", intent, null);
            } else {
                // Thrown so that a failed rename takes the same cleanup and ERROR broadcast as a
                // network failure.
                throw new IOException("Cannot write " + target);
            }
        } catch (IOException e) {
            // Any failure removes the partial file, so no half download remains under the PARTIAL
            // name.
            partial.delete();
            broadcast("ERROR", intent, e.getMessage());
        }
    }
}
