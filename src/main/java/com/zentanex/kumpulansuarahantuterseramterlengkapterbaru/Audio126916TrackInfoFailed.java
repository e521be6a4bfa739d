/*
 * Runnable that closes dialog 3 on the outer Audio126916 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio126916TrackInfoFailed implements Runnable {
	final Audio126916 outer;
	
	Audio126916TrackInfoFailed(Audio126916 outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
