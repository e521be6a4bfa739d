/*
 * Runnable that closes dialog 3 and hides refresh progress on the outer Audio126916. It fills the
 * track-info fields from the AudioItem's title and description, with empty artist, album, year and
 * shoutcast, then shows dialog 2.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126916ShowItemInfo implements Runnable {
	final AudioItem item;
	final Audio126916 outer;
	
	Audio126916ShowItemInfo(Audio126916 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.hideRefreshProgress();
		outer.trackInfoScrollY = 0;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
