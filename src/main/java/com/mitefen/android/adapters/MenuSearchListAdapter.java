/*
 * Binds each Menu in a result list to a row showing its title, an "N meals, M days" line, a taste
 * rating and four thumbnails, and a tap on the row opens that menu by ID through MenuListActivity.
 * The context must be a MenuListActivity, which also supplies the image loader.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MenuListActivity;
import com.mitefen.android.R;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.models.Menu;
import com.mitefen.android.widgets.AdjustableImageView;
import com.mitefen.android.widgets.StarRatingView;

import java.util.ArrayList;

public class MenuSearchListAdapter extends ArrayAdapter<Menu> {

	private Context mContext;
	private int mListResource;
	private ArrayList<Menu> mResultsList;
	/**
	 * Scratch field, overwritten for each thumbnail; it carries nothing between binds.
	 */
	private String thumbnailUrl;

	public MenuSearchListAdapter(Context context, int resource, ArrayList<Menu> results) {
		super(context, resource, results);
		this.mContext = context;
		this.mListResource = resource;
		this.mResultsList = results;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MenuHolder holder = null;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(mListResource, parent, false);

			holder = new MenuHolder();
			// Holds the four thumbnail views in slot order so the bind loop can index them.
			holder.thumbnails = new AdjustableImageView[4];
			holder.description = (TextView) view.findViewById(R.id.tv_description);
			holder.mealDayDescription = (TextView) view.findViewById(R.id.tv_meal_day_description);
			holder.starRating = (StarRatingView) view.findViewById(R.id.star_rating);

			holder.thumbnails[0] = (AdjustableImageView) view.findViewById(R.id.iv_menu_thumbnail);
			holder.thumbnails[1] = (AdjustableImageView) view.findViewById(R.id.iv_menu_thumbnail_2);
			holder.thumbnails[2] = (AdjustableImageView) view.findViewById(R.id.iv_menu_thumbnail_3);
			holder.thumbnails[3] = (AdjustableImageView) view.findViewById(R.id.iv_menu_thumbnail_4);

			view.setTag(holder);
		} else {
			holder = (MenuHolder) view.getTag();
		}

		final Menu currentMenu = mResultsList.get(position);
		holder.description.setText(currentMenu.Title);

		holder.mealDayDescription.setText(currentMenu.Meals + " meals, " + currentMenu.Days + " days");
		holder.starRating.setRating(currentMenu.TasteRating);

		// All four slots are set on every bind, so a recycled row never keeps an earlier menu's
		// image. For example, two URLs fill slots 0 and 1, and slots 2 and 3 get
		// API_RECIPE_NO_IMAGE; a null entry gets it too.
		for (int i = 0; i < 4; i++) {
			if (i < currentMenu.RecipeImageURLs.size() && currentMenu.RecipeImageURLs.get(i) != null) {
				thumbnailUrl = currentMenu.RecipeImageURLs.get(i);
				holder.thumbnails[i].setImageUrl(thumbnailUrl, ((MenuListActivity) mContext).getImageLoader());
			} else {
				thumbnailUrl = APIConstants.API_RECIPE_NO_IMAGE;
				holder.thumbnails[i].setImageUrl(thumbnailUrl, ((MenuListActivity) mContext).getImageLoader());
			}
		}
		// Set again on each bind through the final currentMenu, so a recycled row opens the menu
		// it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MenuListActivity) mContext).startMenuActivity(currentMenu.ID);
			}
		});
		return view;
	}

	static class MenuHolder {
		TextView description;
		NetworkImageView mainImage;
		AdjustableImageView[] thumbnails;
		TextView mealDayDescription;
		StarRatingView starRating;
		TextView ratingText;
	}
}
