/*
 * Callback that fills the activity's track info fields from the item and the metadata and then
 * shows dialog 2, after removing dialog 3 and hiding the refresh progress.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126917TagInfoCallback implements InfoCallback {

	final Audio126917 activity;
	
	final AudioItem item;
	
	Audio126917TagInfoCallback(Audio126917 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
    
	@Override
	public final void onTrackInfo(TrackMetadata info) {
		activity.removeDialog(3);
		activity.hideRefreshProgress();
		activity.trackInfoTitle = item.title;
		// Null metadata still opens the dialog, with empty artist, album and year, so the user
		// sees the title and description.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showingTrackInfo = true;
		// The scroll position is reset so the dialog opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showDialog(2);
	}
    
}
