/*
 * Binds a social activity tile, an actor's action with its date, on top of a recipe card. For a
 * recipe tile it tints the social detail box and its pointer the same dark grey. It then binds the
 * recipe's title, photo, poster, save actions and share button, while other tile types get only
 * the social header. The social holder supplies the listener passed to the photo load, which links
 * the image load to the social part.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.spotlight.model.api.SocialRecipeTile;
import com.mitefen.android.spotlight.model.api.SocialTile;
import com.mitefen.android.util.list.OnRecipeActionsClickListener;

public class SpotlightSocialRecipeCardViewHolder extends RecyclerView.ViewHolder {

    public final BaseCardViewHolder baseCardViewHolder;
    public final UserViewHolder posterViewHolder;
    public final SaveActionsViewHolder actionsViewHolder;
    public final ShareViewHolder shareViewHolder;
    public final SocialViewHolder socialViewHolder;

    public SpotlightSocialRecipeCardViewHolder(View itemView) {
        super(itemView);
        socialViewHolder = new SocialViewHolder(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
        posterViewHolder = new UserViewHolder(itemView);
        actionsViewHolder = new SaveActionsViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
    }

    /**
     * Returns true on every path that completes; the social header is bound for every tile, after
     * any recipe binding.
     */
    public boolean bindViews(final SocialTile socialTile, int width, int height,
                             final OnRecipeActionsClickListener listener) {
        if (socialTile instanceof SocialRecipeTile) {
            final SocialRecipeTile socialRecipeTile = (SocialRecipeTile) socialTile;

            // The container and the triangle pointer get the same colour resource, so the pointer
            // blends into the box it points from.
            socialViewHolder.socialEventsDetailContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.ingredient_dark_grey));
            socialViewHolder.trianglePointer.setFillColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.ingredient_dark_grey));

            // Captured as final so the click handlers below act on this tile's recipe even after
            // the holder is rebound elsewhere.
            final RecipeInfo recipe = socialRecipeTile.recipeInfo;
            baseCardViewHolder.bindViews(recipe.getTitle(), recipe.getPhoto(width, height),
                    socialViewHolder.asyncListener, recipe.hasVideos);
            baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecipeClicked(recipe);
                    }
                }
            });
            posterViewHolder.bindViews(recipe.poster, listener);
            actionsViewHolder.bindViews(recipe, listener);
            shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareRecipeClicked(recipe);
                }
            });
        }
        // Uses only fields shared by every social tile, which is why it sits outside the recipe
        // branch.
        socialViewHolder.bindViews(socialTile.actor, socialTile.actionText, socialTile.actionDate, listener);
        return true;
    }
}
