/*
 * Runnable that swaps the track-info progress dialog for the track-info dialog, filling it only
 * from the item's own title and description.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126903ShowItemInfo
  implements Runnable
{
  final Audio126903 audio;
  final AudioItem item;

  Audio126903ShowItemInfo(Audio126903 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(Audio126903.TRACK_INFO_PROGRESS_DIALOG);
    this.audio.hideRefreshProgress();
    // Unlike the callback path, this resets the scroll position before the fields are set.
    this.audio.trackInfoScrollY = 0;
    this.audio.trackInfoTitle = this.item.title;
    // Artist, album, year and shoutcast are blanked so values from an earlier track never show in
    // this dialog.
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(Audio126903.TRACK_INFO_DIALOG);
  }
}
