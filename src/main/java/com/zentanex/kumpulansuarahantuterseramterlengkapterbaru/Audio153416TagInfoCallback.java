/*
 * Fills the activity's track fields from file tags and the AudioItem, then opens dialog 2.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153416TagInfoCallback implements InfoCallback {
	final Audio153416 outer;
	final AudioItem item;

	Audio153416TagInfoCallback(Audio153416 activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackMetadata tags) {
		// Dialog 3 is closed before dialog 2 opens with the new details.
		this.outer.removeDialog(3);
		this.outer.hideRefreshProgress();
		this.outer.trackTitle = item.title;
		// Null tags are allowed; artist, album and year then become empty strings.
		if (tags != null) {
			this.outer.trackArtist = tags.artist;
			this.outer.trackAlbum = tags.album;
			this.outer.trackYear = tags.year;
		} else {
			this.outer.trackYear = "";
			this.outer.trackAlbum = "";
			this.outer.trackArtist = "";
		}
		// Shoutcast is cleared in both branches, so a previous stream's value does not linger.
		this.outer.trackShoutcast = "";
		this.outer.trackDescription = item.description;
		this.outer.showingTrackInfo = true;
		this.outer.trackInfoScrollY = 0;
		this.outer.showDialog(2);
	}
}
