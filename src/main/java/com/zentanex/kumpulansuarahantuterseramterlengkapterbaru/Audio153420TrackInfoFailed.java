/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info text as a long toast on the
 * outer screen.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio153420TrackInfoFailed
    implements Runnable
{

    final Audio153420 outer;

    Audio153420TrackInfoFailed(Audio153420 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
