/*
 * Fills the owner's track-info fields from an AudioItem alone, blanking artist, album, year and
 * shoutcast, and resetting the scroll position. It then replaces dialog 3 with dialog 2.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126910ShowItemInfo implements Runnable {
    final Audio126910 owner;
    final AudioItem item;

    Audio126910ShowItemInfo(final Audio126910 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.hideRefreshProgress();

        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.trackInfoScrollY = 0;
        // Set before showDialog(2) is called.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
