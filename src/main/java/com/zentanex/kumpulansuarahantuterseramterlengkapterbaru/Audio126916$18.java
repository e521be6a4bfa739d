package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * Shows dialog 2 holding only the item's title and description, with the other fields emptied.
 */
final class Audio126916$18 implements Runnable {
	final AudioItem item;
	final Audio126916 outer;
	
	Audio126916$18(Audio126916 ref, AudioItem localVar) {
		super();
		outer = ref; item = localVar;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.hideRefreshProgress();
		// This runs before the fields are filled, unlike the callback path, which calls it after
		// access$4800.
		outer.trackInfoScrollY = 0;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
		return;
	}
}
