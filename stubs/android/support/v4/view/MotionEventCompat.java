// Replacement for the support library's MotionEventCompat (not on Maven Central).
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    /** The action without its pointer index. */
    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }
}
