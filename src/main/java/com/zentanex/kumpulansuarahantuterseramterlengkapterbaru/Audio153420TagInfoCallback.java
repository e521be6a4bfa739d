/*
 * Tag lookup callback for one item that fills the outer screen's track info fields and then opens
 * dialog 2. The item gives the title and description, and the tags give artist, album and year.
 * Dialog 3 is closed and the refresh progress hidden first.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153420TagInfoCallback
    implements InfoCallback
{

    final Audio153420 outer;
    final AudioItem item;

    Audio153420TagInfoCallback(Audio153420 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackInfo)
    {
        outer.removeDialog(3);
        outer.hideRefreshProgress();
        outer.trackInfoTitle = item.title;
        if(trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showingTrackInfo = true;
        outer.trackInfoScrollY = 0;
        outer.showDialog(2);
    }
}
