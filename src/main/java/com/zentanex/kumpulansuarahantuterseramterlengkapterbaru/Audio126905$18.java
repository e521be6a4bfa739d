package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * Shows the track info dialog with only the item's own title and description, with artist, album
 * and year left blank.
 */
final class Audio126905$18 implements Runnable {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905$18(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(3);
        this.outer.hideRefreshProgress();
        this.outer.trackInfoScrollY = 0;
        this.outer.trackInfoTitle = item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
