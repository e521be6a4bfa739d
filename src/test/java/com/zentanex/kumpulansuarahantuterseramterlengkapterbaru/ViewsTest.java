/*
 * Checks three things: that NestedScrollWebView cooperates with a nested scrolling parent, that
 * MaxTextureSizeLinearLayout reads texture limits from a hardware canvas, and that Glide starts
 * with the app's decode format. The drag tests include how NestedScrollWebView corrects touch
 * coordinates when the parent moves it. The nested classes give the tests control. Parent consumes
 * half of each vertical drag and can move its child. TouchRecordingWebView captures what reaches
 * WebView's own touch handling. HardwareCanvas reports fixed size limits.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A parent that takes half of every vertical drag before its child scrolls, moving the child
     * up by what it took when asked to.
     */
    static class Parent extends FrameLayout {
        /**
         * Sums the dy offered to the parent, not the half it consumed.
         */
        int preScrolled;
        /**
         * When set, the parent moves the web view up by the amount it consumed, as in the second
         * test.
         */
        boolean movesChild;

        Parent(Application app) {
            super(app);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            // Accepts only vertical nested scrolls, so a vertical drag from the web view finds
            // this parent.
            return (axes & SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            // Integer division; for example, dy 30 consumes 15 and dy 20 consumes 10.
            consumed[1] = dy / 2;
            preScrolled += dy;
            if (movesChild) {
                target.offsetTopAndBottom(-consumed[1]);
            }
        }
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 and metaState at 0; only y varies between events.
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    @Test
    public void webViewOffersADragToItsNestedScrollingParent() {
        Parent parent = new Parent(app);
        NestedScrollWebView web = new NestedScrollWebView(app, null);
        parent.addView(web);

        // DOWN at 300 starts the nested scroll, and MOVE to 280 offers a dy of 20 (300 − 280) to
        // the parent.
        web.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        assertTrue(web.hasNestedScrollingParent());
        web.onTouchEvent(event(MotionEvent.ACTION_MOVE, 280));
        assertEquals(20, parent.preScrolled);
        // UP ends the nested scroll, so the parent link is cleared.
        web.onTouchEvent(event(MotionEvent.ACTION_UP, 280));
        assertEquals(false, web.hasNestedScrollingParent());
    }

    /** Keeps a copy of the last event that reached WebView's own touch handling. */
    @Implements(WebView.class)
    public static class TouchRecordingWebView extends ShadowWebView {
        /**
         * Static, so a test can read the captured event after the view's call returns.
         */
        static MotionEvent last;

        @Implementation(methodName = "onTouchEvent")
        protected boolean webViewTouchEvent(MotionEvent event) {
            // MotionEvent.obtain copies the event, since the caller may recycle or reuse it.
            last = MotionEvent.obtain(event);
            return true;
        }
    }

    @Test
    @Config(shadows = TouchRecordingWebView.class)
    public void webViewSeesEachMoveShiftedByAllTheWindowMovesOfTheGesture() {
        Parent parent = new Parent(app);
        parent.movesChild = true;
        NestedScrollWebView web = new NestedScrollWebView(app, null);
        parent.addView(web);
        // Attaching the parent to an activity window gives the views window positions, which the
        // coordinate correction depends on.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);

        web.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        web.onTouchEvent(event(MotionEvent.ACTION_MOVE, 280));
        // The parent took 10 of the 20 and moved the web view up by 10, so WebView gets 280
        // shifted by that move: 270.
        assertEquals(270, TouchRecordingWebView.last.getY(), 0);
        // Last y 290 (280 less the -10 shift): a drag of 30, of which the parent takes 15.
        web.onTouchEvent(event(MotionEvent.ACTION_MOVE, 260));
        // The moves accumulate over the gesture, −10 and then −15, so 260 becomes 235.
        assertEquals(260 - 10 - 15, TouchRecordingWebView.last.getY(), 0);
    }

    /** A canvas that says it is hardware accelerated. */
    static class HardwareCanvas extends Canvas {
        HardwareCanvas() {
            // A small ARGB bitmap gives the canvas a valid backing store; only the overridden
            // limits matter.
            super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean isHardwareAccelerated() {
            return true;
        }

        @Override
        public int getMaximumBitmapWidth() {
            return 4096;
        }

        @Override
        public int getMaximumBitmapHeight() {
            return 2048;
        }
    }

    @Test
    public void layoutReadsTheTextureLimitsOnItsFirstHardwareDraw() {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(app, null);
        HardwareCanvas canvas = new HardwareCanvas();
        // The first draw on a canvas that reports hardware acceleration is where the layout is
        // expected to read the limits.
        layout.draw(canvas);
        assertEquals(4096, TextureSizeLimits.maxWidth);
        assertEquals(2048, TextureSizeLimits.maxHeight);
        // After reading the limits, the layout is expected to mark itself as not drawing.
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void glideStartsWithTheAppConfiguration() throws Exception {
        // Reads Glide's private decodeFormat field. Glide.get(app) builds the singleton from the
        // app's configuration on its first call.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(app)));
    }
}
