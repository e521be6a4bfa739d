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
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No app answers a link unless a test installs one.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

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
    public void storeAppGetsTheMarketLink() {
        ComponentName store = new ComponentName("store", "store.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        new Market95234().runIntent(app);
        assertEquals("market://details?id=" + ID, opened());
    }

    @Test
    public void amazonDeviceGetsTheAmazonLink() {
        ShadowBuild.setManufacturer("Amazon");
        new Market95234().runIntent(app);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + ID, opened());
    }
}
