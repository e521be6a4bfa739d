/*
 * Receives the result of a stream-info lookup: metadata goes to owner.showTrackInfo. On error,
 * only reasons -3 and -1 store the path in lastTrackHtml.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126910StreamInfoCallback implements InfoCallback {
    final Audio126910 owner;
    final AudioItem item;

    Audio126910StreamInfoCallback(final Audio126910 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackMetadata metadata) {
        this.owner.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(final String path, final int reason) {
        // Any other reason code leaves lastTrackHtml unchanged.
        switch (reason) {
            case -3:
            case -1:
                this.owner.lastTrackHtml = path;
                break;
        }
    }
}
