/*
 * WebView that acts as a nested-scrolling child, so a parent view can take part of each vertical
 * drag. Every NestedScrollingChild method is forwarded to a NestedScrollingChildHelper made in
 * each constructor. onTouchEvent starts a vertical nested scroll on down and offers each move to
 * the parent before and after the page scrolls. It stops the nested scroll on up, cancel or a
 * pointer change. mNestedYOffset adds up how far events were shifted during the gesture, and that
 * total shifts the copied event the WebView sees.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling
 */

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static final String TAG = NestedScrollWebView.class
            .getSimpleName();

    /**
     * Two-element x/y arrays reused as out-parameters of the dispatch calls, so no array is
     * allocated on each move.
     */
    private final int mScrollConsumed[] = new int[2];
    private final int mScrollOffset[] = new int[2];
    private android.support.v4.view.NestedScrollingChildHelper mChildHelper;
    /**
     * Y of the last handled touch, less any parent shift, used to work out each move's deltaY.
     */
    private int mLastMotionY;
    /**
     * Total y shift applied to events in the current gesture, cleared on ACTION_DOWN.
     */
    private int mNestedYOffset;

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    private void initChildHelper() {
        mChildHelper = new android.support.v4.view.NestedScrollingChildHelper(this);

        // The helper starts no nested scroll unless enabled, so it is switched on at construction.
        setNestedScrollingEnabled(true);
    }

    // Children support
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY,
                                       boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        // This copy receives the nested offsets and is what the WebView sees, so ev itself is
        // left unshifted.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = android.support.v4.view.MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared before the offset below, so a new gesture starts from raw coordinates.
            mNestedYOffset = 0;
        }
        // Read from the original event, not the shifted copy.
        int y = (int) ev.getY();
        event.offsetLocation(0, mNestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // A finger moving up from y=500 to y=480 gives deltaY = 20, a scroll toward
                // content further down.
                int deltaY = mLastMotionY - y;
                // If the parent takes part of the move, deltaY is cut by mScrollOffset[1], and the
                // copy and the running offset are shifted by mScrollConsumed[1], as the call fills
                // those arrays.
                if (dispatchNestedPreScroll(0, deltaY, mScrollOffset, mScrollConsumed)) {
                    deltaY -= mScrollOffset[1];
                    event.offsetLocation(0, mScrollConsumed[1]);
                    mNestedYOffset += mScrollConsumed[1];
                }

                //  This is simulated as coming from the base scrolling however
                //  we need to pretend it came from the touch handling

                int oldY = getScrollY();
                mLastMotionY = y - mScrollConsumed[1];
                // The page can't scroll above 0: with oldY=10 and deltaY=-30, newScrollY=0,
                // dyConsumed=-10 and dyUnconsumed=-20 go to the parent.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollConsumed)) {
                    mLastMotionY = mLastMotionY - mScrollConsumed[1];
                    event.offsetLocation(0, mScrollConsumed[1]);
                    mNestedYOffset += mScrollConsumed[1];
                }

                returnValue = super.onTouchEvent(event);

                break;

            // Extra fingers going down or up end the nested scroll as well, so the parent stops
            // getting the drag.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();

                returnValue = super.onTouchEvent(event);
                break;
        }
        // The copy from obtain goes back to the pool here, so each branch must reach this line.
        event.recycle();

        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }
}
