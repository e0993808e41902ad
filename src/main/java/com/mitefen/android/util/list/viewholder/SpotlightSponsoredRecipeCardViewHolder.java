/*
 * Binds a sponsored recipe tile, a recipe carried by a custom-template ad, onto a recipe card with
 * a sponsor logo. Every tap goes through a wrapper, built anew on each bind, that first reports a
 * click on a named ad asset and then forwards to the caller's listener. This way the ad is
 * credited for recipe, poster, save and share taps alike. After the card is bound, the poster line
 * is overwritten with the sponsor text and one impression is recorded.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile;
import com.mitefen.android.util.list.OnRecipeActionsClickListener;
import com.mitefen.android.util.ui.Utils;

public class SpotlightSponsoredRecipeCardViewHolder extends RecyclerView.ViewHolder {

    public final BaseCardViewHolder baseCardViewHolder;
    public final UserViewHolder posterViewHolder;
    public final SaveActionsViewHolder actionsViewHolder;
    public final ShareViewHolder shareViewHolder;
    public final SponsoredViewHolder sponsoredViewHolder;

    public SpotlightSponsoredRecipeCardViewHolder(View itemView) {
        super(itemView);
        sponsoredViewHolder = new SponsoredViewHolder(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
        posterViewHolder = new UserViewHolder(itemView);
        actionsViewHolder = new SaveActionsViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
    }

    public boolean bindViews(final SponsoredRecipeTile recipeTile, int width, int height,
                             final OnRecipeActionsClickListener listener) {
        // Returns false and binds nothing unless the tile, its template ad and its recipe are all
        // present: the wrapper and the impression need the ad, and the card needs the recipe.
        if (recipeTile == null || recipeTile.getCustomTemplateAd() == null || recipeTile.recipeInfo == null) {
            return false;
        }
        final RecipeInfo recipe = recipeTile.recipeInfo;
        // Captures this tile, so handlers set on a reused holder report to the current ad. Asset
        // names used: the photo asset for favourite, try-soon and opening the recipe, the web URL
        // for sharing, and the sponsor text for a poster tap.
        OnRecipeActionsClickListener wrappedListener = new OnRecipeActionsClickListener() {
            @Override
            public void onFavoriteClicked(RecipeInfo recipe) {
                recipeTile.getCustomTemplateAd().performClick("PhotoUrl");
                listener.onFavoriteClicked(recipe);
            }

            @Override
            public void onTrySoonClicked(RecipeInfo recipe) {
                recipeTile.getCustomTemplateAd().performClick("PhotoUrl");
                listener.onTrySoonClicked(recipe);
            }

            @Override
            public void onShareRecipeClicked(RecipeInfo recipeInfo) {
                recipeTile.getCustomTemplateAd().performClick("WebUrl");
                listener.onShareRecipeClicked(recipe);
            }

            @Override
            public void onRecipeClicked(RecipeInfo recipeInfo) {
                recipeTile.getCustomTemplateAd().performClick("PhotoUrl");
                listener.onRecipeClicked(recipeInfo);
            }

            @Override
            public void onUserClicked(UserSnapshot user) {
                recipeTile.getCustomTemplateAd().performClick("SponsoredByText");
                listener.onUserClicked(user);
            }
        };

        baseCardViewHolder.bindViews(recipe.getTitle(), recipe.getPhoto(width, height), recipe.hasVideos);
        baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrappedListener.onRecipeClicked(recipe);
            }
        });
        posterViewHolder.bindViews(recipe.poster, wrappedListener);
        actionsViewHolder.bindViews(recipe, wrappedListener);
        shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrappedListener.onShareRecipeClicked(recipe);
            }
        });
        // INVISIBLE keeps the logo's space when the tile has no logo, so the card layout stays the
        // same either way.
        if (recipeTile.getLogo() != null) {
            sponsoredViewHolder.sponsorLogoView.setVisibility(View.VISIBLE);
            Utils.load(sponsoredViewHolder.sponsorLogoView, recipeTile.getLogo(), null);
        } else {
            sponsoredViewHolder.sponsorLogoView.setVisibility(View.INVISIBLE);
        }
        // Must follow posterViewHolder.bindViews, which writes a posted-by line into this same
        // text view; this call replaces that line with the sponsor text.
        Utils.setTextAndVisibility(posterViewHolder.posterTextView, recipeTile.sponsoredByText, View.GONE);
        // register impression
        AdvertisingUtils.INSTANCE.recordImpression(recipeTile.getCustomTemplateAd());
        return true;
    }
}
