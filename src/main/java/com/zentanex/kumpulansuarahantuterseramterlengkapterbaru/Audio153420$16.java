package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153420$16
    implements InfoCallback
{

    final Audio153420 this$0;
    final AudioItem val$item;

    Audio153420$16(Audio153420 audio153420, AudioItem item)
    {
        this$0 = audio153420;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata result)
    {
        this$0.showTrackInfo(val$item, result);
    }

    @Override
    public final void onError(String s, int i)
    {
        switch(i)
        {
        default:
            return;

        // Only error codes -3 and -1 keep the text as lastBadHtml. Other codes are ignored.
        case -3: 
        case -1: 
            this$0.lastBadHtml = s;
            break;
        }
    }
}
