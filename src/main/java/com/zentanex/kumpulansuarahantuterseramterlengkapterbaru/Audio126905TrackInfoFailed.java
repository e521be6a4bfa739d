/*
 * A Runnable that closes the track-info progress dialog and shows a long toast saying that track
 * info could not be obtained.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio126905TrackInfoFailed implements Runnable {
    final Audio126905 outer;

    Audio126905TrackInfoFailed(Audio126905 audio) {
        this.outer = audio;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(Audio126905.TRACK_INFO_PROGRESS_DIALOG);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
