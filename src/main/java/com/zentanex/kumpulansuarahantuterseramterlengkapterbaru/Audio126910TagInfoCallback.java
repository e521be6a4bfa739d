/*
 * Shows track info built from tag metadata: title and description come from the AudioItem, and
 * artist, album and year come from the TrackMetadata. It follows the same dialog-3-to-dialog-2
 * sequence as Audio126910ShowItemInfo.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126910TagInfoCallback implements InfoCallback {
    final Audio126910 owner;
    final AudioItem item;

    Audio126910TagInfoCallback(final Audio126910 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackMetadata info) {
        // Dialog 3 is closed before dialog 2 shows the track info.
        this.owner.removeDialog(3);
        this.owner.hideRefreshProgress();
        this.owner.trackInfoTitle = this.item.title;

        // Null metadata gives empty strings rather than nulls, so the dialog fields are always set
        // even when no tags were read.
        if (info != null) {
            this.owner.trackInfoArtist = info.artist;
            this.owner.trackInfoAlbum = info.album;
            this.owner.trackInfoYear = info.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
