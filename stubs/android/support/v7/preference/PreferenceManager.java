// Replacement for the support library's PreferenceManager (not on Maven Central): the framework's default preferences.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
