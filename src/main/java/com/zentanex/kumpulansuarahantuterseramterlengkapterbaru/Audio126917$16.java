package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * Shows the track info dialog once metadata arrives.
 */
final class Audio126917$16 implements MetadataLoader.AudioLoadListener {

	final Audio126917 activity;
	
	final AudioItem item;
	
	Audio126917$16(Audio126917 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata m) {
		Audio126917.showTrackInfoDialog(activity, item, m);
	}

	@Override
	public final void onHtmlLoaded(String html, int extra) {
		// Only extra codes -1 and -3 keep the HTML on the activity; all other codes ignore it.
		switch (extra) {
		case -1:
		case -3:
			activity.lastHtml = html;
			break;
		}
	}
	
}
