package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.widget.Toast;

final class Audio153420$19
    implements Runnable
{

    final Audio153420 this$0;

    Audio153420$19(Audio153420 audio153420)
    {
        this$0 = audio153420;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
