/*
 * Callback that passes stream metadata to the activity's showTrackInfoDialog; on error it keeps
 * the HTML only for extra codes -1 and -3 and ignores every other code.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126917StreamInfoCallback implements InfoCallback {

	final Audio126917 activity;
	
	final AudioItem item;
	
	Audio126917StreamInfoCallback(Audio126917 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackMetadata m) {
		activity.showTrackInfoDialog(item, m);
	}

	@Override
	public final void onError(String html, int extra) {
		switch (extra) {
		case -1:
		case -3:
			activity.lastHtml = html;
			break;
		}
	}
	
}
