package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import java.util.Locale;

/**
 * Shows a play time as m:ss, or h:mm:ss from an hour on.
 */
public class TimeFormatter {

    public static String format(int milliseconds) {
        // Negative times count as 0. For example, 3,725,000 ms is 3725 s, shown as "1:02:05";
        // 59,999 ms shows "0:59". Locale.US keeps the digits ASCII.
        int seconds = Math.max(0, milliseconds) / 1000;
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
