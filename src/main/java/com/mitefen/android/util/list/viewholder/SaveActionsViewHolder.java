/*
 * Draws and toggles the favorite and try-soon buttons for one recipe, keeping each icon in step
 * with the recipe's isFavorite and isTrySoon flags. bindViews first paints both icons from the
 * current flags. It then installs click handlers that flip the flag on the shared RecipeInfo
 * object itself, repaint the icon, pulse the button when the flag turns on, and then tell the
 * optional listener. Because the flag is flipped before the listener runs, the listener sees the
 * new state.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.util.list.OnRecipeActionsClickListener;
import com.mitefen.android.util.ui.Utils;

public class SaveActionsViewHolder {
  @BindView(R.id.favorite_button) public ImageButton favoriteButton;
  @BindView(R.id.try_soon_button) public ImageButton trySoonButton;

  public SaveActionsViewHolder(View view) {
    // ButterKnife fills favoriteButton and trySoonButton from their ids in view, so bindViews must
    // not run before this constructor has finished.
    ButterKnife.bind(this, view);
  }

  public void bindViews(final RecipeInfo recipe, final OnRecipeActionsClickListener listener) {
    favoriteButton.setImageDrawable(ContextCompat.getDrawable(favoriteButton.getContext(),
        recipe.isFavorite ? R.drawable.ic_favorite_red_shadow_48dp : R.drawable.ic_favorite_white_shadow_36dp));
    trySoonButton.setImageDrawable(ContextCompat.getDrawable(
        recipe.isTrySoon ? trySoonButton.getContext() : favoriteButton.getContext(),
        recipe.isTrySoon ? R.drawable.ic_bookmark_red_shadow_48dp : R.drawable.ic_bookmark_border_white_shadow_48dp));

    favoriteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Example: isFavorite false, then a click sets it true, shows the red 48dp icon and
        // pulses; onFavoriteClicked then receives the recipe with isFavorite already true. A
        // second click reverses this without a pulse.
        recipe.isFavorite = (!recipe.isFavorite);
        favoriteButton.setImageDrawable(ContextCompat.getDrawable(favoriteButton.getContext(),
            recipe.isFavorite ? R.drawable.ic_favorite_red_shadow_48dp : R.drawable.ic_favorite_white_shadow_36dp));
        if (recipe.isFavorite) {
          Utils.pulse(favoriteButton);
        }

        if (listener != null) {
          listener.onFavoriteClicked(recipe);
        }
      }
    });

    trySoonButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        recipe.isTrySoon = (!recipe.isTrySoon);
        trySoonButton.setImageDrawable(ContextCompat.getDrawable(
            recipe.isTrySoon ? trySoonButton.getContext() : favoriteButton.getContext(),
            recipe.isTrySoon ? R.drawable.ic_bookmark_red_shadow_48dp : R.drawable.ic_bookmark_border_white_shadow_48dp));
        if (recipe.isTrySoon) {
          Utils.pulse(trySoonButton);
        }

        if (listener != null) {
          listener.onTrySoonClicked(recipe);
        }
      }
    });
  }
}
