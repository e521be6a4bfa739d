/*
 * Holds an activity and an AudioItem so that a later run can fill the activity's track fields from
 * that item alone.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153416ShowItemInfo implements Runnable {
	final Audio153416 outer;
	final AudioItem item;

	Audio153416ShowItemInfo(Audio153416 activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// Clears dialog 3, then shows dialog 2 with only the item's title and description.
		this.outer.removeDialog(3);
		this.outer.hideRefreshProgress();
		this.outer.trackInfoScrollY = 0;
		this.outer.trackTitle = item.title;
		// Year, album, artist and shoutcast are blanked so that values left from an earlier track
		// are not shown.
		this.outer.trackYear = "";
		this.outer.trackAlbum = "";
		this.outer.trackArtist = "";
		this.outer.trackShoutcast = "";
		this.outer.trackDescription = item.description;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
