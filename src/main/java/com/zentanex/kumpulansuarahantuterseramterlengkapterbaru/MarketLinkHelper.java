package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Builds store links and opens them, falling back to a web link.
 */
public class MarketLinkHelper {

    private static final String DETAILS_PREFIX = "details?id=";

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Amazon id of a "details?id=package" link, or "" when the link names no package. */
    public static String getAmazonAppId(String link) {
        // A link that is only the prefix names no package and gives "".
        if (link == null || !link.startsWith(DETAILS_PREFIX) || link.length() == DETAILS_PREFIX.length()) {
            return "";
        }
        // Example: "details?id=a.b" gives "android?p=a.b".
        return "android?p=" + link.substring(DETAILS_PREFIX.length());
    }

    /** True when an installed app opens market:// links. */
    public static boolean hasMarketApp() {
        Application app = ActivityThread.currentApplication();
        // False also while no application is running yet.
        return app != null && new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + DETAILS_PREFIX + app.getPackageName()))
                .resolveActivity(app.getPackageManager()) != null;
    }

    /** The market link of a store link, or null when there is none. */
    public static String getMarketAppId(Context context, String link) {
        return link == null || link.length() == 0 ? null : "market://" + link;
    }

    /** Opens the link, or the fallback when no app takes the link. */
    public static void openMarketLink(Context context, String link, String fallback) {
        try {
            // NEW_TASK lets this start from a context that is not an activity. When the fallback
            // also finds no app, that exception reaches the caller.
            context.startActivity(viewIntent(link));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(fallback));
        }
    }

    private static Intent viewIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
