/*
 * Fetches a stream server's status page off the main thread, parses its comma-separated figures
 * into TrackMetadata, and records through setError why a page could not be used.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the listener statistics of a stream from its server's status page (7.html at the
 * stream's host): listeners, status, peak, maximum, unique listeners, bitrate and title.
 */
public class MetadataFetchTask extends BackgroundTask<String> {

    /** The page could not be read. */
    static final int NOT_READ = -1;
    /** The page is not a status page. */
    static final int NOT_A_STATUS_PAGE = -3;

    public MetadataFetchTask(InfoCallback callback) {
        super(callback);
    }

    @Override
    protected TrackMetadata doInBackground(String... addresses) {
        String address = addresses[0];
        String page;
        try {
            Uri stream = Uri.parse(address);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html").openConnection();
            // Status pages answer browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // A cancelled task stops reading early; whatever it parses then is not delivered,
                // as AsyncTask skips onPostExecute for cancelled tasks.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                    text.write(buffer, 0, n);
                }
                page = text.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // Any failure to connect or read, including an address that yields no valid URL, gives
            // NOT_READ and empty metadata.
            setError(address, NOT_READ);
            return TrackMetadata.empty();
        }
        // Tags are stripped and the text split into at most seven fields, so the title keeps its
        // commas: "<body>12,1,40,100,30,128,Song, Live</body>" gives six numbers and the title
        // "Song, Live".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            TrackMetadata metadata = new TrackMetadata();
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.online = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            metadata.streamTitle = fields.length > 6 ? fields[6].trim() : "";
            return metadata;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            setError(address, NOT_A_STATUS_PAGE);
            return TrackMetadata.empty();
        }
    }
}
