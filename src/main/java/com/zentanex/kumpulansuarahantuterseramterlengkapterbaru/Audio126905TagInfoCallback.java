/*
 * An InfoCallback that closes the track-info progress dialog and opens the track-info dialog.
 * Artist, album and year are taken from the metadata, and title and description from the item.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126905TagInfoCallback implements InfoCallback {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905TagInfoCallback(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackInfo) {
        this.outer.removeDialog(Audio126905.TRACK_INFO_PROGRESS_DIALOG);
        this.outer.hideRefreshProgress();
        this.outer.trackInfoTitle = item.title;
        // When no metadata is given, the artist, album and year fields are set to empty strings so
        // values from a previous item are not shown.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoScrollY = 0;
        this.outer.showDialog(Audio126905.TRACK_INFO_DIALOG);
    }
}
