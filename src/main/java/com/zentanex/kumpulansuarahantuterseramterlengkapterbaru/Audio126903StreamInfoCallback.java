/*
 * Callback that passes track metadata and the stored item to showTrackInfoDialog, and on error may
 * keep the returned html.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126903StreamInfoCallback
  implements InfoCallback
{
  final Audio126903 audio;
  final AudioItem item;

  Audio126903StreamInfoCallback(Audio126903 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onError(String html, int statusCode)
  {
    // Only status codes -1 and -3 store the html; others leave lastHtml unchanged.
    if ((statusCode == -1) || (statusCode == -3))
    {
      this.audio.lastHtml = html;
    }
  }

  @Override
  public final void onTrackInfo(TrackMetadata trackMetadata)
  {
    this.audio.showTrackInfoDialog(this.item, trackMetadata);
  }
}
