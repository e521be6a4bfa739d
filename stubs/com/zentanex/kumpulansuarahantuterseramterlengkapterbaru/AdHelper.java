// Stand-in for the app's ad service, which is not rebuilt here: it shows no ads and does nothing.
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.view.ViewGroup;

public class AdHelper {

    /** Would show an ad in the layout. */
    public static void load(Context context, ViewGroup adLayout) {
    }

    public static void reset() {
    }

    public static void pause(Context context) {
    }
}
