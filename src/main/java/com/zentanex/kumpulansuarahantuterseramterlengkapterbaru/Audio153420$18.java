package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153420$18
    implements Runnable
{

    final Audio153420 this$0;
    final AudioItem val$item;

    Audio153420$18(Audio153420 audio153420, AudioItem item)
    {
        this$0 = audio153420;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.hideRefreshProgress();
        this$0.trackInfoScrollY = 0;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
