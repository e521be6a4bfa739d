/*
 * Runnable that fills the outer screen's track info fields from one item alone: the item gives the
 * title and description, and the tag and shoutcast fields are blanked with the scroll reset. It
 * closes dialog 3 and hides the refresh progress before opening dialog 2.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153420ShowItemInfo
    implements Runnable
{

    final Audio153420 outer;
    final AudioItem item;

    Audio153420ShowItemInfo(Audio153420 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.hideRefreshProgress();
        outer.trackInfoScrollY = 0;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
