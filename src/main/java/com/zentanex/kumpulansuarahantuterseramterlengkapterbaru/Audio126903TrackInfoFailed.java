/*
 * Runnable for a failed track-info lookup: it dismisses the progress dialog and shows a long toast
 * instead of the info dialog.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio126903TrackInfoFailed
  implements Runnable
{
  final Audio126903 audio;

  Audio126903TrackInfoFailed(Audio126903 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(Audio126903.TRACK_INFO_PROGRESS_DIALOG);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
