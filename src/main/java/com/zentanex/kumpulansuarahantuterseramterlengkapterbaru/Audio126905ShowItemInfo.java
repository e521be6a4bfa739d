/*
 * A Runnable that swaps the track-info progress dialog for the track-info dialog of an item. The
 * title and description come from the item, and artist, album, year and shoutcast are cleared to
 * empty strings.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126905ShowItemInfo implements Runnable {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905ShowItemInfo(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(Audio126905.TRACK_INFO_PROGRESS_DIALOG);
        this.outer.hideRefreshProgress();
        // The scroll position is reset so the dialog opens at its top.
        this.outer.trackInfoScrollY = 0;
        this.outer.trackInfoTitle = item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(Audio126905.TRACK_INFO_DIALOG);
    }
}
