/*
 * Callback that closes dialog 3, hides refresh progress and loads the outer Audio126916's
 * track-info fields before showing dialog 2. Title and description always come from the AudioItem,
 * and scroll is reset to 0.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126916TagInfoCallback implements InfoCallback {
	final Audio126916 outer;
	final AudioItem item;
	
	Audio126916TagInfoCallback(Audio126916 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		// Non-null metadata supplies artist, album and year.
		if (metadata != null) {
			outer.removeDialog(3);
			outer.hideRefreshProgress();
			outer.trackInfoTitle = item.title;
			outer.trackInfoArtist = metadata.artist;
			outer.trackInfoAlbum = metadata.album;
			outer.trackInfoYear = metadata.year;
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.showingTrackInfo = true;
			outer.trackInfoScrollY = 0;
			outer.showDialog(2);
		} else {
			outer.removeDialog(3);
			outer.hideRefreshProgress();
			outer.trackInfoTitle = item.title;
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.showingTrackInfo = true;
			outer.trackInfoScrollY = 0;
			outer.showDialog(2);
		}
	}
}
