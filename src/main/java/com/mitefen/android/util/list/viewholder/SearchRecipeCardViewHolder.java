/*
 * Binds one recipe search result card by handing title, photo, poster and rating to three
 * sub-holders that share the card's view. bindViews rejects unusable recipes and routes taps on
 * the photo and title to the listener, adding the whole row in list mode. It hides the poster area
 * when the recipe has neither a poster name nor a poster photo. The view mode is read from
 * Preferences on each bind, so a changed setting applies at the next bind.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.view.RecipeSearchResultsAdapter;

public class SearchRecipeCardViewHolder extends RecyclerView.ViewHolder {
  public final BaseCardViewHolder baseCardViewHolder;
  public final UserViewHolder posterViewHolder;
  public final RatingViewHolder ratingViewHolder;

  public SearchRecipeCardViewHolder(View view) {
    super(view);

    baseCardViewHolder = new BaseCardViewHolder(view);
    posterViewHolder = new UserViewHolder(view);
    ratingViewHolder = new RatingViewHolder(view);
  }

  public boolean bindViews(final RecipeInfo recipe, int width, final RecipeSearchResultsAdapter.OnRecipeClickedListener listener) {
    // Returns false without touching any view when the recipe is null or its id is not positive,
    // for example 0; the caller decides what to do with such an item.
    if (recipe == null || recipe.id <= 0) {
      return false;
    }
    boolean isGridView = "GRID_VIEW".equals(Preferences.INSTANCE.getRecipesViewMode());

    // The photo is requested square, width by width.
    baseCardViewHolder.bindViews(recipe.getTitle(), recipe.getPhoto(width, width), recipe.hasVideos);

    baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRecipeClicked(recipe);
        }
      }
    });

    // Only list mode makes the whole row clickable and marks the title selected; grid mode relies
    // on the photo and title listeners alone.
    if ("LIST_VIEW".equals(Preferences.INSTANCE.getRecipesViewMode())) {
      baseCardViewHolder.titleTextView.setSelected(true);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onRecipeClicked(recipe);
          }
        }
      });
    }

    baseCardViewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRecipeClicked(recipe);
        }
      }
    });

    posterViewHolder.bindViews(recipe.poster, listener);
    // Hide the poster views when there is neither a name nor a photo to show
    if (recipe.poster == null || (TextUtils.isEmpty(recipe.poster.toString())
        && TextUtils.isEmpty(recipe.poster.getPhoto().getPhotoUrl()))) {
      // GONE collapses the space in grid mode, while INVISIBLE keeps the list row's layout in
      // place.
      posterViewHolder.posterTextView.setVisibility(isGridView ? View.GONE : View.INVISIBLE);
      posterViewHolder.posterAvatarImageView.setVisibility(isGridView ? View.GONE : View.INVISIBLE);
      // The ring view is looked up on each bind and may be absent from the layout, hence the null
      // checks. Both branches set its visibility because a reused holder keeps whatever state the
      // last bind left.
      View profileRing = itemView.findViewById(R.id.image_cardview);
      if (profileRing != null) profileRing.setVisibility(View.GONE);
    } else {
      View profileRing = itemView.findViewById(R.id.image_cardview);
      if (profileRing != null) profileRing.setVisibility(View.VISIBLE);
    }

    ratingViewHolder.resultRatingView.setRating(recipe.starRating);

    return true;
  }
}
