/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * using the owner as the Context.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio126910TrackInfoFailed implements Runnable {
    final Audio126910 owner;

    Audio126910TrackInfoFailed(final Audio126910 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);

        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
