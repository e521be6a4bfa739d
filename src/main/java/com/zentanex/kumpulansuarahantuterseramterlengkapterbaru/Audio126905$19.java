package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audio126905$19 implements Runnable {
    final Audio126905 outer;

    Audio126905$19(Audio126905 audio) {
        this.outer = audio;
    }

    @Override
	public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
