/*
 * Shows a list of BrowseListItem rows, each with a title and an icon or thumbnail, and passes a
 * clicked row's item to the current listener. Each bind reads its item from the list by position.
 * setItems only swaps the list reference and does not notify the RecyclerView, so the caller must
 * trigger a refresh. The listener is read when a click happens, so replacing it also affects rows
 * that are already bound.
 */
package com.mitefen.android.search.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.search.BrowseListItem;

import java.util.ArrayList;

/**
 * Rows of browse items (an icon or thumbnail and a title). A click hands the item to the
 * listener, which starts the item's intent.
 */
public class BrowseSearchAdapter extends RecyclerView.Adapter<BrowseSearchAdapter.BrowseItemViewHolder> {

    public interface OnBrowseListItemClickListener {
        void onClicked(BrowseListItem item);
    }

    public final Activity activity;
    public ArrayList<BrowseListItem> items;
    public OnBrowseListItemClickListener listener;

    public BrowseSearchAdapter(Activity activity, ArrayList<BrowseListItem> items, OnBrowseListItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<BrowseListItem> items) {
        this.items = items;
    }

    public void setOnClickListener(OnBrowseListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BrowseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrowseItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BrowseItemViewHolder holder, int position) {
        // Final, so the click listener below captures this row's item rather than whatever the
        // position later holds.
        final BrowseListItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Course rows carry neither a thumbnail nor an icon (resource -1): their icon stays empty.
        if (item.getIconDrawableResId() != -1 || item.getViewType() == R.id.view_type_image_icon) {
            item.setImageView(holder.icon);
        } else {
            // Holders are recycled, so without this a row with no icon would keep the drawable of
            // the item it showed before.
            holder.icon.setImageDrawable(null);
        }
        // Each bind installs a new listener, replacing the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (listener != null) {
                    listener.onClicked(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter never reads from it.
        return items != null ? items.size() : 0;
    }

    public static class BrowseItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public BrowseItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
