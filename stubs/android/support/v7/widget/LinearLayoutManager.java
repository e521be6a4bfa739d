// Replacement for the support library's LinearLayoutManager (not on Maven Central): positions in the RecyclerView's column.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {

    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** The first row shown whole, or NO_POSITION. */
    public int findFirstCompletelyVisibleItemPosition() {
        if (recyclerView != null) {
            int top = recyclerView.getScrollY();
            for (int i = 0; i < recyclerView.rows.getChildCount(); i++) {
                View row = recyclerView.rows.getChildAt(i);
                if (row.getTop() >= top && row.getBottom() <= top + recyclerView.getHeight()) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Always puts the row's top at the view's top, unlike the library, which scrolls only as far
     * as needed to show the item.
     */
    public void scrollToPosition(final int position) {
        if (recyclerView != null && position >= 0 && position < recyclerView.rows.getChildCount()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollTo(0, recyclerView.rows.getChildAt(position).getTop());
                }
            });
        }
    }
}
