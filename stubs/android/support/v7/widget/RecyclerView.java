// Replacement for the support library's RecyclerView (not on Maven Central): a scrolling column
// that shows every item its adapter gives, through the adapter's view holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean fixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        layoutManager.recyclerView = this;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        holders.clear();
        rows.removeAllViews();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        showRows();
    }

    /** Binds a row for each item, making the rows that are missing and dropping the extra ones. */
    @SuppressWarnings("unchecked")
    void showRows() {
        int count = adapter != null ? adapter.getItemCount() : 0;
        while (holders.size() > count) {
            rows.removeView(holders.remove(holders.size() - 1).itemView);
        }
        // Every item gets its own row, all bound on each pass, with no recycling, unlike the
        // library, which binds only rows near the visible area.
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                // The view type is always 0 here; the library passes the adapter's
                // getItemViewType, which this Adapter lacks.
                holders.add(adapter.onCreateViewHolder(rows, 0));
                rows.addView(holders.get(position).itemView);
            }
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.showRows();
            }
        }
    }
}
