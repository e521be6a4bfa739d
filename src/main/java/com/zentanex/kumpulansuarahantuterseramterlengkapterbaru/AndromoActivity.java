package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the app's screens: lays out the screen's content through setContentView(), puts
 * its toolbar up as the action bar (with Up when a parent screen can be reached), and tells the
 * screen the toolbar colour once the screen is built.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Finds out once per key whether any of a screen's parent screens is in this app.
     */
    public static class ParentChecker {

        private final Map<String, Boolean> reachable = new HashMap<>();

        public boolean isReachable(AndromoActivity activity, String key) {
            Boolean result = reachable.get(key);
            if (result == null) {
                result = false;
                for (String name : activity.getParentClassNamesArray()) {
                    try {
                        activity.getPackageManager().getActivityInfo(new android.content.ComponentName(activity, name), 0);
                        result = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        // not a screen of this app
                    }
                }
                reachable.put(key, result);
            }
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int primary = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
        onToolbarSwatchReady(primary != 0 ? primary : -1, -1);
    }

    /** Lays out the screen's content. */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** The class names of the screens this one comes from. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * Tells the screen the toolbar's colour and the colour for the controls on it, each -1 when
     * the theme gives none.
     */
    protected void onToolbarSwatchReady(int toolbarColor, int controlColor) {
    }

    protected void setToolbarTitle(int title) {
        setTitle(title);
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }

    /** Finishes the options menu that the screen inflated. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean inflated) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
