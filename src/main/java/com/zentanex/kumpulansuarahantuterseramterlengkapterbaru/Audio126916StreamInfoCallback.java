/*
 * Callback for stream info on one AudioItem. Metadata goes straight to the outer Audio126916's
 * showTrackInfo. Error codes -3 and -1 store the URL in lastPageHtml, and any other code is
 * ignored.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126916StreamInfoCallback implements InfoCallback {
	final Audio126916 outer;
	final AudioItem item;
	
	Audio126916StreamInfoCallback(Audio126916 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onError(String url, int responseCode) {
		switch (responseCode) {
			case -3:
			case -1:
				outer.lastPageHtml = url;
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		outer.showTrackInfo(item, metadata);
	}
}
