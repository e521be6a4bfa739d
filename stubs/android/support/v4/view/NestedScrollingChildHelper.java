// Replacement for the support library's NestedScrollingChildHelper (not on Maven Central):
// nested-scroll dispatch from a view to the first of its parents that accepts it.
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {

    private boolean nestedScrollingEnabled;

    private final View view;
    private ViewParent parent;
    private final int[] location = new int[2];

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    /** Enables or disables nested scrolling; disabling ends a running one. */
    public void setNestedScrollingEnabled(boolean enabled) {
        // Only a change from on to off stops the scroll, through this helper. The support library
        // stops it through the view whenever nesting was on.
        if (nestedScrollingEnabled && !enabled) {
            stopNestedScroll();
        }
        nestedScrollingEnabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    /** Whether a parent takes part in the current nested scroll. */
    public boolean hasNestedScrollingParent() {
        return parent != null;
    }

    /** Starts a nested scroll along the axes: true when a parent accepted it. */
    public boolean startNestedScroll(int axes) {
        if (hasNestedScrollingParent()) {
            return true;
        }
        if (nestedScrollingEnabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p.onStartNestedScroll(child, view, axes)) {
                    parent = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View) {
                    child = (View) p;
                }
            }
        }
        return false;
    }

    /** Ends the nested scroll. */
    public void stopNestedScroll() {
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parent = null;
        }
    }

    /** Offers the scroll that is left after the view's own to the parent. */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (!nestedScrollingEnabled || parent == null) {
            return false;
        }
        if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
            clear(offsetInWindow);
            return false;
        }
        int[] before = windowLocation();
        parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        moved(before, offsetInWindow);
        return true;
    }

    /** Offers a scroll to the parent before the view takes it: true when the parent consumed some. */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (!nestedScrollingEnabled || parent == null) {
            return false;
        }
        if (dx == 0 && dy == 0) {
            clear(offsetInWindow);
            return false;
        }
        int[] before = windowLocation();
        // A null consumed array throws here, while the support library substitutes its own scratch
        // array.
        consumed[0] = 0;
        consumed[1] = 0;
        parent.onNestedPreScroll(view, dx, dy, consumed);
        moved(before, offsetInWindow);
        return consumed[0] != 0 || consumed[1] != 0;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingEnabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingEnabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private int[] windowLocation() {
        view.getLocationInWindow(location);
        return new int[] {location[0], location[1]};
    }

    private void moved(int[] before, int[] offsetInWindow) {
        if (offsetInWindow != null) {
            view.getLocationInWindow(location);
            offsetInWindow[0] = location[0] - before[0];
            offsetInWindow[1] = location[1] - before[1];
        }
    }

    private static void clear(int[] offsetInWindow) {
        if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
    }
}
