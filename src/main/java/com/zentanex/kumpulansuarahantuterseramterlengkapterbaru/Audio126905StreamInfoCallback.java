/*
 * An InfoCallback for stream items. Loaded metadata goes to the activity's showTrackInfo, and on
 * error codes -3 or -1 the failing url is recorded in lastBadHtml.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126905StreamInfoCallback implements InfoCallback {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905StreamInfoCallback(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata loadResult) {
        this.outer.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String url, int statusCode) {
        // Any other status code leaves the activity unchanged.
        switch (statusCode) {
            case -3: {
                this.outer.lastBadHtml = url;
                return;
            }
            case -1: {
                this.outer.lastBadHtml = url;
                return;
            }
            default: {
            }
        }
    }
}
