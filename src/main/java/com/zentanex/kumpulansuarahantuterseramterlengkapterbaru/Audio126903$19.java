package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a long toast with no info dialog.
 */
final class Audio126903$19
  implements Runnable
{
  final Audio126903 audio;

  Audio126903$19(Audio126903 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // The value 1 matches Toast.LENGTH_LONG.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
