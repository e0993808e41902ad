/*
 * Row holder for a recipe collection card, built from three helper holders that bind against the
 * same item view: the shared card views, the share button and the pro overlay. bindViews fills
 * them from a RecipeCollection and routes image and share clicks to an optional listener.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener;
import com.mitefen.android.util.ui.Photo;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CollectionCardViewHolder extends RecyclerView.ViewHolder {
    public final CollectionOverlayViewHolder collectionOverlayViewHolder;
    public final ShareViewHolder shareViewHolder;
    public final BaseCardViewHolder baseCardViewHolder;

    public CollectionCardViewHolder(final View itemView) {
        super(itemView);
        collectionOverlayViewHolder = new CollectionOverlayViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
    }

    /**
     * Returns false and leaves the views untouched when the collection is null or has no title,
     * and true once the card is filled. The photo is requested square, imageDimens on each side,
     * with the cache strategy set before it is loaded. Each bind replaces the click listeners, so
     * a recycled holder reports the collection bound last. A null listener makes clicks do
     * nothing.
     */
    public boolean bindViews(final RecipeCollection collection, final int imageDimens, final @NonNull DiskCacheStrategy strategy, final OnRecipeCollectionClickedListener onRecipeCollectionClickedListener) {
        if (collection == null || TextUtils.isEmpty(collection.title)) {
            return false;
        } else {
            final Photo collectionPhoto = collection.getCollectionPhoto(imageDimens, imageDimens);
            collectionPhoto.setStrategy(strategy);
            baseCardViewHolder.bindViews(collection.title, collectionPhoto);
            baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecipeCollectionClickedListener != null) {
                        onRecipeCollectionClickedListener.onRecipeCollectionClicked(collection);
                    }
                }
            });
            shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecipeCollectionClickedListener != null) {
                        onRecipeCollectionClickedListener.onShareCollectionClicked(collection);
                    }
                }
            });

            // The overlay shows only for pro collections and is removed from layout otherwise.
            collectionOverlayViewHolder.proOverlay.setVisibility(collection.isPro? View.VISIBLE: View.GONE);

            return true;
        }
    }
}
