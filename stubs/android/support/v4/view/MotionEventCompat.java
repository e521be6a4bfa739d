// Replacement for the support library's MotionEventCompat (not on Maven Central).
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
