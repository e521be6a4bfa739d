package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours and themes from the current theme's attributes.
 */
public class ThemeUtils {

    /** The resource an attribute of the theme points at, or 0. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so references are followed to the final resource; an attribute the
        // theme lacks gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the theme laid over its own. */
    public static Context getThemeContext(Context context, int theme) {
        return new ContextThemeWrapper(context, theme);
    }

    /** The theme's main text colour. */
    public static int getColor(Context context) {
        // Without the attribute, the fallback is white at alpha 0xDF.
        return color(context, android.R.attr.textColorPrimary, 0xDFFFFFFF);
    }

    /** The theme's secondary text colour, for controls that are off; the fallback without one. */
    public static int getInactiveColor(Context context, int fallback) {
        return color(context, android.R.attr.textColorSecondary, fallback);
    }

    /** The colour an attribute of the theme gives, or 0. */
    public static int getAttrColor(Context context, int attr) {
        return color(context, attr, 0);
    }

    private static int color(Context context, int attr, int fallback) {
        // The array is read from this context's theme and must be recycled; the finally does that
        // even when getColor throws.
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            // A colour state list yields its default colour here.
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
