/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio153416TrackInfoFailed implements Runnable {
	final Audio153416 outer;

	Audio153416TrackInfoFailed(Audio153416 activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
