package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio126905$16 implements AudioLoader.AudioLoadListener {
    final Audio126905 outer;
    final AudioItem item;

    Audio126905$16(Audio126905 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(AudioLoadResult loadResult) {
        Audio126905.showTrackInfo(this.outer, this.item, loadResult);
    }

    @Override
    public final void onStatus(String url, int statusCode) {
        // Status codes -3 and -1 both record the URL as the last bad page; every other code is
        // ignored.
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
