/*
 * Binds a recipe onto a spotlight card made of four helpers sharing one item view: title and photo
 * with a video flag, the poster line, save actions and a share button. A single listener receives
 * recipe, poster, save and share taps.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.util.list.OnRecipeActionsClickListener;

public class SpotlightRecipeViewHolder extends RecyclerView.ViewHolder {

    public final BaseCardViewHolder baseCardViewHolder;
    public final UserViewHolder posterViewHolder;
    public final SaveActionsViewHolder actionsViewHolder;
    public final ShareViewHolder shareViewHolder;

    public SpotlightRecipeViewHolder(View itemView) {
        super(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
        posterViewHolder = new UserViewHolder(itemView);
        actionsViewHolder = new SaveActionsViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
    }

    /**
     * Returns false for a null recipe and binds nothing; otherwise click handlers are replaced on
     * every call, so a reused holder acts on the newly bound recipe.
     */
    public boolean bindViews(final RecipeInfo recipe, int width, int height, final OnRecipeActionsClickListener listener) {
        if (recipe == null) {
            return false;
        }

        baseCardViewHolder.bindViews(recipe.getTitle(), recipe.getPhoto(width, height), recipe.hasVideos);
        baseCardViewHolder.imageView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onRecipeClicked(recipe);
            }
        });
        posterViewHolder.bindViews(recipe.poster, listener);
        actionsViewHolder.bindViews(recipe, listener);
        shareViewHolder.shareButton.setOnClickListener(view -> listener.onShareRecipeClicked(recipe));
        return true;
    }

}
