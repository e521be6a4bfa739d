// Replacement for the support library's AppCompatActivity (not on Maven Central): the called members, over Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Framework fragment manager here, not the support library's own.
        return getFragmentManager();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** What to keep across a configuration change; the framework hands it back to the new screen. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
