/*
 * Wraps a subclass's list of data items in a RecyclerView adapter that shows a run of fixed header
 * views before the items and a run of footer views after them. Adapter positions form three
 * ranges: headers from 0, then data items, then footers. getItemViewType, onBindViewHolder and
 * getItemId each sort a position into one of these ranges and turn it into an index into the
 * header list, the subclass's data, or the footer list. Headers and footers share FixedViewHolder,
 * an empty FrameLayout container that the stored View is moved into on each bind. Subclasses
 * supply the count, view types, holders, binding and ids for the data through the abstract
 * getListItem and ListItemViewHolder methods, which receive data positions starting at zero.
 */
package com.mitefen.android.util.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mitefen.android.R;

import java.util.ArrayList;

/**
 * Indexes adapter items via the underlying list
 */
public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Every header position returns this type, and onCreateViewHolder treats any matching type as
     * a header or footer, so it must differ from every type getListItemViewType can return.
     */
    public final int headerViewType;
    public final int footerViewType;
    /**
     * Header at index i is shown at adapter position i.
     */
    public final ArrayList<View> headerViews;
    public final ArrayList<View> footerViews;
    /**
     * Read by bindNonItemView on each bind, and it only has an effect when the container has
     * StaggeredGridLayoutManager layout params.
     */
    public boolean headerShouldSpanView =  true; // Always default to having headers be full span
    public boolean footerShouldSpanView = true; // Always default to having footers be full span

    public BaseRecyclerViewAdapter(Context context, int headerViewType, int footerViewType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headerViewType = headerViewType;
        this.footerViewType = footerViewType;
        headerViews = new ArrayList<>();
        footerViews = new ArrayList<>();
    }

    /**
     * Inserts at the given index and shifts later headers down, so the index must be between 0 and
     * the current size; the adapter is not notified here.
     */
    public void addHeaderView(int position, View view) {
        headerViews.add(position, view);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    /**
     * Removes by object equality and does nothing if the view is not present; no notification is
     * sent.
     */
    public void removeHeaderView(View view) {
        headerViews.remove(view);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public void removeFooterView(View view) {
        footerViews.remove(view);
    }

    /**
     * Receives a data position, which is the adapter position minus the header count, not the
     * adapter position.
     */
    public abstract int getListItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindListItemViewHolder(T viewHolder, int position);

    /**
     * Counts data items only; every range check and getItemCount build on this value.
     */
    public abstract int getListItemCount();

    public abstract long getListItemId(int position);

    public final ArrayList<View> getFooterViews() {
        return footerViews;
    }

    public final ArrayList<View> getHeaderViews() {
        return headerViews;
    }

    public final boolean isListHeaderPosition(int position) {
        return position < headerViews.size();
    }

    /**
     * For example, with 2 headers and 5 items, positions 7 and above are footers.
     */
    public final boolean isListFooterPosition(int position) {
        return position >= getListItemCount() + headerViews.size();
    }

    /**
     * The header check runs first. With 2 headers, 5 items and 1 footer: position 1 gives
     * headerViewType, position 4 gives getListItemViewType(2), and position 7 gives
     * footerViewType.
     */
    @Override
    public final int getItemViewType(int position) {
        if (isListHeaderPosition(position)) {
            return headerViewType;
        } else if (isListFooterPosition(position)) {
            return footerViewType;
        } else {
            return getListItemViewType(convertAdapterPositionToUnderlyingListDataPosition(position));
        }
    }

    @Override
    public final int getItemCount() {
        return  headerViews.size() + footerViews.size() + getListItemCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and footers get an empty container that is filled on bind, so one holder can be
        // recycled for any header or footer view.
        if (viewType == headerViewType || viewType == footerViewType) {
            FrameLayout headerOrFooterView = (FrameLayout) inflater.inflate(R.layout.empty_container, parent, false);
            return new FixedViewHolder(headerOrFooterView);
        } else {
            return onCreateListItemViewHolder(parent, viewType);
        }
    }

    /**
     * For example, with 2 headers, adapter position 2 maps to data position 0.
     */
    public int convertAdapterPositionToUnderlyingListDataPosition(int adapterPosition) {
        return adapterPosition - headerViews.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class first and then on the position range to choose which stored
        // view goes into the container.
        if (holder instanceof FixedViewHolder) {
            if (isListHeaderPosition(position)) {
                bindNonItemView((FixedViewHolder) holder, headerViews.get(position), headerShouldSpanView);
            } else if (isListFooterPosition(position)) {
                bindNonItemView((FixedViewHolder) holder, footerViews.get(getFooterIndex(position)), footerShouldSpanView);
            }
        } else {
            // The holder is handed over as T, so onCreateListItemViewHolder must return holders of
            // T's type.
            onBindListItemViewHolder((T) holder, convertAdapterPositionToUnderlyingListDataPosition(position));
        }
    }

    /**
     * Clears the container, moves layoutView into it, and applies full span before and after
     * adding when the flag is set and the params are staggered-grid params.
     */
    public final void bindNonItemView(FixedViewHolder holder, View layoutView, boolean fullSpanHeaderView) {
        // Set span to use full width (if needed)
        final FrameLayout container = (FrameLayout) holder.itemView;
        if (container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams &&
                fullSpanHeaderView) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        // Clear any view previously bound to the container
        if (container.getChildCount() > 0) {
            // Detach and discard children
            container.removeAllViews();
        }

        // Remove from parent if exist
        final ViewGroup parent = (ViewGroup) layoutView.getParent();
        // A View can have only one parent, and addView throws IllegalStateException when the view
        // is still attached elsewhere, for example to a recycled container that showed it last.
        if (parent != null) {
            parent.removeView(layoutView);
        }

        container.addView(layoutView);

        // Set layout for holder (after adding the view)
        if (container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams &&
                fullSpanHeaderView) {
            // Applied again and set back on the container after the child is added, so the layout
            // request includes the full-span flag.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) container.getLayoutParams();
            layoutParams.setFullSpan(true);
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * For example, with 2 headers and 5 items, position 8 maps to footer index 1.
     */
    public final int getFooterIndex(int position) {
        return position - getListItemCount() - headerViews.size();
    }

    @Override
    public final long getItemId(int position) {
        if (isListHeaderPosition(position)) {
            // Header and footer ids are the hash codes of their View objects.
            return getHeaderViews().get(position).hashCode();
        } else if (isListFooterPosition(position)) {
            return getFooterViews().get(position - getListItemCount() - getHeaderCount()).hashCode();
        } else {
            return getListItemId(convertAdapterPositionToUnderlyingListDataPosition(position));
        }
    }

    /**
     * Returns the number of header views
     */
    public int getHeaderCount() {
        return headerViews != null ? headerViews.size() : 0;
    }

    /**
     * Returns the number of footer views
     */
    public int getFooterCount() {
        return footerViews != null ? footerViews.size() : 0;
    }

    /**
     * Rebinds only the footer positions, so bindNonItemView applies the new span. With 12 items in
     * total and 2 footers, positions 10 and 11 are refreshed.
     */
    public void setFooterShouldSpanView(boolean footerShouldSpanView) {
        this.footerShouldSpanView = footerShouldSpanView;
        if (footerViews.size() > 0) {
            notifyItemRangeChanged(getItemCount() - footerViews.size(), footerViews.size());
        }
    }

    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(FrameLayout view) {
            super(view);
        }
    }
}
