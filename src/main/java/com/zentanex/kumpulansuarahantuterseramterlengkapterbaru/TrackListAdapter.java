/*
 * Shows a Playlist in a RecyclerView: the row count and every bound row come from the current
 * playlist, and setPlaylist swaps it and rebinds all rows. Each holder gets one click listener and
 * one context-menu listener when created. The holder stores the index it was last bound to, and
 * each listener reads that index when it fires, so a recycled row reports its current track to the
 * two callbacks.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist: title and description of each track, the current one marked. A tap
 * selects a track; a long press opens its context menu.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackHolder> {

    public interface OnTrackClickListener {
        void onTrackSelected(int index);
    }

    public interface OnTrackContextListener {
        void onCreateTrackContextMenu(ContextMenu menu, int index);
    }

    /**
     * index is rewritten on every bind, and the listeners read it only when fired, so a reused
     * holder always names the track it now shows.
     */
    static class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        int index;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
        }
    }

    private final Context context;
    private final OnTrackClickListener clickListener;
    private final OnTrackContextListener contextListener;
    private final int rowLayout;
    private Playlist playlist;

    /**
     * playlist may be null; the adapter then reports no rows until setPlaylist supplies one.
     */
    public TrackListAdapter(Context context, OnTrackClickListener clickListener, OnTrackContextListener contextListener,
                            Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextListener = contextListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * Returns null while no playlist is set, instead of reaching into it.
     */
    public Object getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TrackHolder holder = new TrackHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onTrackSelected(holder.index);
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                contextListener.onCreateTrackContextMenu(menu, holder.index);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int index) {
        // RecyclerView binds only positions below getItemCount, which is 0 without a playlist, so
        // playlist is set here.
        AudioItem item = playlist.getItem(index);
        holder.index = index;
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // An empty description hides its view so the title stands alone; a rebind shows it again
        // for the next track.
        holder.description.setVisibility(item.description.length() > 0 ? View.VISIBLE : View.GONE);
        // Each bind sets or clears the activated state, so a recycled row never keeps the mark of
        // the track it showed before.
        holder.itemView.setActivated(playlist.isCurrentIndex(index));
    }
}
