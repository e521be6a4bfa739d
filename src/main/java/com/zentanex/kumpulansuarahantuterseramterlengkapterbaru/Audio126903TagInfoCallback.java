/*
 * Callback that turns tag metadata into the track-info dialog: it dismisses the progress dialog,
 * takes title and description from the item and artist, album and year from the metadata, then
 * shows the dialog.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126903TagInfoCallback
  implements InfoCallback
{
  final Audio126903 audio;
  final AudioItem item;

  Audio126903TagInfoCallback(Audio126903 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata trackInfo)
  {
    this.audio.removeDialog(Audio126903.TRACK_INFO_PROGRESS_DIALOG);
    this.audio.hideRefreshProgress();
    this.audio.trackInfoTitle = this.item.title;

    // A null result still opens the dialog, with those three fields blanked rather than left over
    // from a previous track.
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.artist;
      this.audio.trackInfoAlbum = trackInfo.album;
      this.audio.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }

    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoScrollY = 0;
    this.audio.showDialog(Audio126903.TRACK_INFO_DIALOG);
  }
}
