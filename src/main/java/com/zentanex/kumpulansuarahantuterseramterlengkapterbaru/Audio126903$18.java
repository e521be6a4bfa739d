package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * Fallback that shows the info dialog with only the item's own title and description.
 */
final class Audio126903$18
  implements Runnable
{
  final Audio126903 audio;
  final AudioItem item;

  Audio126903$18(Audio126903 audio, AudioItem audioitem)
  {
    this.audio = audio;
    this.item = audioitem;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.hideRefreshProgress();
    // Unlike the callback path, this resets the scroll position before the fields are set.
    this.audio.trackInfoScrollY = 0;
    this.audio.trackInfoTitle = this.item.title;
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
