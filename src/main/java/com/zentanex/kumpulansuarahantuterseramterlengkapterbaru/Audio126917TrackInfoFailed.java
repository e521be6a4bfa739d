/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio126917TrackInfoFailed implements Runnable {

	final Audio126917 activity;
	
	Audio126917TrackInfoFailed(Audio126917 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
    
}
