/*
 * Receives the result of a track info lookup for one item. Metadata goes with that item to
 * outer.showTrackInfo, while an error may leave the failing url on the outer object, depending on
 * its status code.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

final class Audio153420StreamInfoCallback
    implements InfoCallback
{

    final Audio153420 outer;
    final AudioItem item;

    Audio153420StreamInfoCallback(Audio153420 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata result)
    {
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int statusCode)
    {
        switch(statusCode)
        {
        // Putting default first does not change matching, since Java matches case labels
        // regardless of order.
        default:
            return;

        // Only error codes -3 and -1 keep the url as lastBadHtml. Other codes are ignored.
        case -3: 
        case -1: 
            outer.lastBadHtml = url;
            break;
        }
    }
}
