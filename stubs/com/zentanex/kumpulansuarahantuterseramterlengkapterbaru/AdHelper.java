// Stand-in for the app's ad service, which is not rebuilt here: it shows no ads and does nothing.
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;

public class AdHelper {

    public static void pause(Context context) {
    }
}
