// Replacement for the support library's MenuItemCompat (not on Maven Central).
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static MenuItem setActionView(MenuItem item, int layout) {
        return item.setActionView(layout);
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }
}
