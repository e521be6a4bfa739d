/*
 * Runnable that shows the activity's track info dialog for an item, using only the item's title
 * and description and clearing the artist, album, year and shoutcast fields; dialog 3 is removed
 * and the refresh progress is hidden first.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126917ShowItemInfo implements Runnable {

	final Audio126917 activity;
	
	final AudioItem item;
	
	Audio126917ShowItemInfo(Audio126917 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
    
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.hideRefreshProgress();
		activity.trackInfoScrollY = 0;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
    
}
