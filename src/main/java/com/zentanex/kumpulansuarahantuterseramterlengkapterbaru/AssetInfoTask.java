package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags (title, artist, album, year) of a track bundled in the assets.
 */
public class AssetInfoTask extends BackgroundTask<AssetFileDescriptor> {

    public AssetInfoTask(InfoCallback callback) {
        super(callback);
    }

    @Override
    protected TrackMetadata doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (AssetFileDescriptor file = files[0]) {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return FileMetadataTask.tags(retriever);
        } catch (IOException | RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            FileMetadataTask.release(retriever);
        }
    }
}
