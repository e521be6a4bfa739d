package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126905$17 implements TrackInfoListener {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905$17(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismisses dialog 3, which is also dismissed by the failure callbacks.
        this.outer.removeDialog(3);
        Audio126905.hideRefreshProgress(this.outer);
        this.outer.trackInfoTitle = item.title;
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
        // The fields must be filled before the dialog is prepared and shown, since it reads them.
        Audio126905.prepareTrackInfoDialog(this.outer);
        this.outer.showingTrackInfo = true;
        Audio126905.refreshTrackInfoState(this.outer);
        this.outer.showDialog(2);
    }
}
