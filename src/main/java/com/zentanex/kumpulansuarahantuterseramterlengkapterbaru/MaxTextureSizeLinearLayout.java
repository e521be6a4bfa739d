/*
 * LinearLayout that copies the canvas's largest bitmap width and height into the static
 * TextureSizeLimits fields on its first draw. The copy happens only on API 14 or later when the
 * canvas is hardware accelerated.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Used to determine maximum texture width
 */

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default, so drawing is switched on here to get at least one
        // pass.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            TextureSizeLimits.maxWidth = canvas.getMaximumBitmapWidth();
            TextureSizeLimits.maxHeight = canvas.getMaximumBitmapHeight();
        }

        // After one pass onDraw is skipped again, whether or not the limits were recorded.
        setWillNotDraw(true);
    }
}
