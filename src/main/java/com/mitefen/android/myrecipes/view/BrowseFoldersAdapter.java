/*
 * Binds a list of folder items into rows made from one layout. Each row shows the folder's text,
 * its subtitle (hidden unless showRecipeCount is set) and an icon that the item sets itself. The
 * base adapter gets counts, view types, holders and ids through the getListItem and
 * onListItemViewHolder overrides. setList swaps in a new list and redraws every row. A tap passes
 * that row's item to whatever listener is set at that moment.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.myrecipes.model.FolderListItem;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Folder rows (icon, name and, when showRecipeCount is set, the recipe count). A tap hands the
 * row's item to the listener.
 */
public class BrowseFoldersAdapter extends BaseRecyclerViewAdapter<BrowseFoldersAdapter.ViewHolder> {

    public interface OnFolderListItemClickedListener {
        void onFolderListItemClicked(FolderListItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.primary_text);
            subtitle = itemView.findViewById(R.id.secondary_text);
        }
    }

    public ArrayList<FolderListItem> list;
    public OnFolderListItemClickedListener listener;
    public final boolean showRecipeCount;

    public BrowseFoldersAdapter(Activity activity, ArrayList<FolderListItem> list, OnFolderListItemClickedListener listener, boolean showRecipeCount) {
        super(activity, R.id.folder_browse_header_list_item, R.id.folder_browse_footer_list_item);
        this.list = list;
        this.listener = listener;
        this.showRecipeCount = showRecipeCount;
    }

    @Override
    public int getListItemViewType(int position) {
        // The view type comes from the item, but onCreateListItemViewHolder always inflates the
        // same folder layout.
        return list.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.folder_browse_list_item, parent, false));
    }

    @Override
    public void onBindListItemViewHolder(ViewHolder holder, int position) {
        final FolderListItem item = list.get(position);
        holder.title.setText(item.getFolder().toString());
        holder.subtitle.setText(item.getSubtitle());
        // The subtitle text is set on every bind, but the view is GONE unless showRecipeCount is
        // set, so it takes no space.
        holder.subtitle.setVisibility(showRecipeCount ? View.VISIBLE : View.GONE);
        item.setImageView(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set later through
                // setOnClickListener also applies to rows already bound, and a null listener makes
                // taps do nothing.
                if (listener != null) {
                    listener.onFolderListItemClicked(item);
                }
            }
        });
    }

    @Override
    public int getListItemCount() {
        // A null list counts as zero rows, but the other overrides use list directly, so a row is
        // only asked for when the list holds items.
        return list != null ? list.size() : 0;
    }

    @Override
    public long getListItemId(int position) {
        // The stable row id is the hash of the folder's id, so two different folders could get the
        // same row id.
        return list.get(position).getFolder().id.hashCode();
    }

    public void setList(ArrayList<FolderListItem> list) {
        this.list = list;
        // There is no diff of the old and new lists; every row is rebound.
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnFolderListItemClickedListener listener) {
        this.listener = listener;
    }
}
