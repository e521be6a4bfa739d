package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;

/**
 * The app's name, as the share texts give it.
 */
public class AppInfo {

    /** The string resource of the app's name. */
    public static int getSourceId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The name with the given string resource; the app's label without one. */
    public static String getAppName(Context context, int sourceId) {
        return sourceId > 0 ? context.getString(sourceId) : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
