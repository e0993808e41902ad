/*
 * Binds recipe collections to cards, picking a sponsored or a regular card layout from each item's
 * isSponsored flag. getItemViewType returns a layout item id as the view type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder passes the collection, a card
 * size derived from the screen width, the disk cache strategy and the click listener to the
 * holder. setList and setOnClickListener only swap references, so refreshing the view is left to
 * the caller.
 */
package com.mitefen.android.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener;
import com.mitefen.android.util.list.viewholder.CollectionCardViewHolder;
import com.mitefen.android.util.list.viewholder.SponsoredCollectionCardViewHolder;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

class RecipeCollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Card width in pixels for one column. For example, a 1080 px wide screen with 2 columns gives
     * 540.
     */
    public final int collectionDimens;

    public OnRecipeCollectionClickedListener listener;
    public List<RecipeCollection> list;


    public RecipeCollectionsAdapter(Context context, List<RecipeCollection> list, OnRecipeCollectionClickedListener listener) {
        super();
        this.list = list;
        this.listener = listener;

        int columnCount=Utils.getInteger(context, R.integer.collection_column_count);
        this.collectionDimens = Utils.getScreenWidthInPixels() / columnCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, including collection_list_item, gets the regular card layout.
        if (viewType == R.id.sponsored_collection_list_item) {

            return new SponsoredCollectionCardViewHolder(LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.sponsored_spotlight_collection_card, parent, false));
        } else {
            return new CollectionCardViewHolder(LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.spotlight_collection_card, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Skips binding when the list is null or the position lies past its end, for example after
        // a shorter list was set.
        if (list == null || position >= list.size()) {
            return;
        }

        RecipeCollection collection = list.get(position);
        // Every card is bound with the SOURCE disk cache strategy.
        DiskCacheStrategy strategy = DiskCacheStrategy.SOURCE;

        if (viewHolder instanceof SponsoredCollectionCardViewHolder) {
            boolean bindSponsoredRecipeCollectionSuccess =
                    ((SponsoredCollectionCardViewHolder) viewHolder)
                            .bindViews(collection, collectionDimens, strategy, listener);
            // When the sponsored bind reports failure, the method returns before the item view is
            // made visible.
            if (!bindSponsoredRecipeCollectionSuccess) {
                return;
            }
        }

        if (viewHolder instanceof CollectionCardViewHolder) {
            ((CollectionCardViewHolder) viewHolder).bindViews(collection, collectionDimens, strategy, listener);
        }

        // Reveals the item only after a bind that did not fail.
        Utils.showItemView(viewHolder);
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSponsoredCollection = false;

        // A null list or an out-of-range position falls back to the regular collection type.
        if (list != null && position < list.size()) {
            isSponsoredCollection = list.get(position).isSponsored;
        }

        return isSponsoredCollection
                ? R.id.sponsored_collection_list_item
                : R.id.collection_list_item;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    public void setOnClickListener(OnRecipeCollectionClickedListener listener) {
        this.listener = listener;
    }

    public void setList(List<RecipeCollection> list) {
        this.list = list;
    }
}
