/*
 * Binds a list of recipes to rows that show an image, a title, a star rating and a review count.
 * getView inflates a row only when no recycled view is given, and it stores the row's child views
 * in a RecipeHolder set as the row's tag. On reuse it reads the holder back, so each bind skips
 * findViewById. Images load through the application's shared image loader.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.widgets.StarRatingView;
import com.mitefen.android.widgets.TrimmableNetworkImageView;

import java.util.List;

public class FolderRecipeAdapter extends ArrayAdapter<Recipe> {

	private Activity activity;
	private List<Recipe> recipes;
	private int layoutResourceId;

	public FolderRecipeAdapter(Activity activity, int layoutResourceId,
			List<Recipe> data) {
		super(activity, layoutResourceId, data);

		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		this.recipes = data;
	}

	@Override
	public int getCount() {
		return recipes.size();
	}

	@Override
	public Recipe getItem(int position) {
		return recipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RecipeHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecipeHolder();
			holder.recipeImage = (TrimmableNetworkImageView) row
					.findViewById(R.id.recipe_image);

			// If we are on low resolution, then resize the image
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Screens narrower than 720 px get a fixed 180 by 180 px image, and the new params
			// carry none of the layout file's RelativeLayout rules. This runs only when a row is
			// inflated, so a recycled row keeps the size it was first given.
			if (size.x < 720) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						180, 180);
				holder.recipeImage.setLayoutParams(params);
			}

			holder.recipeTitle = (TextView) row.findViewById(R.id.recipe_title);
			holder.starRating = (StarRatingView) row
					.findViewById(R.id.star_rating);
			holder.recipeStarRatingCount = (TextView) row
					.findViewById(R.id.recipe_star_rating_count);
			row.setTag(holder);
		} else {
			holder = (RecipeHolder) row.getTag();
		}

		Recipe currentRecipe = recipes.get(position);
		holder.recipeImage.setImageUrl(currentRecipe.ImageURL,
				((MiteFenApplication) activity.getApplication())
						.getImageLoader());
		holder.recipeTitle.setText(currentRecipe.Title);
		holder.starRating.setRating(currentRecipe.StarRating);
		// ReviewCount picks the plural form and is also passed as the format argument for the
		// displayed number.
		holder.recipeStarRatingCount.setText(activity.getResources()
				.getQuantityString(R.plurals.rating, currentRecipe.ReviewCount,
						currentRecipe.ReviewCount));

		return row;
	}

	/**
	 * Holds the child views of one row, looked up once when the row is inflated and reused on
	 * every later bind.
	 */
	static class RecipeHolder {
		TrimmableNetworkImageView recipeImage;
		TextView recipeTitle;
		StarRatingView starRating;
		TextView recipeStarRatingCount;
	}

}
