/*
 * Forwards stream track info to the activity, and records the failing URL for two error codes.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153416StreamInfoCallback implements InfoCallback {
	final Audio153416 outer;
	final AudioItem item;

	Audio153416StreamInfoCallback(Audio153416 activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackMetadata info) {
		this.outer.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only -3 and -1 fall through to store the URL; any other code returns first.
		switch (errorCode) {
		default:
			return;
		case -3:
		case -1:
			break;
		}
		this.outer.lastUrl = url;
	}
}
