/*
 * Checks which store link Market95234.runIntent starts. With only a browser installed it starts
 * the web link. Once an app handles the market scheme, it starts the market link. When the build
 * reports the manufacturer set in the third test, it starts a third link. setUp makes activity
 * resolution strict and installs a browser, so each test only has to read the data string of the
 * next started activity.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class Market95234Test {

    private static final String ID = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No app answers a link unless a test installs one.
        shadowOf(app).checkActivities(true);
        // Installed before every test so the http fallback always has an activity that can resolve
        // it.
        install("browser", "http");
    }

    /** Installs an app that opens links of the scheme. */
    private void install(String name, String scheme) throws Exception {
        // The package name and the activity class name are both built from name, so each installed
        // app gets its own component.
        ComponentName component = new ComponentName(name, name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, links);
    }

    /**
     * Returns null when no activity was started, so a failed comparison shows null rather than
     * throwing.
     */
    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void withoutStoreAppTheWebLinkIsTheFallback() {
        new Market95234().runIntent(app);
        assertEquals("http://play.google.com/store/apps/details?id=" + ID, opened());
    }

    @Test
    public void storeAppGetsTheMarketLink() throws Exception {
        install("store", "market");

        new Market95234().runIntent(app);
        assertEquals("market://details?id=" + ID, opened());
    }

    @Test
    public void amazonDeviceGetsTheAmazonLink() {
        // Only the manufacturer changes here, and the browser from setUp is still the only
        // installed link handler.
        ShadowBuild.setManufacturer("Amazon");
        new Market95234().runIntent(app);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + ID, opened());
    }
}
