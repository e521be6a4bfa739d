/*
 * Calls the given step on the main thread every half second, starting half a second after start()
 * and ending at stop().
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its blink step on the main thread twice a second from start() until stop().
 */
public class BlinkController {

    private static final long HALF_SECOND = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            step.run();
            handler.postDelayed(this, HALF_SECOND);
        }
    };

    public BlinkController(Runnable step) {
        this.step = step;
    }

    public void start() {
        // Clearing the pending run first keeps a second call to start() from doubling the rate.
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, HALF_SECOND);
    }

    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
